/*
 * Test helpers that let the city tests seed preferences and read list screens. login copies one
 * server-state user into SharedPreferences the way a logged-in session would hold it, so it must
 * run after AppHost.server() has seeded the state and before an activity is launched. rows, count,
 * row and text unwrap a list's adapter, build a row and read its text, and next pops the activity
 * intent the app most recently queued to start.
 */
package symetia.copper.coppercity.city;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.robolectric.RuntimeEnvironment;

import server.AppServer;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshListView;
import symetia.copper.coppercity.utils.SharedPreferences;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers of the city tests: a login as LoginActivity stores it, list rows and texts. */
final class Cities {
    private Cities() {
    }

    /** Stores the seed user's token and the login fields the city screens read. */
    static void login(int id) {
        JSONObject u = AppServer.state.find("users", "id", id);
        SharedPreferences p = SharedPreferences.getInstance();
        // chengchi_id must be a string, empty for a user outside any city, because both flags
        // below derive from its emptiness: "" gives is_chengchi "0" and an empty chengchi_type.
        String city = u.getString("chengchi_id");
        p.putString("user_token", u.getString("token"));
        p.putString("chengchi_id", city);
        p.putString("is_chengchi", city.isEmpty() ? "0" : "1");
        p.putString("chengchi_type", city.isEmpty() ? "" : u.getString("chengchi_type"));
        p.putString("vip_id", u.getString("vip_id"));
        p.putString("btc_vip", u.getString("btc_vip"));
        p.putInt("charm", u.getIntValue("charm"));
        p.putString("cash", u.getString("cash"));
        // is_payment_pw is "1" only when the user has a non-empty payment_password.
        p.putString("is_payment_pw", u.getString("payment_password").isEmpty() ? "0" : "1");
    }

    /** The rows of a list, without the pull-to-refresh header. */
    static Adapter rows(PullToRefreshListView list) {
        return rows(list.getRefreshableView());
    }

    static Adapter rows(ListView list) {
        Adapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    static int count(PullToRefreshListView list) {
        // Gives -1 while the list has no adapter yet, so a runUntil waiting for a row count keeps
        // polling instead of throwing.
        return rows(list) == null ? -1 : rows(list).getCount();
    }

    static View row(Adapter rows, int i) {
        // A null convertView makes the adapter build a fresh view on each call, so two calls for
        // one index give two separate views.
        return rows.getView(i, null, null);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static Intent next() {
        // Each call removes the intent it returns from the application's queue of started
        // activities, and returns null once the queue is empty.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
