/*
 * Ends the user session and sends the user back to login. sendTuchu shows a toast, then posts
 * message 1 to mHandler with a one-second delay. When the message arrives, the handler logs out of
 * JMessageClient, deletes a fixed list of stored user keys and starts LoginActivity with
 * login_flag "2".
 */
package symetia.copper.coppercity.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;

import symetia.copper.coppercity.activity.LoginActivity;

public class TuiChuUtils {

    /**
     * Used for the toast, the login Intent and startActivity. It stays referenced while this
     * object or a pending message exists.
     */
    private Context mContext;

    public TuiChuUtils(Context context) {
        mContext = context;
    }

    public void sendTuchu() {
        Toast.makeText(mContext, "会话失效，请重新登录", Toast.LENGTH_SHORT).show();
        // The 1000 ms delay lets the toast show before the screen changes. The what value 1 must
        // match the check in handleMessage.
        mHandler.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so it
     * has to be built on a thread that has one. handleMessage then runs on that thread.
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1) {
                tuichu();
                Log.i("ztydsa1", "1233256");
                Intent mIntent = new Intent(mContext, LoginActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is needed when mContext is not an Activity, such as an
                // application context.
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mIntent.putExtra("login_flag", "2");
                mContext.startActivity(mIntent);
            }
        }

    };

    /**
     * Removes each listed key one by one. Several keys that UpdateInfo stores, such as mobile,
     * sign_rate, chengchi_id, service_tel, charm, btc_vip and the meilizhi pair, are not in the
     * list and stay stored after this runs.
     */
    private void tuichu() {
        JMessageClient.logout();
        SharedPreferences.getInstance().remove("user_token");
        SharedPreferences.getInstance().remove("nickname");
        SharedPreferences.getInstance().remove("realname");
        SharedPreferences.getInstance().remove("avatar");
        SharedPreferences.getInstance().remove("idcard");
        SharedPreferences.getInstance().remove("pro");
        SharedPreferences.getInstance().remove("city");
        SharedPreferences.getInstance().remove("area");
        SharedPreferences.getInstance().remove("is_chengchi");
        SharedPreferences.getInstance().remove("vip");
        SharedPreferences.getInstance().remove("avatar_verify");
        SharedPreferences.getInstance().remove("idcard_verify");
        SharedPreferences.getInstance().remove("is_payment_pw");
        SharedPreferences.getInstance().remove("cash");
        SharedPreferences.getInstance().remove("tongban");
        SharedPreferences.getInstance().remove("tongpai");
        SharedPreferences.getInstance().remove("type");
        SharedPreferences.getInstance().remove("chengchi_name");
        SharedPreferences.getInstance().remove("isOpenShoushi");
        SharedPreferences.getInstance().remove("isOpenStart");
        SharedPreferences.getInstance().remove("is_read");
        SharedPreferences.getInstance().remove("jg_username");
        SharedPreferences.getInstance().remove("old_chat_name");
        SharedPreferences.getInstance().remove("error_shoushi");
        SharedPreferences.getInstance().remove("yesterday_income");
        SharedPreferences.getInstance().remove("userInvite_count");
        SharedPreferences.getInstance().remove("tongban_draw");
        SharedPreferences.getInstance().remove("cash_draw");
        SharedPreferences.getInstance().remove("near_recharge");
        SharedPreferences.getInstance().remove("vip_id");
        SharedPreferences.getInstance().remove("is_withdrawal");
        SharedPreferences.getInstance().remove("fee");
        SharedPreferences.getInstance().remove("open_privacy");
        SharedPreferences.getInstance().remove("chengchi_type");
    }


}
