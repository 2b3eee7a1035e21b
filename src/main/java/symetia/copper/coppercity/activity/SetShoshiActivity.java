/*
 * Settings screen for the gesture password. Two stored flags, isOpenShoushi and isOpenStart,
 * decide which rows show and whether the switch is on. Turning the switch on opens
 * HowToUseActivity, and turning it off opens UnlockGesturePasswordActivity. Leaving by the title
 * back button or the system back key sends action.guanbi or action.how, chosen by those flags,
 * then clears LittleActivityManage and finishes. A receiver registered in initView for both
 * actions rearranges the rows and the switch, and onDestroy unregisters it.
 */
package symetia.copper.coppercity.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activitymanager.LittleActivityManage;
import symetia.copper.coppercity.switchboom.SwitchButton;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.SharedPreferences;

//手势密码
public class SetShoshiActivity extends BaseActivity implements View.OnClickListener{
    private SwitchButton sb_text_state;
    private LinearLayout linear_shoushi;
    private LinearLayout linear_shoushi_change;
    private LinearLayout linear_shoushi_is;
    /**
     * Filters for the two broadcast actions that mRefreshBroadcastReceiver handles.
     */
    IntentFilter intentFilter;
    IntentFilter intentFilter1;
    @Override
    protected void initView() {
        setContentView(R.layout.set_shoushi);
        BaseTitleother.setTitle(SetShoshiActivity.this, true, "手势密码", "");
        // Added here so that the LittleActivityManage.clear calls on exit include this screen.
        LittleActivityManage.add(this);
        intentFilter = new IntentFilter();
        // action.guanbi and action.how reach the same receiver through two separate filters.
        intentFilter.addAction("action.guanbi");
        //注册动态广播
        registerReceiver(mRefreshBroadcastReceiver, intentFilter);
        intentFilter1 = new IntentFilter();
        intentFilter1.addAction("action.how");
        //注册动态广播
        registerReceiver(mRefreshBroadcastReceiver, intentFilter1);
        // Sets the title bar's back click so it sends the same broadcast as onBackPressed before
        // closing.
        BaseTitleother.re_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // action.how is sent only when both flags are 1; if isOpenShoushi or isOpenStart
                // is anything else, action.guanbi is sent.
                if (!SharedPreferences.getInstance().getString("isOpenShoushi", "").equals("1")) {
                    Intent intent1 = new Intent();
                    intent1.setAction("action.guanbi");
                    sendBroadcast(intent1);
                } else {
                    if (SharedPreferences.getInstance().getString("isOpenStart", "").equals("1")) {
                        Intent intent1 = new Intent();
                        intent1.setAction("action.how");
                        sendBroadcast(intent1);
                    } else {
                        Intent intent1 = new Intent();
                        intent1.setAction("action.guanbi");
                        sendBroadcast(intent1);
                    }
                }
                // Clears the activities held by LittleActivityManage and then finishes this one.
                LittleActivityManage.clear();
                finish();
            }
        });
    }
    @Override
    public void onBackPressed() {
        // The superclass handles back first; the broadcast and cleanup below follow the same rules
        // as the title back button.
        super.onBackPressed();
        if (!SharedPreferences.getInstance().getString("isOpenShoushi", "").equals("1")) {
            Intent intent1 = new Intent();
            intent1.setAction("action.guanbi");
            sendBroadcast(intent1);
        } else {
            if (SharedPreferences.getInstance().getString("isOpenStart", "").equals("1")) {
                Intent intent1 = new Intent();
                intent1.setAction("action.how");
                sendBroadcast(intent1);
            } else {
                Intent intent1 = new Intent();
                intent1.setAction("action.guanbi");
                sendBroadcast(intent1);
            }
        }
        LittleActivityManage.clear();
        finish();
    }
    @Override
    void initData() {
        sb_text_state = (SwitchButton) findViewById(R.id.sb_text_state);
        linear_shoushi_is = (LinearLayout) findViewById(R.id.linear_shoushi_is);
        linear_shoushi = (LinearLayout) findViewById(R.id.linear_shoushi);
        linear_shoushi_change = (LinearLayout) findViewById(R.id.linear_shoushi_change);
        linear_shoushi.setOnClickListener(this);
        linear_shoushi_change.setOnClickListener(this);
        Log.i("defr1", "" + SharedPreferences.getInstance().getString("isOpenShoushi", ""));
        Log.i("defr1", "" + SharedPreferences.getInstance().getString("isOpenStart", ""));
        // isOpenShoushi of 1 shows linear_shoushi_is, otherwise linear_shoushi; the other row
        // keeps the visibility set in the layout.
        if (SharedPreferences.getInstance().getString("isOpenShoushi", "").equals("1")) {
            linear_shoushi_is.setVisibility(View.VISIBLE);
        } else {
            linear_shoushi.setVisibility(View.VISIBLE);
        }
        // The switch is set before its listener is attached below, so restoring it opens no
        // screen.
        if (SharedPreferences.getInstance().getString("isOpenStart", "").equals("1")) {
            linear_shoushi_change.setVisibility(View.VISIBLE);
            sb_text_state.setChecked(true);
        } else {
            sb_text_state.setChecked(false);
        }
        sb_text_state.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both directions use request code 10: on goes to HowToUseActivity with show_title
                // 1, off goes to the unlock screen with shoushi_come 2.
                if (isChecked) {
                    Intent intent = new Intent(SetShoshiActivity.this, HowToUseActivity.class);
                    intent.putExtra("show_title", "1");
                    startActivityForResult(intent, 10);
                } else {
                    Intent intent = new Intent(SetShoshiActivity.this, UnlockGesturePasswordActivity.class);
                    intent.putExtra("shoushi_come", "2");
                    startActivityForResult(intent, 10);
                }

            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linear_shoushi:
                Intent intent = new Intent(this, HowToUseActivity.class);
                intent.putExtra("show_title", "1");
                startActivity(intent);
                break;
            case R.id.linear_shoushi_change:
                Intent intent_change = new Intent(this, UnlockGesturePasswordActivity.class);
                // shoushi_come 3 comes from the change row, where the switch sends 2 to the same
                // screen.
                intent_change.putExtra("shoushi_come", "3");
                startActivity(intent_change);
                break;
        }
    }

    //定义广播接收器
    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // guanbi shows the open-state row, hides the change and setup rows, and unchecks the
            // switch.
            if (action.equals("action.guanbi")) {
                linear_shoushi_is.setVisibility(View.VISIBLE);
                linear_shoushi_change.setVisibility(View.GONE);
                linear_shoushi.setVisibility(View.GONE);
                sb_text_state.setChecked(false);
            }
            // how differs from guanbi only in that the change row is visible and the switch is
            // checked.
            if (action.equals("action.how")) {
                linear_shoushi_is.setVisibility(View.VISIBLE);
                linear_shoushi_change.setVisibility(View.VISIBLE);
                linear_shoushi.setVisibility(View.GONE);
                sb_text_state.setChecked(true);
            }

        }
    };

    @Override
    public void onDestroy() {
        // Unregistering here pairs with the two registerReceiver calls in initView.
        super.onDestroy();
        //注销广播
        unregisterReceiver(mRefreshBroadcastReceiver);
    }
}
