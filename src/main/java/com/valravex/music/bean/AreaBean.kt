/*
 * Holds a region record with nested city and county lists, plus song and singer fields, and turns
 * it into an Android Parcel and back. writeToParcel writes the fields in a fixed order, and the
 * Parcel constructor reads them back in exactly that order, so the two must always change
 * together. Nested lists go through this same CREATOR, so a region tree is written and rebuilt
 * depth-first.
 */
package com.valravex.music.bean

import android.os.Parcel
import android.os.Parcelable

class AreaBean() : Parcelable {
    /**
     * status starts at 0 for a new object, but after unparceling it holds whatever was written,
     * including null.
     */
    var status: Int? = 0
    var areaId: String? = null
    var areaName: String? = null
    var cities: MutableList<AreaBean>? = null
    var counties: MutableList<AreaBean>? = null
    var createTime: String? = null
    var id: Int? = null
    var password: String? = null
    var updateTime: String? = null
    var userId: Int? = null

    var song: String? = null
    var singer_id: Int? = null
    var song_id: String? = null
    var start_time: String? = null
    var singer: String? = null
    var end_time: String? = null

    /**
     * Reads the fields in the same order writeToParcel wrote them. Swapping any two reads would
     * shift every later value into the wrong field.
     */
    constructor(parcel: Parcel) : this() {
        areaId = parcel.readString()
        areaName = parcel.readString()
        // Each nested entry is rebuilt by this class's own CREATOR, so a city can carry its own
        // counties. A null list written by writeTypedList comes back as null, not as an empty
        // list.
        cities = parcel.createTypedArrayList(CREATOR)
        counties = parcel.createTypedArrayList(CREATOR)
        createTime = parcel.readString()
        // readValue with a nullable cast keeps a written null, where readInt would not.
        id = parcel.readValue(Int::class.java.classLoader) as? Int
        password = parcel.readString()
        status = parcel.readValue(Int::class.java.classLoader) as? Int
        updateTime = parcel.readString()
        userId = parcel.readValue(Int::class.java.classLoader) as? Int

        song = parcel.readString()
        singer_id = parcel.readValue(Int::class.java.classLoader) as? Int
        song_id = parcel.readString()
        start_time = parcel.readValue(String::class.java.classLoader) as? String
        singer = parcel.readString()
        end_time = parcel.readValue(String::class.java.classLoader) as? String
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(areaId)
        parcel.writeString(areaName)
        parcel.writeTypedList(cities)
        parcel.writeTypedList(counties)
        parcel.writeString(createTime)
        parcel.writeValue(id)
        parcel.writeString(password)
        parcel.writeValue(status)
        parcel.writeString(updateTime)
        parcel.writeValue(userId)

            parcel.writeString(song)
        parcel.writeValue(singer_id)
        parcel.writeString(song_id)
        parcel.writeValue(start_time)
        parcel.writeString(singer)
        parcel.writeValue(end_time)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * It must be named CREATOR so Android's Parcelable lookup can find it. newArray returns an
     * all-null array of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<AreaBean> {
        override fun createFromParcel(parcel: Parcel): AreaBean {
            return AreaBean(parcel)
        }

        override fun newArray(size: Int): Array<AreaBean?> {
            return arrayOfNulls(size)
        }
    }
}
