/*
 * Lists the user's coupons for one of two tabs, unused or expired. Each tab switch re-requests
 * that status from coupon_list. Every MethodCallBack remembers the status it was sent for and
 * keeps its own parsed reply. A late reply for the tab no longer shown is therefore dropped
 * instead of replacing the list. The adapter gets four parallel lists built from the coupons, in
 * order.
 */
package symetia.copper.coppercity.activity;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.adpter.MyYouhuiAdapter;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.TuiChuUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

/**
 * My hashrate coupons, unused or expired, shown with MyYouhuiAdapter.
 */
public class MyYouhuiActivity extends BaseActivity implements View.OnClickListener {
    private TextView tx_weiyong, tx_guoqi, tx_zanwu;
    private ListView list_youhui;
    /** 0 for the unused coupons, 1 for the expired ones. */
    private int status = 0;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_my_youhui);
        BaseTitleother.setTitle(this, true, "我的优惠券", "");
    }

    @Override
    void initData() {
        tx_weiyong = (TextView) findViewById(R.id.tx_weiyong);
        tx_guoqi = (TextView) findViewById(R.id.tx_guoqi);
        tx_zanwu = (TextView) findViewById(R.id.tx_zanwu);
        list_youhui = (ListView) findViewById(R.id.list_youhui);
        tx_weiyong.setOnClickListener(this);
        tx_guoqi.setOnClickListener(this);
        // The first load is for the unused tab, the starting value of status.
        getList();
    }

    @Override
    public void onClick(View view) {
        // Any view other than tx_guoqi counts as the unused tab; only the two tab views have this
        // listener.
        int chosen = view.getId() == R.id.tx_guoqi ? 1 : 0;
        // Tapping the tab already shown neither recolors nor reloads.
        if (chosen != status) {
            status = chosen;
            tx_weiyong.setTextColor(getResources().getColor(status == 0 ? R.color.login_color : R.color.gray1));
            tx_guoqi.setTextColor(getResources().getColor(status == 1 ? R.color.login_color : R.color.gray1));
            getList();
        }
    }

    private void getList() {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            // Only the first page of up to 100 coupons is requested; there is no paging.
            paramsContent.put("offset", 0);
            paramsContent.put("limit", 100);
            paramsContent.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.shop.example/api/hashrate/coupon_list", false,
                new MethodCallBack<>(status, RequestInfo.class), this);
    }

    public class MethodCallBack<T> extends JsonCallback<T> {
        /** The tab this reply belongs to; a reply for the other tab is dropped. */
        private final int mStatus;
        /**
         * Kept per callback, so two requests in flight never overwrite each other's reply.
         */
        private JSONObject youhuiBean;

        public MethodCallBack(int status, Class<T> clazz) {
            super(clazz);
            mStatus = status;
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // For example, if the user switches to expired (status 1) while an unused request is
            // pending, that reply has mStatus 0 and is dropped.
            if (!youhuiBean.getBoolean("is_encrypt") && mStatus == status) {
                try {
                    JSONObject object = JSON.parseObject(youhuiBean.getString("body"));
                    if (!object.getBoolean("success")) {
                        if ("05".equals(object.getString("error_code"))) {
                            new TuiChuUtils(MyYouhuiActivity.this).sendTuchu();
                        } else {
                            Toast.makeText(MyYouhuiActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // The four lists stay in step: index i in each holds a field of coupon i.
                        List<String> mZhekou = new ArrayList<>(), mZhouqi = new ArrayList<>(),
                                mMust = new ArrayList<>(), mTime = new ArrayList<>();
                        JSONArray array = JSON.parseArray(object.getString("data"));
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject coupon = array.getJSONObject(i);
                            mZhekou.add(coupon.getString("discount"));
                            mZhouqi.add(coupon.getString("cycle_name"));
                            mMust.add(coupon.getString("max_money"));
                            mTime.add(coupon.getString("validity"));
                        }
                        // status equals mStatus here, given the check above.
                        list_youhui.setAdapter(new MyYouhuiAdapter(MyYouhuiActivity.this, mZhekou, mZhouqi, mMust, mTime, status));
                        // An empty result hides the list and shows tx_zanwu instead.
                        list_youhui.setVisibility(array.isEmpty() ? View.GONE : View.VISIBLE);
                        tx_zanwu.setVisibility(array.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String body = response.body().string();
                if (TextUtils.isEmpty(body)) return null;
                // An empty body returns null without the parent parser, and parse errors are
                // swallowed.
                youhuiBean = JSON.parseObject(body);
            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            // Shown after the parent's error handling, whichever tab the request was for.
            Toast.makeText(MyYouhuiActivity.this, "网络异常，请重新加载", Toast.LENGTH_SHORT).show();
        }
    }
}
