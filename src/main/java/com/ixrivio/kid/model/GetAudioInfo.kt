/*
 * Holds three Ints and a nullable String that Android can flatten into a Parcel and rebuild
 * through CREATOR.
 */
package com.ixrivio.kid.model

import android.os.Parcel
import android.os.Parcelable

data class GetAudioInfo(
        val length: Int,
        val id: Int,
        val media_id: Int,
        val name: String?
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GetAudioInfo> {
            override fun createFromParcel(source: Parcel) = GetAudioInfo(source)

            override fun newArray(size: Int): Array<GetAudioInfo?> = arrayOfNulls(size)
        }
    }

    /**
     * Reads fields in the same order writeToParcel writes them; changing one order without the
     * other swaps values.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(length)
        dest.writeInt(id)
        dest.writeInt(media_id)
        dest.writeString(name)
    }
}
