/*
 * Holds one track's catalog data (names, traditional-script variants, chorus singers, lyric and
 * media addresses, prices and counters) as mutable properties, and carries it between Android
 * components through Parcelable. The secondary constructor and writeToParcel form a pair that must
 * read and write the same fields in the same order with matching primitive types. CREATOR calls
 * that constructor when the system rebuilds an instance. Only the properties from type through
 * follow cross a Parcel; the rest come back at their defaults. musicUrl picks a playback address
 * on each read from a per-track quality setting kept by SPUtils.
 */
package com.valravex.music.bean

import android.os.Parcel
import android.os.Parcelable
import com.valravex.music.player.SPUtils

/**
 * The no-argument primary constructor leaves every property at its declared default; the Parcel
 * constructor delegates to it before overwriting fields.
 */
class Music() : DataBean(), Parcelable {

    /**
     * Rebuilds an instance by reading values in exactly the sequence writeToParcel wrote them.
     * Adding, removing or reordering a field on one side without the other shifts every later read
     * and yields wrong values or a failed cast.
     */
    constructor(parcel: Parcel) : this() {
        type = parcel.readString()
        id = parcel.readLong()
        name = parcel.readString()
        nameZw = parcel.readString()
        singerName = parcel.readString()
        musicName = parcel.readString()
        singerNameZw = parcel.readString()
        album = parcel.readString()
        singerId = parcel.readString()
        albumId = parcel.readString()
        // createIntArray returns null when a null array was written, so a null list survives the
        // round trip; otherwise the ints are copied into a new mutable list.
        togetherSingerIds = parcel.createIntArray()?.toMutableList()
        togetherUserIds = parcel.createIntArray()?.toMutableList()
        togetherSingerNames = parcel.createStringArrayList()
        togetherSingerNameZws = parcel.createStringArrayList()
        togetherSingerImgs = parcel.createStringArrayList()
        togetherSingerName = parcel.readString()
        togetherSingerNameZw = parcel.readString()
        trackNumber = parcel.readInt()
        time = parcel.readLong()
        // Booleans travel as one byte each, 1 for true and 0 for false; any non-zero byte reads as
        // true.
        isLove = parcel.readByte() != 0.toByte()
        isOnline = parcel.readByte() != 0.toByte()
        music = parcel.readString()
        musicLocalUrl = parcel.readString()
        lrc = parcel.readString()
        lrcLocalUrl = parcel.readString()
        lrcZw = parcel.readString()
        lrcZWLocalUrl = parcel.readString()
        // Nullable numbers use readValue so a written null comes back as null; the safe cast also
        // turns a value of another type into null instead of throwing.
        priceType = parcel.readValue(Int::class.java.classLoader) as? Int
        mv = parcel.readInt()
        mvFile = parcel.readString()
        musicImg = parcel.readString()
        coverBig = parcel.readString()
        coverSmall = parcel.readString()
        fileName = parcel.readString()
        fileSize = parcel.readLong()
        year = parcel.readString()
        date = parcel.readLong()
        quality = parcel.readInt()
        testImg = parcel.readValue(Int::class.java.classLoader) as? Int
        hq = parcel.readByte() != 0.toByte()
        sq = parcel.readByte() != 0.toByte()
        high = parcel.readByte() != 0.toByte()
        musicHd = parcel.readString()
        musicMaster = parcel.readString()
        img = parcel.readString()
        playNum = parcel.readString()
        mvId = parcel.readString()
        musicNum = parcel.readValue(Int::class.java.classLoader) as? Int
        songNum = parcel.readValue(Int::class.java.classLoader) as? Int
        buyNum = parcel.readValue(Int::class.java.classLoader) as? Int
        singerImg = parcel.readString()
        singerHeadImg = parcel.readString()
        des = parcel.readString()
        desZw = parcel.readString()
        commentNum = parcel.readValue(Int::class.java.classLoader) as? Int
        recordType = parcel.readValue(Int::class.java.classLoader) as? Int
        price = parcel.readValue(Double::class.java.classLoader) as? Double
        albumPrice = parcel.readValue(Double::class.java.classLoader) as? Double
        collect = parcel.readValue(Int::class.java.classLoader) as? Int
        sheet = parcel.readValue(Int::class.java.classLoader) as? Int
        play = parcel.readValue(Int::class.java.classLoader) as? Int
        ad = parcel.readValue(Int::class.java.classLoader) as? Int
        adVideo = parcel.readString()
        file = parcel.readString()
        createTime = parcel.readString()
        intro = parcel.readString()
        introZw = parcel.readString()
        albumName = parcel.readString()
        albumNameZw = parcel.readString()
        publishTime = parcel.readString()
        follow = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    var type: String? = null

    /**
     * Also forms the key of the quality setting read by musicUrl.
     */
    var id: Long = 0


    /**
     * Defaults to true, so a freshly built instance counts as online until set otherwise.
     */
    var isOnline: Boolean = true // 该歌曲是否为线上歌曲（即为从网络获取的歌曲）

    var name: String? = null //  歌曲名称

    var nameZw: String? = null // 歌曲繁体名称

    var singerName: String? = null //歌手名称

    var musicName: String? = null //歌名

    var singerNameZw: String? = null // 歌手繁体名称

    var album: String? = null // 歌手所属专辑

    var albumId: String? = null // 专辑ID

    var singerId: String? = null // 演唱者ID

    var togetherSingerIds: MutableList<Int>? = null // 合唱歌手的ID

    var togetherUserIds: MutableList<Int>? = null // 合唱用户的ID

    var togetherSingerNames: MutableList<String>? = null // 合唱歌手名称

    var togetherSingerNameZws: MutableList<String>? = null // 合唱歌手名称繁体

    var togetherSingerImgs: MutableList<String>? = null //合唱歌手的图片

    var togetherSingerName: String? = null //合唱歌手名称

    var togetherSingerNameZw: String? = null // 合唱歌手译名

    var trackNumber: Int = 0 // 歌曲顺序

    var time: Long = 0L // 歌曲时长

    var isLove: Boolean = false // 是否被收藏为喜爱歌曲

    var music: String? = null // 歌曲地址

    // 按本地保存的音质设置选择播放地址，无对应资源时回退到普通音质
    val musicUrl: String?
        get() {
            // The setting is stored per track, e.g. id 42 reads key musicsound42; it is read on
            // every access, not cached.
            val musicsoundtemp = SPUtils.getString("musicsound" + id)
            // An empty value or "0" goes straight to music. "1" selects musicHd and "2" selects
            // musicMaster; any other value, like "3", also ends at music.
            if (musicsoundtemp.isNotEmpty() && musicsoundtemp != "0") {
                if (musicsoundtemp == "1") {
                    if (!musicHd.isNullOrEmpty()) {
                        return musicHd
                    }
                } else if (musicsoundtemp == "2") {
                    if (!musicMaster.isNullOrEmpty()) {
                        return musicMaster
                    }
                }
            }
            // Reached when no higher tier was chosen or the chosen tier's address is null or
            // empty, e.g. setting "2" with musicMaster empty returns music.
            return music
        }

    var musicLocalUrl: String? = null // 歌曲本地下载地址

    var lrc: String? = null // 歌曲同步歌词地址

    var lrcLocalUrl: String? = null // 歌词文件地址

    var lrcZw: String? = null // 歌曲同步译词地址

    var lrcZWLocalUrl: String? = null // 译词文件地址

    var priceType: Int? = null

    var mv: Int = 0 // 是否有MV

    var mvFile: String? = null // mv地址

    var musicImg: String? = null // 歌曲图片/专辑图片

    var coverBig: String? = null

    var coverSmall: String? = null

    var fileName: String? = null

    var fileSize: Long = 0

    var year: String? = null

    var date: Long = 0

    /**
     * Defaults to 128000 when the source supplies no value.
     */
    var quality: Int = 128000 // 音乐品质

    var testImg: Int? = null // 占位图

    var hq: Boolean = false // 是否有无损

    var sq: Boolean = false

    var high: Boolean = false // 是否有高品

    var musicHd: String? = null // 无损音乐资源/高品

    var musicMaster: String? = null // 母带音乐资源

    var img: String? = null // 视频封面地址

    /**
     * Has a non-null "0" default, unlike the other strings here; it is still parceled, so a null
     * set later stays null after a round trip.
     */
    var playNum: String? = "0" // 播放次数

    var mvId: String? = null // mvID

    var musicNum: Int? = null // 单曲数量

    var songNum: Int? = null // 歌手单曲数量

    var buyNum: Int? = null // 购买数量

    var singerImg: String? = null

    var singerHeadImg: String? = null // 歌手头像

    var des: String? = null

    var desZw: String? = null

    var commentNum: Int? = null

    var recordType: Int? = null

    var price: Double? = null

    var albumPrice: Double? = null

    var collect: Int? = null

    var sheet: Int? = null

    var play: Int? = null

    var ad: Int? = null // 是否为广告

    var adVideo: String? = null // 视频地址

    var file: String? = null // 文件地址

    var createTime: String? = null

    var intro: String? = null
    var introZw: String? = null

    var albumName: String? = null
    var albumNameZw: String? = null

    var publishTime: String? = null

    var follow: Int? = null

    /**
     * From here to the end of the class, properties are not written by writeToParcel, so an
     * instance rebuilt from a Parcel holds their defaults (null or 0).
     */
    var countNum: String? = null

    var delStatus: Long = 0

    var musicId: String? = null

    var radioId: String? = null
    var programmeId: String? = null
    var recordId: String? = null
    var nameEn: String? = null

    var likeCount: Int? = null // 点赞数量
    var collectCount: Int? = null // 收藏数量
    var isLiked: Int? = null // 当前用户是否已点赞
    var isInFavoriteSheet: Int? = null // 是否在偏爱歌单中

    var toneQuality: String? = null

    var bgimg: String? = null

    /**
     * Nested Music lists are not parceled either; a copy rebuilt from a Parcel has null here.
     */
    var recommendList: MutableList<Music>? = null // 推荐歌曲数组

    var musicList: MutableList<Music>? = null

    var detailsList: MutableList<Music>? = null //情境介绍列表数组

    var bjimg: String? = null
    var musicNameZw: String? = null
    var albumZw: String? = null
    var localUrl: String? = null
    var videoUrl: String? = null


    /**
     * Writes the parceled fields in the order the Parcel constructor reads them; flags are not
     * consulted.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeString(nameZw)
        parcel.writeString(singerName)
        parcel.writeString(musicName)
        parcel.writeString(singerNameZw)
        parcel.writeString(album)
        parcel.writeString(singerId)
        parcel.writeString(albumId)
        // A null list writes a null array marker, so the reader gets null back; otherwise
        // filterNotNull and toIntArray produce a fresh primitive array.
        parcel.writeIntArray(togetherSingerIds?.filterNotNull()?.toIntArray())
        parcel.writeIntArray(togetherUserIds?.filterNotNull()?.toIntArray())
        parcel.writeStringList(togetherSingerNames)
        parcel.writeStringList(togetherSingerNameZws)
        parcel.writeStringList(togetherSingerImgs)
        parcel.writeString(togetherSingerName)
        parcel.writeString(togetherSingerNameZw)
        parcel.writeInt(trackNumber)
        parcel.writeLong(time)
        // Encodes the Boolean as 1 or 0 to match readByte in the constructor.
        parcel.writeByte(if (isLove) 1.toByte() else 0.toByte())
        parcel.writeByte(if (isOnline) 1.toByte() else 0.toByte())
        parcel.writeString(music)
        parcel.writeString(musicLocalUrl)
        parcel.writeString(lrc)
        parcel.writeString(lrcLocalUrl)
        parcel.writeString(lrcZw)
        parcel.writeString(lrcZWLocalUrl)
        // writeValue tags the value with its type and accepts null, which is why the nullable Int
        // and Double fields use it while non-null primitives use writeInt or writeLong.
        parcel.writeValue(priceType)
        parcel.writeInt(mv)
        parcel.writeString(mvFile)
        parcel.writeString(musicImg)
        parcel.writeString(coverBig)
        parcel.writeString(coverSmall)
        parcel.writeString(fileName)
        parcel.writeLong(fileSize)
        parcel.writeString(year)
        parcel.writeLong(date)
        parcel.writeInt(quality)
        parcel.writeValue(testImg)
        parcel.writeByte(if (hq) 1.toByte() else 0.toByte())
        parcel.writeByte(if (sq) 1.toByte() else 0.toByte())
        parcel.writeByte(if (high) 1.toByte() else 0.toByte())
        parcel.writeString(musicHd)
        parcel.writeString(musicMaster)
        parcel.writeString(img)
        parcel.writeString(playNum)
        parcel.writeString(mvId)
        parcel.writeValue(musicNum)
        parcel.writeValue(songNum)
        parcel.writeValue(buyNum)
        parcel.writeString(singerImg)
        parcel.writeString(singerHeadImg)
        parcel.writeString(des)
        parcel.writeString(desZw)
        parcel.writeValue(commentNum)
        parcel.writeValue(recordType)
        parcel.writeValue(price)
        parcel.writeValue(albumPrice)
        parcel.writeValue(collect)
        parcel.writeValue(sheet)
        parcel.writeValue(play)
        parcel.writeValue(ad)
        parcel.writeString(adVideo)
        parcel.writeString(file)
        parcel.writeString(createTime)
        parcel.writeString(intro)
        parcel.writeString(introZw)
        parcel.writeString(albumName)
        parcel.writeString(albumNameZw)
        parcel.writeString(publishTime)
        // This is the final entry; a field added to the round trip must be appended at the
        // matching position in both this method and the constructor.
        parcel.writeValue(follow)
    }

    /**
     * Returns 0 because none of the written values are file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up a static field named CREATOR to rebuild Parcelable objects; naming the
     * companion CREATOR supplies it.
     */
    companion object CREATOR : Parcelable.Creator<Music> {
        override fun createFromParcel(parcel: Parcel): Music {
            return Music(parcel)
        }

        /**
         * Returns an array of the requested size filled with null, for the system to populate.
         */
        override fun newArray(size: Int): Array<Music?> {
            return arrayOfNulls(size)
        }
    }
}
