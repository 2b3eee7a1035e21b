/** Stand-in for the Geetest captcha SDK: no captcha server or dialog here; when the user taps the GT3GeetestButton of the screen, the check passes and the listener hears each step. */
package com.geetest.gt3unbindsdk.Bind;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class GT3GeetestUtilsBind {
    private static final String PASSED = "{\"status\":\"success\"}";
    private static final Map<Context, WeakReference<GT3GeetestUtilsBind>> STARTED = new WeakHashMap<>();

    public interface GT3Listener {
        void gt3CloseDialog();

        void gt3CancelDialog();

        void gt3DialogReady();

        void gt3FirstGo();

        void gt3FirstResult(JSONObject jsonObject);

        Map<String, String> captchaApi1();

        boolean gtSetIsCustom();

        void gereg_21();

        void gt3GeetestStatisticsJson(JSONObject jsonObject);

        void gt3GetDialogResult(String result);

        void gt3GetDialogResult(boolean success, String result);

        Map<String, String> gt3SecondResult();

        void gt3DialogSuccessResult(String result);

        void gt3AjaxResult(String result);

        void gt3DialogOnError(String error);
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private GT3Listener listener;

    public GT3GeetestUtilsBind(Context context) {
        this.context = context;
    }

    /** Starts the captcha for this screen: its GT3GeetestButton now runs this check. */
    public void gtDologo(String captchaUrl, String validateUrl, JSONObject params) {
        synchronized (STARTED) {
            STARTED.put(context, new WeakReference<>(this));
        }
    }

    public void setGtListener(GT3Listener listener) {
        this.listener = listener;
    }

    /** No dialog is shown, so finishing and closing it do nothing. */
    public void gt3TestFinish() {
    }

    public void gt3TestClose() {
    }

    public void cancelAllTask() {
        handler.removeCallbacksAndMessages(null);
    }

    /** Called by GT3GeetestButton: runs the passed check of the captcha started for that screen; false when there is none. */
    public static boolean userChecked(Context context) {
        GT3GeetestUtilsBind utils = null;
        synchronized (STARTED) {
            for (Context c = context; c != null && utils == null; c = c instanceof ContextWrapper ? ((ContextWrapper) c).getBaseContext() : null) {
                WeakReference<GT3GeetestUtilsBind> ref = STARTED.get(c);
                utils = ref != null ? ref.get() : null;
            }
        }
        if (utils == null || utils.listener == null) {
            return false;
        }
        GT3Listener l = utils.listener;
        utils.handler.post(() -> {
            l.gt3FirstGo();
            l.gtSetIsCustom();
            l.captchaApi1();
            l.gt3FirstResult(new JSONObject(Collections.singletonMap("success", 1)));
            l.gt3DialogReady();
            l.gt3GetDialogResult(true, PASSED);
            l.gt3SecondResult();
            l.gt3DialogSuccessResult(PASSED);
        });
        return true;
    }
}
