// Stand-in for StarrySky (com.lzx.starrysky): options. The stand-in posts no notification, so the
// flag is only kept.
package com.lzx.starrysky;

public class StarrySkyBuilder {
    boolean openNotification;

    public StarrySkyBuilder setOpenNotification(boolean open) {
        openNotification = open;
        return this;
    }
}
