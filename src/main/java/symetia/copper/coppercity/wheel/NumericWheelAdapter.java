/*
 * Maps index i to minValue + i over maxValue - minValue + 1 items. The text size is stored in sp
 * and converted to pixels on each call. WheelView reads the package-private getters when it
 * measures and draws.
 */
package symetia.copper.coppercity.wheel;

import android.content.Context;
import android.util.TypedValue;

import java.util.Locale;

/**
 * Wheel items for the integers from minValue to maxValue, written with a format such as "%02d".
 */
public class NumericWheelAdapter {

    private final Context mContext;
    private final int mMinValue;
    private final int mMaxValue;
    private final String mFormat;
    private int mTextSize = 24;
    private int mTextColor = 0xff585858;

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        mContext = context;
        mMinValue = minValue;
        mMaxValue = maxValue;
        mFormat = format;
    }

    /** Text size in sp. */
    public void setTextSize(int textSize) {
        mTextSize = textSize;
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
    }

    int getItemsCount() {
        // For 1 to 12 this gives 12 items; a maxValue below minValue gives 0 rather than a
        // negative count.
        return Math.max(0, mMaxValue - mMinValue + 1);
    }

    String getItemText(int index) {
        int value = mMinValue + index;
        // With minValue 0 and format "%02d", index 5 gives "05"; a null format gives plain
        // decimal. Locale.US keeps the digits ASCII on any device locale.
        return mFormat != null ? String.format(Locale.US, mFormat, value) : Integer.toString(value);
    }

    float getTextSizePx() {
        // Converted on each call, so it follows the current display metrics; 24sp at density 2.0
        // is 48 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mTextSize,
                mContext.getResources().getDisplayMetrics());
    }

    int getTextColor() {
        return mTextColor;
    }
}
