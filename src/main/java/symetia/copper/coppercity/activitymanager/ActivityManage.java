package symetia.copper.coppercity.activitymanager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activities of the login / exit flow, closed together by clear().
 */
public class ActivityManage {
    private static final List<Activity> activities = new ArrayList<>();

    public static void add(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /** Finishes every added activity that is still open and forgets them all. */
    public static void clear() {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
