/*
 * Shows the last four digits of the card passed in the intent, and a tap on the delete label opens
 * a bottom popup that offers confirm or cancel. Confirm posts the card id to the bank_delete
 * endpoint through LazyRequest. The callback's parseNetworkResponse stores the raw reply in
 * delBean, and onResponse reads that field afterwards, so the two calls share state and must run
 * in that order. A successful plain reply shows a toast, sets result code 100, dismisses the popup
 * and finishes. onActivityResult also reacts to code 100 by opening AddCarActivity and finishing.
 */
package symetia.copper.coppercity.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.LazyRequest;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

public class DelCardActivity extends BaseActivity {

    private String card_number;
    private TextView tx_num;
    private TextView tx_del;
    /**
     * Card id taken from the intent extra "id", or -1 when the extra is absent; the popup's
     * confirm button sends it as is.
     */
    private int id;
    /**
     * A new popup is created on each tap of the delete label; the success branch dismisses the one
     * created last.
     */
    SelectPicPopupWindow menuWindow;

    @Override
    protected void initView() {
        setContentView(R.layout.del_card);
        BaseTitleother.setTitle(this, true, "管理", "");
    }

    @Override
    void initData() {
        card_number = getIntent().getStringExtra("card_number");
        id = getIntent().getIntExtra("id", -1);
        tx_num = (TextView) findViewById(R.id.tx_num);
        // card_number must be present and at least four characters long; for "6222021234" the
        // label reads "(尾号1234)".
        tx_num.setText("(尾号" + card_number.substring(card_number.length() - 4, card_number.length()) + ")");
        tx_del = (TextView) findViewById(R.id.tx_del);
        tx_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuWindow = new SelectPicPopupWindow(DelCardActivity.this);
                // Anchored to the base_info_ii view with bottom and horizontal-centre gravity, so
                // the popup slides up from the bottom of the screen.
                menuWindow.showAtLocation((View) DelCardActivity.this.findViewById(R.id.base_info_ii), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 100 is handled; it launches AddCarActivity, passes code 100 back to
        // this screen's caller and closes this screen.
        if (resultCode == 100) {
            Intent intent = new Intent(DelCardActivity.this, AddCarActivity.class);
            startActivityForResult(intent, 100);
            setResult(100, intent);
            finish();
        }
    }

    /**
     * Builds the body {"id": id} and hands it to LazyRequest with RequestInfo as the callback's
     * parse type; the reply is handled by getMethodCallBack.
     */
    private void delCard(int id) {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.app-server.example/api/setting/bank_delete", false, new getMethodCallBack(RequestInfo.class), DelCardActivity.this);
    }

    /**
     * Raw reply envelope, written by parseNetworkResponse and read by onResponse.
     */
    JSONObject delBean;

    public class getMethodCallBack<T> extends JsonCallback<T> {

        public getMethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            try {
                // Only envelopes with is_encrypt false are handled; other replies produce no toast
                // and no result, and any missing key or parse error is caught below and only
                // printed.
                boolean booleanValue = delBean.getBoolean("is_encrypt");
                if (!booleanValue) {
                    // The body field holds JSON text, so it is parsed a second time to reach
                    // success and msg.
                    JSONObject jsonObject = JSON.parseObject(delBean.getString("body"));
                    boolean success = jsonObject.getBoolean("success");
                    if (!success) {
                        Toast.makeText(DelCardActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(DelCardActivity.this, "解绑成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(DelCardActivity.this, AddCarActivity.class);
                        // Result code 100 tells the caller that the card was removed.
                        setResult(100, intent);
                        menuWindow.dismiss();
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
                // An empty body returns null before delBean is assigned, so delBean keeps whatever
                // value it held before.
                String string = response.body().string();
                if (TextUtils.isEmpty(string)) {
                    return null;
                }
                delBean = JSON.parseObject(string);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return super.parseNetworkResponse(response);
    }

}

    /**
     * Inner class so the confirm listener can call the enclosing activity's delCard with its id
     * field.
     */
    class SelectPicPopupWindow extends PopupWindow {

        private TextView tx_jiechu;
        private TextView tx_quxiao;
        private View mMenuView;

        public SelectPicPopupWindow(Activity context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mMenuView = inflater.inflate(R.layout.del_popu, null);
            tx_jiechu = (TextView) mMenuView.findViewById(R.id.tx_jiechu);
            tx_quxiao = (TextView) mMenuView.findViewById(R.id.tx_quxiao);
            tx_jiechu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delCard(id);
                }
            });
            tx_quxiao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            this.setContentView(mMenuView);
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // Focusable lets the popup take input focus while it is shown.
            this.setFocusable(true);

            // ARGB colour with alpha 0xb0 (176 of 255), a mostly opaque black behind the popup
            // content.
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            this.setBackgroundDrawable(dw);

            // Tapping above the popup layout dismisses the window
            mMenuView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Compares the release point with the top edge of pop_layout inside the
                    // inflated view: if that top is 600 px, releasing at y=400 dismisses and
                    // releasing at y=700 does not.
                    int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < height) {
                            dismiss();
                        }
                    }
                    // Returns true for every event, so the touch listener consumes all touches on
                    // the root view.
                    return true;
                }
            });

        }

    }
}
