package symetia.copper.coppercity.commond;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * App settings: the server the requests go to, and the md5 used for access keys.
 */
public class Config {

    /** Base URL of the app server: system property coppercity.server, default http://localhost:8800. */
    public static String serverUrl() {
        return System.getProperty("coppercity.server", "http://localhost:8800");
    }

    /** Lower-case hex MD5 of the UTF-8 bytes of s. */
    public static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
