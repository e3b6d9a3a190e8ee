/*
 * Supplies a playable URL for a song before playback when the song has none. It looks first in the
 * shared APP.urlMap cache and otherwise makes the mediaShow request, then tells the player through
 * the callback to continue; a song that already has a URL skips the check through doActionDirect.
 */
package com.ixrivio.kid.service

import com.ixrivio.kid.APP
import com.ixrivio.kid.core.NormalObserver
import com.ixrivio.kid.model.AlivodResp
import com.lzx.starrysky.delayaction.Valid
import com.lzx.starrysky.provider.SongInfo

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class RequestMusicUrlValid : Valid {
    override fun doValid(songInfo: SongInfo?, callback: Valid.ValidCallback) {
        if (songInfo != null) {
           if (songInfo.songUrl.isEmpty()){
               if (APP.urlMap.containsKey(songInfo.songId)){
                   songInfo.songUrl = APP.urlMap[songInfo.songId] ?:""
                   callback.finishValid()
               } else {
                   // songId must parse as an Int, or toInt throws before any request is made; the
                   // request runs on the io scheduler and its result arrives on the main thread,
                   // where the cache and songInfo are updated.
                   ChildRearingService.mediaShow(songInfo.songId.toInt())
                           .subscribeOn(Schedulers.io())
                           .observeOn(AndroidSchedulers.mainThread())
                           .subscribe(object : NormalObserver<AlivodResp>() {
                               override fun onSuccess(resp: AlivodResp?, code: Int, message: String?, tag: Any?) {
                                   if (resp != null){
                                        resp.play_info?.firstOrNull()?.run {
                                            //放置url的列表
                                            APP.urlMap[songInfo.songId] = PlayURL
                                            songInfo.songUrl = PlayURL
                                            callback.finishValid()
                                        }
                                   }
                               }
                           })
               }
           } else {
               callback.doActionDirect()
           }
        }
    }
}
