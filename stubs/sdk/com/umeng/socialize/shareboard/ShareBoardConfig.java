/** Stand-in for the Umeng share SDK: look of the share board; no board is drawn, so the settings are accepted and not used. */
package com.umeng.socialize.shareboard;

public class ShareBoardConfig {
    public static final int SHAREBOARD_POSITION_BOTTOM = 3;
    public static final int BG_SHAPE_NONE = 0;

    public void setShareboardPostion(int position) {
    }

    public void setMenuItemBackgroundShape(int shape) {
    }

    public void setIndicatorVisibility(boolean visible) {
    }

    public void setTitleText(String title) {
    }

    public void setCancelButtonVisibility(boolean visible) {
    }
}
