/** Stand-in for the Geetest captcha SDK: its short toast. */
package com.geetest.gt3unbindsdk.Bind;

import android.content.Context;
import android.widget.Toast;

public class GT3Toast {
    public static void show(String text, Context context) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
