/*
 * Hosts the four tab fragments in main_content and switches between them by hiding every fragment
 * and then showing or adding the chosen one, all in one transaction. Fragments carry the tag "tab"
 * plus their index, so onCreate can find the ones the fragment manager restored and reuse them.
 * currentIndex stops repeated selections of the same tab. A receiver shows or hides the dot on the
 * cities tab.
 */
package symetia.copper.coppercity.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import symetia.copper.coppercity.Fragment.CaseFragment;
import symetia.copper.coppercity.Fragment.HomeFragment;
import symetia.copper.coppercity.Fragment.UserFragment;
import symetia.copper.coppercity.Fragment.XingjiangFragment;
import symetia.copper.coppercity.R;
import symetia.copper.coppercity.utils.message.JMessageUtil;

/**
 * Main screen: the home, cities, hashrate market and me tabs over a bottom bar; the "currentIndex"
 * extra (0 to 3) picks the tab shown first.
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {
    private TextView[] tabs;
    /**
     * Indexed like tabs and newTab; a slot stays null until its tab is first shown.
     */
    private final Fragment[] fragments = new Fragment[4];
    /**
     * Starts at -1 so the first selectTab call always runs, whatever the index.
     */
    private int currentIndex = -1;
    private View img_city_dian;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The chat login with the jg_username/jg_password that the app login stored.
        JMessageUtil.startLoginService(this);
        tabs = new TextView[]{(TextView) findViewById(R.id.tx_tab_home), (TextView) findViewById(R.id.tx_tab_city),
                (TextView) findViewById(R.id.tx_tab_market), (TextView) findViewById(R.id.tx_tab_me)};
        img_city_dian = findViewById(R.id.img_city_dian);
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        // HomeFragment and CaseFragment tell a 城主 whether city applications are waiting.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.apply.city");
        intentFilter.addAction("action.noapply.city");
        registerReceiver(mRefreshBroadcastReceiver, intentFilter);
        for (int i = 0; i < fragments.length; i++) {
            // After the activity is recreated, restored fragments are found again by tag here, so
            // selectTab hides or shows them instead of adding second copies.
            fragments[i] = getSupportFragmentManager().findFragmentByTag("tab" + i);
        }
        selectTab(getIntent().getIntExtra("currentIndex", 0));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so later getIntent calls see the new extras.
        setIntent(intent);
        selectTab(intent.getIntExtra("currentIndex", 0));
    }

    @Override
    public void onClick(View view) {
        // Matches the clicked view by identity against the four tab views.
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == view) {
                selectTab(i);
            }
        }
    }

    /** Shows the fragment of the tab, creating it the first time; an index outside 0-3 shows home. */
    private void selectTab(int index) {
        if (index < 0 || index >= fragments.length) {
            index = 0;
        }
        // Selecting the shown tab again does nothing, not even the market refresh below.
        if (index == currentIndex) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Hides every existing fragment, including the chosen one; the show call below undoes that
        // for it.
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        if (fragments[index] == null) {
            fragments[index] = newTab(index);
            // The tag added here is the one onCreate looks up after recreation.
            transaction.add(R.id.main_content, fragments[index], "tab" + index);
        } else {
            transaction.show(fragments[index]);
            // Only an existing market tab shown again gets this broadcast; a newly added one does
            // not.
            if (index == 2) {
                // XingjiangFragment reloads the market list from the first page.
                Intent intent = new Intent();
                intent.setAction("action.flag");
                sendBroadcast(intent);
            }
        }
        // commitAllowingStateLoss lets the switch run even after state was saved, as can happen in
        // onNewIntent, at the cost of the change possibly being lost on restore.
        transaction.commitAllowingStateLoss();
        for (int i = 0; i < tabs.length; i++) {
            // The chosen tab's label takes login_color and the others gray1.
            tabs[i].setTextColor(getResources().getColor(i == index ? R.color.login_color : R.color.gray1));
        }
        currentIndex = index;
    }

    /**
     * 1 gives cities, 2 the market and 3 me; any other index gives home.
     */
    private Fragment newTab(int index) {
        switch (index) {
            case 1:
                return new CaseFragment();
            case 2:
                return new XingjiangFragment();
            case 3:
                return new UserFragment();
            default:
                return new HomeFragment();
        }
    }

    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Of the two registered actions, "action.apply.city" shows the dot and
            // "action.noapply.city" hides it.
            img_city_dian.setVisibility("action.apply.city".equals(intent.getAction()) ? View.VISIBLE : View.GONE);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver in onCreate.
        unregisterReceiver(mRefreshBroadcastReceiver);
    }
}
