// Stand-in for UMeng share (com.umeng.socialize): share settings, not used by the stand-in.
package com.umeng.socialize;

public class UMShareConfig {
    public void isNeedAuthOnGetUserInfo(boolean need) {
    }
}
