/*
 * Maps each picked media item to an Observable that uploads it, emits one MultiUploadModel and
 * then completes, or else errors. Videos (picture type 2) go through the fragment's uploadVideo
 * with success and failure lambdas. Other files are sent as one multipart part through UserService
 * with the user's token. Each emitted model holds the item's date string, a type flag ("1" for
 * video, "0" for other files) and one file entry keyed by the item's position in pictureList.
 */
package com.ixrivio.kid.ui

import com.ixrivio.kid.controllers.UserManager
import com.ixrivio.kid.core.ApiException
import com.ixrivio.kid.core.NormalObserver
import com.ixrivio.kid.model.UploadResp
import com.ixrivio.kid.service.UserService
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

/**
 * pictureList is the whole selection; indexOf returns an item's first match in it, or "-1" if the
 * item is not found.
 */
class MultiUploadMapper(val pictureList: List<LocalMedia>,val fragment: H5Fragment) : Function<LocalMedia, Observable<MultiUploadModel>> {

    override fun apply(media: LocalMedia): Observable<MultiUploadModel> {
        // A file upload is subscribed on the io scheduler; a video's, which asks for permission
        // and shows the loading dialog, on the main thread.
        return Observable.create(ObservableOnSubscribe<MultiUploadModel> { emitter ->
            if (PictureMimeType.isPictureType(media.mimeType) == 2) {

                // 视频走单独的上传
                fragment.uploadVideo(media,
                    {
                        // it is the value uploadVideo passes on success; for example, the third
                        // item of pictureList gets the key "2".
                        emitter.onNext(MultiUploadModel(
                            media.dateString,
                            "1",
                            mutableListOf(
                                MultiUploadModel.FileListModel(
                                    pictureList.indexOf(media).toString(),
                                    it
                                )
                            )
                        ))
                        emitter.onComplete()
                    },{
                        // The failure value is wrapped in ApiException so that the stream ends in
                        // an error.
                        emitter.onError(ApiException(it))
                    }
                )
            } else {
                val file = File(media.filePath)
                // If fileToType gives an unparseable string, MediaType.get throws, and
                // Observable.create turns that into an error.
                val mediaType = MediaType.get(PictureMimeType.fileToType(file))
                val requestBody = RequestBody.create(mediaType, file)
                // The form field is named "file" and carries the file's own name.
                val body: MultipartBody.Part = MultipartBody.Part.createFormData("file", file.name, requestBody)

                // The token is read when the Observable is subscribed, on the io thread.
                UserService.uploadFile(UserManager.getInstance().token,body)
                    .subscribe(object : NormalObserver<UploadResp>() {
                        // url from the response becomes the file entry's address.
                        override fun onSuccess(data: UploadResp?, code: Int, msg: String?, extend: Any?) {
                            emitter.onNext(
                                MultiUploadModel(
                                    media.dateString,"0",
                                    mutableListOf(
                                        MultiUploadModel.FileListModel(
                                            pictureList.indexOf(media).toString(),
                                            data!!.url
                                        )
                                    )
                                )
                            )
                            emitter.onComplete()
                        }

                        override fun onFailure(
                            data: UploadResp?,
                            code: Int,
                            msg: String?,
                            extend: Any?
                        ) {
                            // Message and code are joined; for example, msg "timeout" and code 500
                            // give "timeout code:500".
                            emitter.onError(ApiException("$msg code:$code"))
                        }
                    })
            }
        }).subscribeOn(if (PictureMimeType.isPictureType(media.mimeType) == 2) AndroidSchedulers.mainThread() else Schedulers.io())
    }
}
