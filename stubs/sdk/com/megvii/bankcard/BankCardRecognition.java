/** Stand-in for the Megvii bank card scanning SDK: no recognizer here; a picture reads as the card number of the setting coppercity.bankcard.number. */
package com.megvii.bankcard;

import android.graphics.Bitmap;

public class BankCardRecognition {

    public static String getVersion() {
        return "stand-in";
    }

    /** The number read from the picture, null when there is no picture or no number set. */
    public static String recognize(Bitmap picture) {
        String number = System.getProperty("coppercity.bankcard.number", "");
        return picture == null || number.isEmpty() ? null : number;
    }
}
