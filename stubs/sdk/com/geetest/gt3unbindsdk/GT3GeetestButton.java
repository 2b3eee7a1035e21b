/** Stand-in for the Geetest captcha SDK: the captcha button of a layout; a tap is a passed check of the captcha started for its screen. */
package com.geetest.gt3unbindsdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.geetest.gt3unbindsdk.Bind.GT3GeetestUtilsBind;

public class GT3GeetestButton extends LinearLayout {

    public GT3GeetestButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        final TextView label = new TextView(context);
        label.setText("点击按钮进行验证");
        addView(label);
        setOnClickListener(v -> {
            if (Gt3GeetestTestMsg.candotouch && GT3GeetestUtilsBind.userChecked(getContext())) {
                label.setText("验证成功");
            }
        });
    }
}
