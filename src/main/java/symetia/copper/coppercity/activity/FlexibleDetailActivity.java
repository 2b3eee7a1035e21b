/*
 * Shows one activity's details. The id from the "flex_id" intent extra is posted to the detail
 * endpoint, the returned HTML goes into a WebView, and the claim button is enabled or greyed from
 * the response. Pressing the button posts the task_id learned from that response to the claim
 * endpoint. On success the button is locked and a full-screen popup offers a jump to TaskActivity.
 * Each callback class shares a field with itself: parseNetworkResponse stores the decoded response
 * envelope, and onResponse then reads is_encrypt and the nested body from it, so parsing has to
 * happen before the response handler runs.
 */
package symetia.copper.coppercity.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.DialogCallback;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.LazyRequest;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

public class FlexibleDetailActivity extends BaseActivity {
    private WebView web;
    private String content;
    private TextView tx_get_flexibale;
    /**
     * Task id taken from task_id in the detail response and sent by getFlexible; until that
     * response arrives it keeps the int default 0.
     */
    private int id;

    @Override
    protected void initView() {
        setContentView(R.layout.flex_detail);
    }


    @Override
    void initData() {
        BaseTitleother.setTitle(FlexibleDetailActivity.this, true,"活动详情","");
        web = findViewById(R.id.web);
        tx_get_flexibale = findViewById(R.id.tx_get_flexibale);
        WebSettings settings = web.getSettings();
        settings.setJavaScriptEnabled(true);
        // Keeps link navigation inside this WebView: each clicked URL is loaded here, and
        // returning true tells the WebView the host has handled it, so no other app is asked to
        // open it.
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);// 根据传入的参数再去加载新的网页
                return true;
            }
        });


        // The detail is requested before the button listener is attached, but nothing waits for
        // the reply, so the button can be pressed while id still holds 0.
        getJson();

        tx_get_flexibale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFlexible();
            }
        });

    }

    private void getJson() {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            // A missing extra falls back to -1, and the id travels as text, e.g. flex_id 12 gives
            // {"id":"12"}.
            paramsContent.put("id",String.valueOf(getIntent().getIntExtra("flex_id", -1)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.service.example/api/activity/detail", false, new MethodCallBack<RequestInfo>(FlexibleDetailActivity.this,RequestInfo.class),this);
    }

    private void getFlexible() {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            // Here the id is put as a number, e.g. task_id 7 gives {"id":7}, unlike the string id
            // sent by getJson.
            paramsContent.put("id",id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.service.example/api/activity/get_activity_task", false, new getMethodCallBack<RequestInfo>(FlexibleDetailActivity.this,RequestInfo.class),this);
    }

    /**
     * Decoded envelope of the latest detail response, written by
     * MethodCallBack.parseNetworkResponse and read by its onResponse.
     */
    private JSONObject flexBean;
    public class  MethodCallBack<T> extends DialogCallback<T> {

        public MethodCallBack(Activity activity, Class<T> clazz) {
            super(activity, clazz, "");
        }

        /**
         * Only unencrypted envelopes are handled. The body field is itself a JSON string, and its
         * data field is parsed once more to reach info, task_id and the is_draw flags. When
         * success is false the server msg is shown as a toast and the page stays unchanged.
         */
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            boolean booleanValue = flexBean.getBoolean("is_encrypt");

            try {
                if(!booleanValue){
                    JSONObject jsonObject = JSON.parseObject(flexBean.getString("body"));
                  if(!jsonObject.getBoolean("success")){
                      Toast.makeText(FlexibleDetailActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                  }else {
                      JSONObject jsonObject1 = JSON.parseObject(jsonObject.getString("data"));
                      Log.i("ztyt",""+jsonObject1.getString("info"));
                      id = jsonObject1.getInteger("task_id");
                      // is_draw "1" means claimable: the button shows is_draw_msg on the normal
                      // border and is enabled; any other value, e.g. "0", shows the same message
                      // greyed and disabled.
                      if (jsonObject1.getString("is_draw").equals("1")) {
                          tx_get_flexibale.setText(jsonObject1.getString("is_draw_msg"));
                          tx_get_flexibale.setBackgroundResource(R.drawable.border);
                          tx_get_flexibale.setEnabled(true);
                      } else {
                          tx_get_flexibale.setText(jsonObject1.getString("is_draw_msg"));
                          tx_get_flexibale.setBackgroundResource(R.drawable.gray_back_border);
                          tx_get_flexibale.setEnabled(false);
                      }

                      // info is HTML text, so it is loaded as UTF-8 data with no base URL rather
                      // than fetched as a page.
                      web.loadDataWithBaseURL(null, jsonObject1.getString("info"), "text/html", "utf-8", null);
                  }


                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Reads the body once, keeps the decoded JSON in flexBean for onResponse, then hands the
         * response to the parent parser. An empty body returns null and a parse error is
         * swallowed; either way flexBean keeps its earlier value.
         */
        public T parseNetworkResponse(Response response) {
            try {
                String body = response.body().string();
                if (TextUtils.isEmpty(body)) {
                    return null;
                }
                JSONObject jsonObject = JSON.parseObject(body);
                flexBean = jsonObject;
            } catch (Exception e) {
            }
            return super.parseNetworkResponse(response);
        }
    }

    /**
     * Handles the claim reply with the same envelope scheme, using getBean as its shared field.
     */
    public class  getMethodCallBack<T> extends DialogCallback<T> {

        public getMethodCallBack(Activity activity, Class<T> clazz) {
            super(activity, clazz, "");
        }

        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // As with the detail reply, only unencrypted envelopes are acted on, and a failed
            // claim shows msg as a toast.
            if (!getBean.getBoolean("is_encrypt")) {
                try {

                    JSONObject jsonObject = JSON.parseObject(getBean.getString("body"));
                    if (!jsonObject.getBoolean("success")) {
                        Toast.makeText(FlexibleDetailActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        // On success the button is set to the claimed text, greyed and disabled so
                        // it can't be pressed again, then the popup is shown centred over the
                        // base_info_ii view.
                        tx_get_flexibale.setText("已领取");
                        tx_get_flexibale.setBackgroundResource(R.drawable.gray_back_border);
                        tx_get_flexibale.setEnabled(false);
                        SelectPicPopupWindow menuWindow = new SelectPicPopupWindow(FlexibleDetailActivity.this);
                        menuWindow.showAtLocation((View) findViewById(R.id.base_info_ii), Gravity.CENTER, 0, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

        }

        /**
         * Same as the detail parser, but stores the envelope in getBean.
         */
        public T parseNetworkResponse(Response response) {
            try {
                String body = response.body().string();
                if (TextUtils.isEmpty(body)) {
                    return null;
                }
                JSONObject jsonObject = JSON.parseObject(body);
                getBean = jsonObject;
            } catch (Exception e) {
            }
            return super.parseNetworkResponse(response);
        }
    }

    private JSONObject getBean;
    /**
     * Full-screen overlay inflated from R.layout.pop_get. Its close icon only dismisses it, and
     * its go-to-task button opens TaskActivity before dismissing.
     */
    class SelectPicPopupWindow extends PopupWindow {

        private View mMenuView;
        private ImageView img_del;
        private TextView tx_go_task;

        public SelectPicPopupWindow(Activity context) {
            super(context);

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            mMenuView = inflater.inflate(R.layout.pop_get, null);
            img_del = mMenuView.findViewById(R.id.img_del);
            tx_go_task = mMenuView.findViewById(R.id.tx_go_task);
            img_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            tx_go_task.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(FlexibleDetailActivity.this, TaskActivity.class);
                    startActivity(intent);
                    dismiss();
                }
            });


            this.setContentView(mMenuView);
            this.setWidth(LayoutParams.FILL_PARENT);
            this.setHeight(LayoutParams.FILL_PARENT);
            // Focusable so the popup takes focus and input while it is shown.
            this.setFocusable(true);
            //实例化一个ColorDrawable颜色为半透明
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            this.setBackgroundDrawable(dw);
            // Dismisses on a touch released above the top edge of pop_layout. With that top at 400
            // px, lifting at y 250 dismisses the popup and lifting at y 600 keeps it open.
            // Returning true consumes every touch on the overlay.
            mMenuView.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {

                    int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < height) {
                            dismiss();
                        }
                    }
                    return true;
                }
            });

        }

    }
}
