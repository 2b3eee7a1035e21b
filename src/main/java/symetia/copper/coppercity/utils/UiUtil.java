/*
 * Static helpers that need no state of their own. Colours and drawables are looked up through the
 * context's theme. The layout listener is removed from the view's ViewTreeObserver, and the
 * keyboard is hidden through the window token of the view.
 */
package symetia.copper.coppercity.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

/**
 * Small view helpers: colours and drawables by resource id, layout listeners, the soft keyboard.
 */
public class UiUtil {

    public static int getColor(Context context, int colorRes) {
        // Passing the context's theme lets colours that depend on theme attributes resolve.
        return context.getResources().getColor(colorRes, context.getTheme());
    }

    public static Drawable getDrawable(Context context, int drawableRes) {
        return context.getResources().getDrawable(drawableRes, context.getTheme());
    }

    public static void removeGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        // Only removes the listener if the same instance was registered on this view's observer.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    public static void hideKeyBoard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hides whatever keyboard belongs to the window the view is attached to; 0 means no
            // extra hide flags.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
