/*
 * A standalone activity version of the delete confirmation, using the del_popu layout as its whole
 * screen. Confirm reads the card id from the intent and posts it to the bank_delete endpoint,
 * while a progress dialog with a loading message is shown through DialogCallback. As in the popup
 * variant, parseNetworkResponse fills delBean before onResponse reads it. A successful plain reply
 * sets result code 100 and finishes, and cancel simply finishes.
 */
package symetia.copper.coppercity.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.DialogCallback;
import symetia.copper.coppercity.utils.LazyRequest;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

public class DelCardPopuActivity extends Activity {
    private TextView tx_jiechu;
    private TextView tx_quxiao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 21 and above, the title bar is dropped and the status bar is painted with the
        // touming colour; older versions keep the default window.
        if (Build.VERSION.SDK_INT >= 21) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window window = getWindow();
            //  取消状态栏透明
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //  添加Flag把状态栏设为可绘制模式
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //  设置状态栏颜色
            window.setStatusBarColor(getResources().getColor(R.color.touming));
        }
        setContentView(R.layout.del_popu);
        // Runs after setContentView because the content frame has no child until the layout is
        // inflated.
        if (Build.VERSION.SDK_INT >= 21) {
            ViewGroup mContentView = (ViewGroup) findViewById(Window.ID_ANDROID_CONTENT);
            View mChildView = mContentView.getChildAt(0);
            if (mChildView != null) {
                //注意不是设置 ContentView 的 FitsSystemWindows, 而是设置 ContentView 的第一个子 View . 预留出系统 View 的空间.
                ViewCompat.setFitsSystemWindows(mChildView, true);
            }
        }
        // Called after the layout is set so findViewById can find both buttons.
        initData();
    }

    void initData() {
        tx_jiechu = (TextView) findViewById(R.id.tx_jiechu);
        tx_quxiao = (TextView) findViewById(R.id.tx_quxiao);
        tx_jiechu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is read from the intent at click time, defaulting to -1.
                delCard(getIntent().getIntExtra("id", -1));
            }
        });
        tx_quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void delCard(int id) {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.app-server.example/api/setting/bank_delete", false, new getMethodCallBack(DelCardPopuActivity.this, RequestInfo.class), DelCardPopuActivity.this);
    }

    /**
     * Reply envelope shared between parseNetworkResponse (writer) and onResponse (reader).
     */
    JSONObject delBean;

    public class getMethodCallBack<T> extends DialogCallback<T> {

        public getMethodCallBack(Activity activity, Class<T> clazz) {
            super(activity, clazz, "正在加载...");
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            boolean booleanValue = delBean.getBoolean("is_encrypt");
            try {
                // Only plain (is_encrypt false) envelopes are processed; the nested body text is
                // parsed again for success and msg.
                if (!booleanValue) {
                    JSONObject jsonObject = JSON.parseObject(delBean.getString("body"));
                    boolean success = jsonObject.getBoolean("success");
                    if (!success) {
                        Toast.makeText(DelCardPopuActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(DelCardPopuActivity.this, DelCardActivity.class);
                        // Result code 100 signals a completed deletion to the activity that
                        // started this one.
                        setResult(100, intent);
                        finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String string = response.body().string();
                // An empty body returns null and leaves delBean untouched; parse errors are
                // swallowed without logging.
                if (TextUtils.isEmpty(string)) {
                    return null;
                }
                delBean = JSON.parseObject(string);
            } catch (Exception ex) {

            }
            return super.parseNetworkResponse(response);
        }

    }


}
