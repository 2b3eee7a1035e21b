/** Stand-in for the Umeng share SDK: platform sign-in succeeds with ids made from the platform name and the time. */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /** Reports onStart then onComplete with "openid" and "unionid", on the main thread. */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        String id = platform.name().toLowerCase() + "-" + System.currentTimeMillis();
        Map<String, String> data = new HashMap<>();
        data.put("openid", "openid-" + id);
        data.put("unionid", "unionid-" + id);
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onStart(platform);
            listener.onComplete(platform, 0, data);
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
