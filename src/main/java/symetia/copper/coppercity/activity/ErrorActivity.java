/*
 * Full-screen error notice whose only action sends the user back to login. Tapping the button
 * starts LoginActivity with login_flag "0", clears the screens tracked by ActivityManage and
 * finishes this one. The back key clears the tracked screens too.
 */
package symetia.copper.coppercity.activity;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activitymanager.ActivityManage;

public class ErrorActivity extends BaseActivity {

    private TextView tx_know;

    @Override
    protected void initView() {
        //全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.error);
        ActivityManage.add(this);
    }

    @Override
    void initData() {

        tx_know = (TextView) findViewById(R.id.tx_know);
        tx_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ErrorActivity.this,LoginActivity.class);
                intent.putExtra("login_flag","0");
                startActivity(intent);
                // The login screen is launched first, and only then are the tracked screens
                // cleared and this one finished.
                ActivityManage.clear();
                finish();
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Unlike the button, back does not open the login screen; it only closes this screen and
        // clears the tracked ones.
        ActivityManage.clear();
    }

}
