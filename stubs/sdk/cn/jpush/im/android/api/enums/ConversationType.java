/** Stand-in for the JMessage chat SDK: one-to-one or group conversation. */
package cn.jpush.im.android.api.enums;

public enum ConversationType {
    single, group
}
