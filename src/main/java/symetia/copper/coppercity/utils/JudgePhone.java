package symetia.copper.coppercity.utils;

import java.util.regex.Pattern;

/**
 * Checks phone numbers typed into the account forms.
 */
public class JudgePhone {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * True for an 11-digit mainland mobile number: 1, then 3 to 9, then nine digits.
     */
    public static boolean isMobileNum(String number) {
        return number != null && MOBILE.matcher(number).matches();
    }
}
