/*
 * An EditText limited to six characters of numeric-password input, with no cursor, long-press or
 * background, so onDraw paints its whole look. onTextChanged redraws on every change. Once
 * setComparePassword has supplied a listener, it compares the text when an edit brings it to six
 * characters.
 */
package symetia.copper.coppercity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Six-digit payment password field drawn as six boxes with a dot per digit; when the sixth digit
 * is typed the listener hears whether it equals the password to compare with.
 */
public class PayPsdInputView extends EditText {

    public interface onPasswordListener {
        void onDifference();

        void onEqual(String psd);
    }

    private static final int MAX_COUNT = 6;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mComparePassword;
    private onPasswordListener mListener;

    public PayPsdInputView(Context context) {
        this(context, null);
    }

    public PayPsdInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The length filter keeps the text at six characters or fewer, so the six-character check
        // below is the full-entry case.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_COUNT)});
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setCursorVisible(false);
        setLongClickable(false);
        setBackground(null);
    }

    public void setComparePassword(String comparePassword, onPasswordListener listener) {
        mComparePassword = comparePassword;
        mListener = listener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        invalidate();
        // lengthAfter > lengthBefore only holds when the edit inserted more than it removed, so
        // deleting back from six does not fire. With a null compare password, equals is false and
        // onDifference is called.
        if (mListener != null && text.length() == MAX_COUNT && lengthAfter > lengthBefore) {
            if (text.toString().equals(mComparePassword)) {
                mListener.onEqual(text.toString());
            } else {
                mListener.onDifference();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each box is one sixth of the width; at 600 px wide, boxes are 100 px and the dividers
        // fall at 100 to 500.
        float box = (float) getWidth() / MAX_COUNT;
        float height = getHeight();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2);
        mPaint.setColor(0xffcccccc);
        // The outline is inset by 1 px so the 2 px stroke is not half clipped at the edges.
        canvas.drawRect(1, 1, getWidth() - 1, height - 1, mPaint);
        for (int i = 1; i < MAX_COUNT; i++) {
            canvas.drawLine(box * i, 0, box * i, height, mPaint);
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0xff333333);
        int count = getText() == null ? 0 : getText().length();
        for (int i = 0; i < count; i++) {
            // Dot i sits at the centre of box i, with a radius of one eighth of the smaller of box
            // width and height; a 100 px box with an 80 px height gives a radius of 10 at x = 100i
            // + 50.
            canvas.drawCircle(box * i + box / 2, height / 2, Math.min(box, height) / 8, mPaint);
        }
    }
}
