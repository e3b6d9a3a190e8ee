/*
 * Runs as the Rx consumer of a storage-permission result and uploads one local video. When
 * permission is granted, the server is asked to create an upload record. Its response (UploadAuth,
 * UploadAddress, medium_id) is captured by the uploader callback. The callback hands over
 * credentials when the upload starts and resumes with them when the token expires. The uploader
 * belongs to the fragment, so each run re-inits its callback and clears its queue before adding
 * this file and starting.
 */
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
 * uploader. success receives medium_id on success; failure receives an error message on any failure.
 */
internal class H5UploadVideoConsumer(private val fragment: H5Fragment, private val localMedia: LocalMedia, private val success: ((String) -> Unit), private val failure: ((String) -> Unit), private val loading: ProgressLoading) : Consumer<Boolean> {
    override fun accept(granted: Boolean) {
        if (granted) {
            // The file name taken from the path is sent both as the first and third argument, with
            // "growth_record" between them.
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
                                // medium_id comes from the create-record response, not from the
                                // upload info, so success reports the id the server assigned
                                // before the upload.
                                success.invoke(data!!.medium_id)
                            }

                            override fun onUploadFailed(info: UploadFileInfo, code: String, message: String) {
                                super.onUploadFailed(info, code, message)
                                // The message reads like "Network error code:HTTP_ERROR", with the
                                // SDK's message first and its code after.
                                failure.invoke("${message} code:${code}")
                            }

                            override fun onUploadStarted(uploadFileInfo: UploadFileInfo) {
                                super.onUploadStarted(uploadFileInfo)
                                // Credentials are attached per file once the uploader signals a
                                // start; without them the upload has no auth or target address.
                                fragment.uploader.setUploadAuthAndAddress(uploadFileInfo, data!!.UploadAuth, data.UploadAddress)
                            }

                            override fun onUploadTokenExpired() {
                                super.onUploadTokenExpired()
                                // The same UploadAuth from the create response is reused; no new
                                // one is requested here.
                                fragment.uploader.resumeWithAuth(data!!.UploadAuth)
                            }
                        })
                        // Clearing first leaves this file as the only queued item, and the init
                        // above comes before addFile and start so this callback handles it.
                        fragment.uploader.clearFiles()
                        fragment.uploader.addFile(
                            localMedia.filePath,
                            VodInfo().also {
                                it.title = FileUtils.getFileName(localMedia.filePath)
                            }
                        )
                        fragment.uploader.start()
                    }

                    override fun onFailure(data: CreateUploadResp?, code: Int, msg: String?, tag: Any?) {
                        // With msg "timeout" and code 500 the caller receives "timeout code:500".
                        failure.invoke("${msg} code:${code}")
                    }
                })
        } else {
            // granted is false when the storage permission was refused.
            failure.invoke("用户拒绝存储空间权限，上传失败")
        }
    }
}
