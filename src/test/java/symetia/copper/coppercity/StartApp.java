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

/**
 * Starts the app as Android would, with Robolectric as its host: the server replacement, the
 * application of the manifest, the MAIN/LAUNCHER activity, then the main looper runs so that the
 * app moves on by itself. Prints each activity reached and saves a PNG of each screen under
 * target/screens. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.server();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        main.setClassName(launchers.get(0).activityInfo.packageName, launchers.get(0).activityInfo.name);
        AppHost host = new AppHost();
        Activity current = host.launch(main);
        for (int step = 1; current != null && step <= 8; step++) {
            System.out.println("reached " + current.getClass().getSimpleName());
            host.runUntil(() -> false, 6000);
            AppHost.screenshot(current, step + "-" + current.getClass().getSimpleName());
            current = host.followStarted();
        }
    }
}
