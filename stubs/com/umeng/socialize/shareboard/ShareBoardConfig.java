// Stand-in for UMeng share (com.umeng.socialize.shareboard): the share board's title and cancel text.
package com.umeng.socialize.shareboard;

public class ShareBoardConfig {
    public static final int BG_SHAPE_NONE = 0;

    public String titleText;
    public String cancelButtonText = "Cancel";

    public void setMenuItemBackgroundShape(int shape) {
    }

    public void setShareboardBackgroundColor(int color) {
    }

    public void setTitleText(String text) {
        titleText = text;
    }

    public void setCancelButtonText(String text) {
        cancelButtonText = text;
    }
}
