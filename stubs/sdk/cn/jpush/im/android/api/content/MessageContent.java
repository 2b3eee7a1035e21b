/** Stand-in for the JMessage chat SDK: base of all message contents, with string extras. */
package cn.jpush.im.android.api.content;

import java.util.HashMap;
import java.util.Map;

public abstract class MessageContent {
    private final Map<String, String> stringExtras = new HashMap<>();

    public void setStringExtra(String key, String value) {
        stringExtras.put(key, value);
    }
}
