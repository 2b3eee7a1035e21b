package symetia.copper.coppercity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import symetia.copper.coppercity.utils.SharedPreferences;

/**
 * Starts the app as Android would, with Robolectric as its host: the server replacement, the
 * application of the manifest, the MAIN/LAUNCHER activity, then the main looper runs so that the
 * app moves on by itself. Prints each activity reached and saves a PNG of each screen under
 * target/screens. Run: mvn -B -ntp test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** A fresh install: the splash, then the first-run guide. */
    @Test
    public void freshInstall() throws Exception {
        run("fresh");
    }

    /**
     * An install whose user logged in before: the app data that the guide and the login leave
     * (the guide flag and the user's token), then the splash, then the main screen.
     */
    @Test
    public void loggedIn() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("my_pref", 0).edit().putString("guide_activity", "false").commit();
        SharedPreferences.getInstance().putString("user_token", "seed-token-1");
        run("loggedin");
    }

    private void run(String name) throws Exception {
        AppHost.server();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        main.setClassName(launchers.get(0).activityInfo.packageName, launchers.get(0).activityInfo.name);
        AppHost host = new AppHost();
        Activity current = host.launch(main);
        for (int step = 1; current != null && step <= 8; step++) {
            System.out.println(name + ": reached " + current.getClass().getSimpleName());
            host.runUntil(() -> false, 6000);
            AppHost.screenshot(current, name + "-" + step + "-" + current.getClass().getSimpleName());
            current = host.followStarted();
        }
    }
}
