// Stand-in for the Aliyun VOD upload SDK (com.alibaba.sdk.android.vod.upload.model): a file to upload.
package com.alibaba.sdk.android.vod.upload.model;

public class UploadFileInfo {
    private final String filePath;

    public UploadFileInfo(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }
}
