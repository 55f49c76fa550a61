/*
 * Holds a user id, an object type, the song names and a CD flag, and writes them to an Android
 * Parcel and back in one fixed order.
 */
package com.valravex.music.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * This class is open, so a subclass that adds fields must write and read those fields itself. This
 * writeToParcel and constructor cover only these five.
 */
open class DataBean() : Parcelable {

    var userId: String? = null//自己id
    var objType: String? = null
    var recordNameZw: String? = null//歌名繁体
    var recordName: String? = null//歌名简体
    var isCd: Int? = null//判断是否是cd

    /**
     * Reads in the same order writeToParcel writes. isCd uses readValue so that a null flag
     * survives the round trip.
     */
    constructor(parcel: Parcel) : this() {
        userId = parcel.readString()
        objType = parcel.readString()
        recordNameZw = parcel.readString()
        recordName = parcel.readString()
        isCd = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userId)
        parcel.writeString(objType)
        parcel.writeString(recordNameZw)
        parcel.writeString(recordName)
        parcel.writeValue(isCd)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * createFromParcel always builds a plain DataBean, so a subclass parceled through this CREATOR
     * comes back without its extra type or fields.
     */
    companion object CREATOR : Parcelable.Creator<DataBean> {
        override fun createFromParcel(parcel: Parcel): DataBean {
            return DataBean(parcel)
        }

        override fun newArray(size: Int): Array<DataBean?> {
            return arrayOfNulls(size)
        }
    }
}
