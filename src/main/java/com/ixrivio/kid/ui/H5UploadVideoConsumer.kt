package com.ixrivio.kid.ui

import com.alibaba.sdk.android.vod.upload.VODUploadCallback
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo
import com.alibaba.sdk.android.vod.upload.model.VodInfo
import com.ixrivio.kid.core.NormalObserver
import com.ixrivio.kid.core.ioMain
import com.ixrivio.kid.model.CreateUploadResp
import com.ixrivio.kid.service.UserService
import com.ixrivio.kid.utilities.FileUtils
import com.ixrivio.kid.widgets.ProgressLoading
import com.luck.picture.lib.entity.LocalMedia
import io.reactivex.functions.Consumer

/**
 * Once permission is granted, creates an upload record, then sends the file through the fragment's
 * uploader. block1 receives medium_id on success; block2 receives an error message on any failure.
 */
internal class H5UploadVideoConsumer(private val fragment: H5Fragment, private val localMedia: LocalMedia, private val block1: ((String) -> Unit), private val block2: ((String) -> Unit), private val loading: ProgressLoading) : Consumer<Boolean> {
    override fun accept(b: Boolean) {
        if (b) {
            UserService.createUploadVideo(FileUtils.getFileName(localMedia.filePath),
                "growth_record",
                FileUtils.getFileName(localMedia.filePath))
                .compose(ioMain(fragment))
                .subscribe(object : NormalObserver<CreateUploadResp>(loading) {
                    override fun onSuccess(data: CreateUploadResp?, code: Int, msg: String?, tag: Any?) {
                        // 上传
                        fragment.uploader.init(object : VODUploadCallback() {
                            override fun onUploadSucceed(info: UploadFileInfo) {
                                super.onUploadSucceed(info)
                                block1.invoke(data!!.medium_id)
                            }

                            override fun onUploadFailed(info: UploadFileInfo, code: String, message: String) {
                                super.onUploadFailed(info, code, message)
                                block2.invoke("${message} code:${code}")
                            }

                            override fun onUploadStarted(uploadFileInfo: UploadFileInfo) {
                                super.onUploadStarted(uploadFileInfo)
                                // The auth and address from createUploadVideo are attached as the
                                // file starts; data!! throws if the response body was null.
                                fragment.uploader.setUploadAuthAndAddress(uploadFileInfo, data!!.UploadAuth, data.UploadAddress)
                            }

                            override fun onUploadTokenExpired() {
                                super.onUploadTokenExpired()
                                // Resumes with the same uploadAuth; no fresh credential is
                                // requested here.
                                fragment.uploader.resumeWithAuth(data!!.UploadAuth)
                            }
                        })
                        // The uploader belongs to the fragment, so earlier files are cleared and
                        // only this one is uploaded.
                        fragment.uploader.clearFiles()
                        fragment.uploader.addFile(
                            localMedia.filePath,
                            VodInfo().also {
                                it.title = FileUtils.getFileName(localMedia.filePath)
                            }
                        )
                        fragment.uploader.start()
                    }

                    override fun onFailure(resp: CreateUploadResp?, action: Int, msg: String?, tag: Any?) {
                        block2.invoke("${msg} code:${action}")
                    }
                })
        } else {
            // b is false when the storage permission was refused.
            block2.invoke("用户拒绝存储空间权限，上传失败")
        }
    }
}
