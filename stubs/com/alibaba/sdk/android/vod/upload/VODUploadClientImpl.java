// Stand-in for the Aliyun VOD upload SDK (com.alibaba.sdk.android.vod.upload): nothing is sent; on the
// main thread, start() reports each added file as started, then as uploaded if it can be read, or
// failed if not.
package com.alibaba.sdk.android.vod.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VODUploadClientImpl implements VODUploadClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<UploadFileInfo> files = new ArrayList<>();
    private VODUploadCallback callback;

    public VODUploadClientImpl(Context context) {
    }

    @Override
    public void init(VODUploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setUploadAuthAndAddress(UploadFileInfo info, String uploadAuth, String uploadAddress) {
    }

    @Override
    public void resumeWithAuth(String uploadAuth) {
    }

    @Override
    public void clearFiles() {
        files.clear();
    }

    @Override
    public void addFile(String filePath, VodInfo vodInfo) {
        files.add(new UploadFileInfo(filePath));
    }

    @Override
    public void start() {
        VODUploadCallback callback = this.callback;
        for (UploadFileInfo info : new ArrayList<>(files)) {
            handler.post(() -> {
                callback.onUploadStarted(info);
                if (new File(info.getFilePath()).canRead()) {
                    callback.onUploadSucceed(info);
                } else {
                    callback.onUploadFailed(info, "FileNotExist", "cannot read " + info.getFilePath());
                }
            });
        }
    }
}
