// Stand-in for UMeng share (com.umeng.socialize.media): a WeChat mini program to open; nothing is sent.
package com.umeng.socialize.media;

public class UMMin {
    public String path;
    public String userName;

    public UMMin(String url) {
    }
}
