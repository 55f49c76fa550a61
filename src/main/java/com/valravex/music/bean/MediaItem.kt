/*
 * Describes one video or image and implements Parcelable by hand so it can be passed in Android
 * intents or bundles. writeToParcel and the Parcel constructor must keep the same order: type
 * ordinal, url, then coverUrl, title and description; changing one without the other misreads the
 * data.
 */
package com.valravex.music.bean

import android.os.Parcel
import android.os.Parcelable

data class MediaItem(
    val type: MediaType,
    val url: String,
    val coverUrl: String? = null,
    val title: String? = null,
    val description: String? = null
) : Parcelable {
    enum class MediaType : Parcelable {
        VIDEO, IMAGE;

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(ordinal)
        }

        companion object CREATOR : Parcelable.Creator<MediaType> {
            override fun createFromParcel(parcel: Parcel): MediaType {
                // Maps the stored ordinal back by position, so reordering VIDEO and IMAGE changes
                // which value a written ordinal turns into.
                return values()[parcel.readInt()]
            }

            override fun newArray(size: Int): Array<MediaType?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * A null url read back becomes an empty string, since url is non-null; the type is read as a
     * plain int, matching writeToParcel.
     */
    constructor(parcel: Parcel) : this(
        MediaType.values()[parcel.readInt()],
        parcel.readString() ?: "",
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type.ordinal)
        parcel.writeString(url)
        parcel.writeString(coverUrl)
        parcel.writeString(title)
        parcel.writeString(description)
    }

    companion object CREATOR : Parcelable.Creator<MediaItem> {
        override fun createFromParcel(parcel: Parcel): MediaItem {
            return MediaItem(parcel)
        }

        override fun newArray(size: Int): Array<MediaItem?> {
            return arrayOfNulls(size)
        }
    }
}
