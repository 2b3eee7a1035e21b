package symetia.copper.coppercity.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.JsonCallback;

import okhttp3.Request;
import okhttp3.Response;

/**
 * After an action changed the user's account, refetches the profile into SharedPreferences and
 * broadcasts the refresh action that the screens showing it listen for (chosen by the code).
 */
public class GetServerUpdatinfo {

    /** Profile fields stored under their own names, as UpdateInfo stores them. */
    private static final String[] KEYS = {"mobile", "nickname", "realname", "avatar", "idcard",
            "is_chengchi", "vip", "avatar_verify", "idcard_verify", "is_payment_pw", "cash",
            "tongban", "tongpai", "chengchi_name", "type", "sign_rate", "userInvite_count",
            "yesterday_income", "tongban_draw", "cash_draw", "near_recharge", "chengchi_id",
            "service_tel", "open_privacy", "chengchi_type", "fee", "is_withdrawal", "vip_id",
            "btc_vip", "meilizhi", "meilizhi_rate"};

    private final Context mContext;
    private final int mCode;
    private JSONObject mReply;

    public GetServerUpdatinfo(Activity activity, int code) {
        // The callers often finish right after this call, so only the application context is kept.
        mContext = activity.getApplicationContext();
        mCode = code;
    }

    public void getInfo() {
        LazyRequest.requestukAes(new org.json.JSONObject(), "https://www.app-host.example/api/user/get_info",
                false, new InfoCallBack<>(RequestInfo.class), mContext);
    }

    /** The broadcast each caller's code asks for, or null for none. */
    private String actionFor(int code) {
        switch (code) {
            case 2:  return "action.homemessage";   // messages read: unread counts
            case 11: return "action.tongbanaccount"; // tongban withdrawn
            case 22: return "action.shengqing";     // city invitation answered
            case 23: return "action.pay";           // cash withdrawn
            case 24:                                 // signed in
            case 34: return "action.hasfinish";     // share done: task list
            case 25: return "action.aplychengzhu";  // city applications answered
            default: return null;
        }
    }

    private void save(JSONObject data) {
        SharedPreferences prefs = SharedPreferences.getInstance();
        for (String key : KEYS) {
            prefs.putString(key, data.getString(key));
        }
        prefs.putString("pro", data.getString("province_name"));
        prefs.putString("city", data.getString("city_name"));
        prefs.putString("area", data.getString("area_name"));
        if (data.getInteger("charm") != null) {
            prefs.putInt("charm", data.getInteger("charm"));
        }
    }

    private class InfoCallBack<T> extends JsonCallback<T> {

        InfoCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            try {
                if (mReply == null || mReply.getBooleanValue("is_encrypt")) {
                    return;
                }
                JSONObject body = JSON.parseObject(mReply.getString("body"));
                if (!body.getBooleanValue("success")) {
                    return;
                }
                save(JSON.parseObject(body.getString("data")));
                String action = actionFor(mCode);
                if (action != null) {
                    mContext.sendBroadcast(new Intent(action));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String json = response.body().string();
                if (TextUtils.isEmpty(json)) {
                    return null;
                }
                mReply = JSON.parseObject(json);
            } catch (Exception e) {
            }
            return super.parseNetworkResponse(response);
        }
    }
}
