/** Stand-in for the JMessage chat SDK: a chat user (no nickname or avatar is kept, so those read null). */
package cn.jpush.im.android.api.model;

import java.io.File;

public class UserInfo {
    private final String userName;

    UserInfo(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickname() {
        return null;
    }

    public String getAvatar() {
        return null;
    }

    public File getAvatarFile() {
        return null;
    }

    @Override
    public String toString() {
        return userName;
    }
}
