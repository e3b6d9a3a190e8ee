// Stand-in for StarrySky (com.lzx.starrysky): one song of the play list. A plain holder (identity
// equality); the app also keeps its own per-play values in some fields. duration is in ms.
package com.lzx.starrysky.provider

class SongInfo(
    var songId: String = "",
    var songUrl: String = "",
    var songName: String = "",
    var songCover: String = "",
    var description: String = "",
    var duration: Long = 0,
    var albumId: String = "",
    var albumName: String = "",
    var albumArtist: String = "",
    var albumSongCount: Int = 0,
    var albumPlayCount: Int = 0,
    var artistId: String = "",
    var trackNumber: Int = 0,
    var publishTime: String = "",
    var year: String = "",
    var language: String = "",
    var type: String = "",
    var free: String = "",
    var month: String = "",
    var playCount: Int = 0
)
