/** Stand-in for the Geetest captcha SDK: whether the captcha button takes a tap. */
package com.geetest.gt3unbindsdk;

public class Gt3GeetestTestMsg {
    static volatile boolean candotouch = true;

    public static void setCandotouch(boolean candotouch) {
        Gt3GeetestTestMsg.candotouch = candotouch;
    }
}
