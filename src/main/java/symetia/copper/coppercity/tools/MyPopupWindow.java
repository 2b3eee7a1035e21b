/*
 * Builds a popup in code that fills the screen width and sits at the bottom of the activity's
 * window. showPopupWindowForFoot makes a new vertical LinearLayout on each call. It adds one 48dp
 * row for each item, then a cancel row, replaces the content with it and shows it. Tapping a row
 * closes the popup and passes that row's text and index to the Callback. Tapping the cancel row
 * only closes it.
 */
package symetia.copper.coppercity.tools;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Bottom popup listing text choices above a cancel row; a tapped choice closes it and goes to the callback.
 */
public class MyPopupWindow extends PopupWindow {

    public interface Callback {
        /**
         * Gets the tapped item's text and its index in the array that was passed in.
         */
        void callback(String text, int position);
    }

    private final Activity mActivity;

    public MyPopupWindow(Activity activity) {
        super(activity);
        mActivity = activity;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A background has to be set for setOutsideTouchable to close the popup when the user taps
        // outside it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void showPopupWindowForFoot(final String[] items, final Callback callback) {
        LinearLayout root = new LinearLayout(mActivity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xffeeeeee);
        for (int i = 0; i < items.length; i++) {
            final int position = i;
            // The first row has no top margin and each later row has a 1-pixel one (raw pixels,
            // not dp), so the grey root shows through as a thin divider line.
            TextView row = addRow(root, items[i], i == 0 ? 0 : 1);
            row.setOnClickListener(v -> {
                // The popup is closed before the callback runs.
                dismiss();
                callback.callback(items[position], position);
            });
        }
        // The cancel row has an 8dp top margin, leaving a wider grey gap above it, and its only
        // action is to close the popup.
        addRow(root, "取消", dp(8)).setOnClickListener(v -> dismiss());
        setContentView(root);
        showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private TextView addRow(LinearLayout root, String text, int topMargin) {
        TextView row = new TextView(mActivity);
        row.setText(text);
        row.setTextColor(0xff333333);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setGravity(Gravity.CENTER);
        row.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
        lp.topMargin = topMargin;
        root.addView(row, lp);
        return row;
    }

    private int dp(int value) {
        // Converts dp to pixels using the display density and cuts off any fraction; for example,
        // 8dp at density 2.0 gives 16px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                mActivity.getResources().getDisplayMetrics());
    }
}
