package symetia.copper.coppercity.jpushreciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import symetia.copper.coppercity.activity.WriteJiaoyiPwActivity;

/**
 * The app's JPush receiver: a custom message that the server pushes after a trade is handed on to
 * the payment screen while it is in front.
 */
public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()) && WriteJiaoyiPwActivity.isForeground) {
            Intent msgIntent = new Intent(WriteJiaoyiPwActivity.MESSAGE_RECEIVED_ACTION);
            msgIntent.putExtra(WriteJiaoyiPwActivity.KEY_MESSAGE, intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
            LocalBroadcastManager.getInstance(context).sendBroadcast(msgIntent);
        }
    }
}
