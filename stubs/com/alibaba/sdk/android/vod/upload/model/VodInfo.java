// Stand-in for the Aliyun VOD upload SDK (com.alibaba.sdk.android.vod.upload.model): a video's details.
package com.alibaba.sdk.android.vod.upload.model;

public class VodInfo {
    public String title;
}
