/** Stand-in for the JMessage chat SDK: the callback that reports a result code (0 = success) and a description. */
package cn.jpush.im.api;

public abstract class BasicCallback {
    public abstract void gotResult(int responseCode, String responseMessage);
}
