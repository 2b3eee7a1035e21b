package symetia.copper.coppercity.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.utils.SharedPreferences;

/**
 * First-run guide: marks the guide as seen for SplashActivity, then goes on to the main screen or
 * to login, as the splash would.
 */
public class GuideActivity extends BaseActivity {

    @Override
    protected void initView() {
        setContentView(R.layout.activity_guide);
    }

    @Override
    void initData() {
        // SplashActivity.isFirstEnter treats any value other than "false" as a first entry.
        getSharedPreferences("my_pref", Context.MODE_PRIVATE).edit().putString("guide_activity", "false").apply();
        findViewById(R.id.tx_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                if (!SharedPreferences.getInstance().getString("user_token", "").isEmpty()) {
                    intent = new Intent(GuideActivity.this, MainActivity.class);
                } else {
                    intent = new Intent(GuideActivity.this, LoginActivity.class);
                    intent.putExtra("login_flag", "0");
                }
                startActivity(intent);
                finish();
            }
        });
    }
}
