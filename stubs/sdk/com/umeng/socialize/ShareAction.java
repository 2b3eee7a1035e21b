/** Stand-in for the Umeng share SDK: no share board or platform app here; the user taps the first platform shown and every share succeeds. */
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private ShareBoardlistener boardListener;
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        this.displayList = platforms;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        this.boardListener = listener;
        return this;
    }

    /** The user taps the first platform of the display list (on the main thread). */
    public void open(ShareBoardConfig config) {
        if (boardListener != null && displayList.length > 0) {
            SHARE_MEDIA first = displayList[0];
            handler.post(() -> boardListener.onclick(new SnsPlatform(), first));
        }
    }

    public void close() {
        handler.removeCallbacksAndMessages(null);
    }

    public ShareAction withText(String text) {
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    /** Reports onStart then onResult for the platform, on the main thread. */
    public void share() {
        if (callback != null && platform != null) {
            handler.post(() -> {
                callback.onStart(platform);
                callback.onResult(platform);
            });
        }
    }
}
