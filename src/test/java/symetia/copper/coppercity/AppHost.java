package symetia.copper.coppercity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.lzy.okhttputils.OkHttpUtils;

import okhttp3.Dispatcher;
import server.AppServer;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** The host's part under Robolectric: the server replacement, started activities, the main looper. */
public class AppHost {
    private static AppServer server;
    public final List<Activity> reached = new ArrayList<>();

    /** Starts a fresh server replacement (new state from the seed) and points the app's setting at it. */
    public static AppServer server() {
        finishCalls();
        if (server != null) {
            server.stop();
        }
        try {
            server = AppServer.start(0);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        System.setProperty("coppercity.server", "http://localhost:" + server.port());
        return server;
    }

    /**
     * Ends the requests that an earlier test left in flight and runs their callbacks now, so that
     * none reaches the next test's main looper.
     */
    private static void finishCalls() {
        if (server == null) {
            return;
        }
        Dispatcher dispatcher = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        dispatcher.cancelAll();
        for (int i = 0; i < 400 && dispatcher.runningCallsCount() > 0; i++) {
            pause();
        }
        for (int i = 0; i < 3; i++) {
            try {
                shadowOf(getMainLooper()).idle();
            } catch (RuntimeException ignored) {
                // a callback of a finished test's screen
            }
        }
        ShadowToast.reset();
    }

    /**
     * Creates, starts and resumes the activity of the intent, as Android does, and lets it load
     * what it asks the server for when it opens.
     */
    public <T extends Activity> T launch(Intent intent) {
        @SuppressWarnings("unchecked")
        Class<T> cls = (Class<T>) classOf(intent);
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        reached.add(controller.get());
        settle();
        return controller.get();
    }

    /** Runs the main looper until no request is in flight and every answer has been handled. */
    public void settle() {
        Dispatcher dispatcher = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        for (int i = 0; i < 500; i++) {
            shadowOf(getMainLooper()).idle();
            if (dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0) {
                shadowOf(getMainLooper()).idle();
                if (dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0) {
                    return;
                }
            }
            pause();
        }
    }

    private static void pause() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Runs the main looper until the condition holds or the time is up: the clock moves on in steps
     * of 50 ms, and each step waits for the requests in flight and gives other threads a moment.
     */
    public boolean runUntil(BooleanSupplier done, long millis) {
        for (long t = 0; t < millis; t += 50) {
            settle();
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            pause();
        }
        settle();
        return done.getAsBoolean();
    }

    /** Runs the looper until a screen is started and returns its intent, or null when none is. */
    public Intent nextStarted() {
        Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 5000);
        return next[0];
    }

    /** Launches the activity that the last one starts, if any. */
    public Activity followStarted() {
        Intent next = nextStarted();
        return next == null || next.getComponent() == null ? null : launch(next);
    }

    /** Runs the looper until the toast shows. */
    public boolean toast(String text) {
        return runUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    /** Saves a PNG of the activity's window under target/screens. */
    public static void screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        int w = 1080, h = 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
