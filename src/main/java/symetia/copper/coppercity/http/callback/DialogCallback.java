package symetia.copper.coppercity.http.callback;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.Window;

import okhttp3.Call;
import okhttp3.Response;

/**
 * JsonCallback that shows a progress dialog with a message until the reply has been handled.
 */
public abstract class DialogCallback<T> extends JsonCallback<T> {
    private final ProgressDialog dialog;

    public DialogCallback(Activity activity, Class<T> clazz, String message) {
        super(clazz);
        dialog = new ProgressDialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(message);
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    @Override
    public void onAfter(boolean isFromCache, T t, Call call, Response response, Exception e) {
        if (dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException ignored) {
                // the activity's window is already gone
            }
        }
    }
}
