/*
 * A TextSwitcher that supplies its own two TextViews through makeView; each setText swaps them,
 * sliding the incoming text up from below into place while the outgoing text slides up out of
 * view. The animations are set once in the constructor, so every text change animates.
 */
package symetia.copper.coppercity.scorllertext;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

/**
 * One-line TextSwitcher whose new text rolls up from below while the old text rolls out at the top.
 */
public class AutoTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {

    public AutoTextView(Context context) {
        this(context, null);
    }

    public AutoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFactory(this);
        // Y values are fractions of the view's own height (RELATIVE_TO_SELF): 1f starts the new
        // text one full height below and 0f ends it in place, while the out animation goes from 0f
        // to -1f, one height above.
        setInAnimation(roll(1f, 0f));
        setOutAnimation(roll(0f, -1f));
    }

    private static Animation roll(float fromY, float toY) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(400);
        return animation;
    }

    @Override
    public View makeView() {
        TextView textView = new TextView(getContext());
        // A single line with an end ellipsis keeps long text from wrapping, so each view stays one
        // line tall and the text moves as one line.
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        return textView;
    }
}
