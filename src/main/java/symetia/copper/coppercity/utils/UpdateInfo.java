/*
 * Fetches the current user's profile and, on a successful reply, copies its fields into the store
 * behind SharedPreferences.getInstance(), then reacts according to the type code given at
 * construction. getInfo passes an empty request and a MethodCallBack to LazyRequest. The
 * callback's parseNetworkResponse keeps the raw body as a fastjson object in lableBean, and
 * onResponse reads the is_encrypt, body, success and data fields from it. On success, onResponse
 * clears LittleActivityManage and runs the branch for mType, which may be a broadcast, a toast, a
 * result or a new screen. It then finishes mActivity. Any exception in onResponse is printed and
 * otherwise ignored.
 */
package symetia.copper.coppercity.utils;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.activity.ChangePhoneYanTypeActivity;
import symetia.copper.coppercity.activity.CreatCitySucActivity;
import symetia.copper.coppercity.activity.MainActivity;
import symetia.copper.coppercity.activity.MyGuadanActivity;
import symetia.copper.coppercity.activity.PaySucActivity;
import symetia.copper.coppercity.activitymanager.LittleActivityManage;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.JsonCallback;

import okhttp3.Request;
import okhttp3.Response;

public class UpdateInfo {
    /**
     * Shows the toasts, sends the broadcasts, receives the result and is finished on success.
     */
    Activity mActivity;
    /**
     * Compared as a string in onResponse. A code with no branch only clears LittleActivityManage
     * and finishes the activity. A null code throws after the fields are stored, so the activity
     * is not finished.
     */
    String mType;

    public UpdateInfo(Activity activity, String type) {
        mActivity = activity;
        mType = type;
    }

    public void getInfo() {
        org.json.JSONObject params = new org.json.JSONObject();
        // getInfo returns nothing and stores nothing itself; all handling of the reply happens in
        // MethodCallBack.onResponse.
        LazyRequest.requestukAes(params, "https://www.app-host.example/api/user/get_info", false, new MethodCallBack<>(RequestInfo.class), mActivity);
    }

    /**
     * Filled from the data object of a successful reply. Beyond that, they are only copied into
     * storage.
     */
    private int id;
    private String mobile;
    private String nickname;
    private String realname;
    private String avatar;
    private String idcard;
    /**
     * Raw parsed reply shared by the two callback methods. Only parseNetworkResponse writes it,
     * and it is never reset, so an empty body or a parse error leaves the previous reply in place.
     */
    JSONObject lableBean;

    /**
     * An inner class, so both methods can reach lableBean, mType, mActivity and the profile fields
     * of the enclosing UpdateInfo.
     */
    public class MethodCallBack<T> extends JsonCallback<T> {

        public MethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            try {
                // If the body was empty, lableBean is still null, and a missing is_encrypt flag
                // cannot be unboxed; either case is caught below.
                boolean is_encrypt = lableBean.getBoolean("is_encrypt");
                // A reply with is_encrypt true is not handled here: nothing is stored, shown or
                // finished.
                if (!is_encrypt) {
                    // The payload is wrapped twice. body is a JSON document held as a string in
                    // the outer object, and data is again a string parsed from inside body.
                    com.alibaba.fastjson.JSONObject param = JSON.parseObject(lableBean.getString("body"));
                    Log.i("adsdasd", "" + param.getBoolean("success"));
                    // A missing success flag cannot be unboxed, so it lands in the catch block
                    // without a toast. A false flag shows the server's msg and leaves the activity
                    // open.
                    if (!param.getBoolean("success")) {
                        Toast.makeText(mActivity, param.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        com.alibaba.fastjson.JSONObject data = JSON.parseObject(param.getString("data"));
                        JSON.parseArray(data.getString("tag"));
                        // getInteger returns a boxed value, so a missing id throws here before
                        // anything is stored.
                        id = data.getInteger("id");
                        mobile = data.getString("mobile");
                        nickname = data.getString("nickname");
                        realname = data.getString("realname");
                        avatar = data.getString("avatar");
                        idcard = data.getString("idcard");
                        // Each putString stores whatever getString returned, including null for an
                        // absent key. Writes already made stay even if a later line throws.
                        SharedPreferences.getInstance().putString("mobile", mobile);
                        SharedPreferences.getInstance().putString("nickname", nickname);
                        SharedPreferences.getInstance().putString("realname", realname);
                        SharedPreferences.getInstance().putString("avatar", avatar);
                        SharedPreferences.getInstance().putString("idcard", idcard);
                        SharedPreferences.getInstance().putString("is_chengchi", data.getString("is_chengchi"));
                        SharedPreferences.getInstance().putString("vip", data.getString("vip"));
                        SharedPreferences.getInstance().putString("pro", data.getString("province_name"));
                        SharedPreferences.getInstance().putString("city", data.getString("city_name"));
                        SharedPreferences.getInstance().putString("area", data.getString("area_name"));
                        SharedPreferences.getInstance().putString("avatar_verify", data.getString("avatar_verify"));
                        SharedPreferences.getInstance().putString("idcard_verify", data.getString("idcard_verify"));
                        SharedPreferences.getInstance().putString("is_payment_pw", data.getString("is_payment_pw"));
                        SharedPreferences.getInstance().putString("cash", data.getString("cash"));
                        SharedPreferences.getInstance().putString("tongban", data.getString("tongban"));
                        SharedPreferences.getInstance().putString("tongpai", data.getString("tongpai"));
                        SharedPreferences.getInstance().putString("chengchi_name", data.getString("chengchi_name"));
                        SharedPreferences.getInstance().putString("type", data.getString("type"));
                        SharedPreferences.getInstance().putString("sign_rate", data.getString("sign_rate"));
                        SharedPreferences.getInstance().putString("chengchi_name", data.getString("chengchi_name"));
                        SharedPreferences.getInstance().putString("userInvite_count", data.getString("userInvite_count"));
                        SharedPreferences.getInstance().putString("yesterday_income", data.getString("yesterday_income"));
                        SharedPreferences.getInstance().putString("tongban_draw", data.getString("tongban_draw"));
                        SharedPreferences.getInstance().putString("cash_draw", data.getString("cash_draw"));
                        SharedPreferences.getInstance().putString("near_recharge", data.getString("near_recharge"));
                        SharedPreferences.getInstance().putString("chengchi_id", data.getString("chengchi_id"));
                        SharedPreferences.getInstance().putString("service_tel", data.getString("service_tel"));
                        SharedPreferences.getInstance().putString("open_privacy", data.getString("open_privacy"));
                        SharedPreferences.getInstance().putString("chengchi_type", data.getString("chengchi_type"));
                        SharedPreferences.getInstance().putString("fee", data.getString("fee"));
                        SharedPreferences.getInstance().putString("is_withdrawal", data.getString("is_withdrawal"));
                        SharedPreferences.getInstance().putString("vip_id", data.getString("vip_id"));
                        // The only int write. An absent charm fails to unbox, so the writes above
                        // remain, but the later keys, LittleActivityManage.clear, the mType
                        // handling and finish are all skipped.
                        SharedPreferences.getInstance().putInt("charm", data.getInteger("charm"));
                        SharedPreferences.getInstance().putString("btc_vip", data.getString("btc_vip"));
                        SharedPreferences.getInstance().putString("meilizhi", data.getString("meilizhi"));
                        SharedPreferences.getInstance().putString("meilizhi_rate", data.getString("meilizhi_rate"));

                        // Runs for every type code, before the branch below.
                        LittleActivityManage.clear();
                        if (mType.equals("1")) {
                            Intent intent = new Intent();
                            intent.setAction("action.kaitong");
                            Toast.makeText(mActivity, "已成功", Toast.LENGTH_SHORT).show();

                            mActivity.sendBroadcast(intent);
                        } else if (mType.equals("2")) {
                            Intent intent = new Intent();
                            intent.setAction("action.tongbanaccount");
                            Toast.makeText(mActivity, "提现成功", Toast.LENGTH_SHORT).show();
                            mActivity.sendBroadcast(intent);
                        } else if (mType.equals("5")) {
                            Intent intent = new Intent(mActivity, ChangePhoneYanTypeActivity.class);
                            mActivity.startActivity(intent);
                        } else if (mType.equals("6")) {
                            Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(mActivity, ChangePhoneYanTypeActivity.class);
                            // Codes 6 and 7 only set result code 100 with an Intent naming another
                            // activity. The caller of mActivity receives it when finish runs
                            // below.
                            mActivity.setResult(100, intent);
                        } else if (mType.equals("7")) {
                            Intent intent = new Intent(mActivity, MyGuadanActivity.class);
                            mActivity.setResult(100, intent);
                        } else if (mType.equals("3")) {
                            Toast.makeText(mActivity, "购买成功", Toast.LENGTH_SHORT).show();
                        } else if (mType.equals("15")) {
                            Intent intent = new Intent();
                            intent.setAction("action.cash");
                            Toast.makeText(mActivity, "充值成功", Toast.LENGTH_SHORT).show();
                            mActivity.sendBroadcast(intent);
                        } else if (mType.equals("9")) {
                            // Code 9 opens CreatCitySucActivity and finishes mActivity here, and
                            // finish is called again below.
                            Intent intent = new Intent(mActivity, CreatCitySucActivity.class);
                            mActivity.startActivity(intent);
                            mActivity.finish();
                        } else if (mType.equals("16")) {
                            Intent intent = new Intent(mActivity, PaySucActivity.class);
                            mActivity.startActivity(intent);
                        } else if (mType.equals("17")) {
                            Intent intent = new Intent(mActivity, PaySucActivity.class);
                            mActivity.startActivity(intent);
                        } else if (mType.equals("18")) {
                            Intent intent = new Intent();
                            intent.setAction("action.vip1");
                            mActivity.sendBroadcast(intent);
                        } else if (mType.equals("19")) {
                            Intent intent = new Intent();
                            intent.setAction("action.outcity");
                            mActivity.sendBroadcast(intent);
                        } else if (mType.equals("20")) {

                        } else if (mType.equals("21")) {
                            Intent intent = new Intent(mActivity, MainActivity.class);
                            Intent intent1 = new Intent();
                            intent1.setAction("action.shiming");
                            intent.putExtra("currentIndex", 4);
                            mActivity.sendBroadcast(intent1);
                        } else if (mType.equals(22)) {

                        }


                        // Reached for every type code after a successful reply, once the branch
                        // has sent its broadcast, result or new screen.
                        mActivity.finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                // Reads the whole body as text before handing the same response to JsonCallback's
                // own parsing below.
                String json = response.body().string();
                if (TextUtils.isEmpty(json)) {
                    // An empty body returns null without touching lableBean, so onResponse sees
                    // either null or the previous reply.
                    return null;
                }
                lableBean = JSON.parseObject(json);
            } catch (Exception e) {
            }
            return super.parseNetworkResponse(response);
        }
    }
}
