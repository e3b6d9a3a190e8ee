/*
 * Holds WeChat account details and makes them Parcelable by hand. writeToParcel writes the eight
 * fields in declared order, and the Parcel constructor reads them back in that same order. CREATOR
 * is the entry point Android uses to rebuild instances and arrays.
 */
package com.ixrivio.kid.model

import android.os.Parcel
import android.os.Parcelable

data class WeChatInfo(
        val uid: String,
        val openid: String,
        val avatar: String?,
        val name: String?,
        val birthday: String?,
        var sex: String?,
        val prov: String?,
        val city: String?
) : Parcelable {
    /**
     * A null uid or openid becomes an empty string, so the non-null fields always get a value; the
     * other six fields stay nullable.
     */
    constructor(source: Parcel) : this(
            source.readString() ?: "",
            source.readString() ?: "",
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(uid)
        writeString(openid)
        writeString(avatar)
        writeString(name)
        writeString(birthday)
        writeString(sex)
        writeString(prov)
        writeString(city)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WeChatInfo> = object : Parcelable.Creator<WeChatInfo> {
            override fun createFromParcel(source: Parcel): WeChatInfo = WeChatInfo(source)
            override fun newArray(size: Int): Array<WeChatInfo?> = arrayOfNulls(size)
        }
    }
}
