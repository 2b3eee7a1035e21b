/*
 * Plays a startup GIF, then after a 2500 ms delayed Handler message opens the main screen when the
 * launching intent's sign extra is "0" and the login screen otherwise, finishing itself either
 * way.
 */
package symetia.copper.coppercity.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.utils.GifView;

public class GifActivity extends Activity {
	GifView gif1;
    private Intent intent_get;
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				Intent mIntent = new Intent();

                if(intent_get.getStringExtra("sign").equals("0")){
                    mIntent.setClass(GifActivity.this,MainActivity.class);
                    startActivity(mIntent);
                    finish();
                }else {
                    // Every sign value other than "0" opens the login screen and passes login_flag
                    // as "0".
                    Intent mIntent1 = new Intent();
                    mIntent1.setClass(GifActivity.this,LoginActivity.class);
                    mIntent1.putExtra("login_flag","0");
                    startActivity(mIntent1);
                    finish();
                }
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gif_layout);

		gif1 = (GifView) findViewById(R.id.gif1);
		gif1.setMovieResource(R.raw.qidong);

		intent_get = getIntent();

        // The message with what 1 is the only one handleMessage acts on, so this delay sets how
        // long the GIF shows.
        mHandler.sendEmptyMessageDelayed(1, 2500);

    }

	@Override
	protected void onDestroy() {
		// Removing the pending message keeps the redirect from firing after the activity is
		// destroyed.
		mHandler.removeMessages(1);
		super.onDestroy();
	}
}
