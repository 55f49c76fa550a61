/*
 * Maps a Music object onto ObjectBox's native cursor so that it can be stored. put reads each
 * property through the entity's getters and passes the values to the native side in several
 * batches through the inherited collect calls. The first batch opens the write, and the last one
 * completes it with the entity's key. The key the store returns is then written back into the
 * entity. Property ids are read once from the Music_ metadata into static fields, and Factory lets
 * the store build one of these cursors for a given transaction and native cursor handle.
 */
package com.valravex.music.bean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Each instance wraps one native cursor handle inside the transaction it was created with, so it
 * is used only within that transaction.
 */
public final class MusicCursor extends Cursor<Music> {
    /**
     * Accessor taken from the Music_ metadata; getId delegates to it to read the key field of an
     * entity.
     */
    private static final Music_.MusicIdGetter ID_GETTER = Music_.__ID_GETTER;

    /**
     * Property ids are cached from Music_ so that put can tell the native side which column each
     * value belongs to. Passing 0 in place of one of these ids marks that slot as absent.
     */
    private final static int __ID_type = Music_.type.id;
    private final static int __ID_name = Music_.name.id;
    private final static int __ID_nameZw = Music_.nameZw.id;
    private final static int __ID_nameEn = Music_.nameEn.id;
    private final static int __ID_singerName = Music_.singerName.id;
    private final static int __ID_singerNameZw = Music_.singerNameZw.id;
    private final static int __ID_musicName = Music_.musicName.id;
    private final static int __ID_musicNameZw = Music_.musicNameZw.id;
    private final static int __ID_album = Music_.album.id;
    private final static int __ID_albumZw = Music_.albumZw.id;
    private final static int __ID_singerId = Music_.singerId.id;
    private final static int __ID_albumId = Music_.albumId.id;
    private final static int __ID_togetherSingerName = Music_.togetherSingerName.id;
    private final static int __ID_togetherSingerNameZw = Music_.togetherSingerNameZw.id;
    private final static int __ID_trackNumber = Music_.trackNumber.id;
    private final static int __ID_time = Music_.time.id;
    private final static int __ID_isLove = Music_.isLove.id;
    private final static int __ID_isOnline = Music_.isOnline.id;
    private final static int __ID_music = Music_.music.id;
    private final static int __ID_musicHd = Music_.musicHd.id;
    private final static int __ID_musicMaster = Music_.musicMaster.id;
    private final static int __ID_toneQuality = Music_.toneQuality.id;
    private final static int __ID_musicLocalUrl = Music_.musicLocalUrl.id;
    private final static int __ID_localUrl = Music_.localUrl.id;
    private final static int __ID_lrc = Music_.lrc.id;
    private final static int __ID_lrcLocalUrl = Music_.lrcLocalUrl.id;
    private final static int __ID_lrcZw = Music_.lrcZw.id;
    private final static int __ID_lrcZWLocalUrl = Music_.lrcZWLocalUrl.id;
    private final static int __ID_priceType = Music_.priceType.id;
    private final static int __ID_mv = Music_.mv.id;
    private final static int __ID_mvFile = Music_.mvFile.id;
    private final static int __ID_musicImg = Music_.musicImg.id;
    private final static int __ID_coverBig = Music_.coverBig.id;
    private final static int __ID_coverSmall = Music_.coverSmall.id;
    private final static int __ID_fileName = Music_.fileName.id;
    private final static int __ID_fileSize = Music_.fileSize.id;
    private final static int __ID_year = Music_.year.id;
    private final static int __ID_videoUrl = Music_.videoUrl.id;
    private final static int __ID_date = Music_.date.id;
    private final static int __ID_delStatus = Music_.delStatus.id;
    private final static int __ID_img = Music_.img.id;
    private final static int __ID_bjimg = Music_.bjimg.id;
    private final static int __ID_bgimg = Music_.bgimg.id;
    private final static int __ID_countNum = Music_.countNum.id;
    private final static int __ID_playNum = Music_.playNum.id;
    private final static int __ID_mvId = Music_.mvId.id;
    private final static int __ID_musicNum = Music_.musicNum.id;
    private final static int __ID_songNum = Music_.songNum.id;
    private final static int __ID_buyNum = Music_.buyNum.id;
    private final static int __ID_singerImg = Music_.singerImg.id;
    private final static int __ID_singerHeadImg = Music_.singerHeadImg.id;
    private final static int __ID_des = Music_.des.id;
    private final static int __ID_desZw = Music_.desZw.id;
    private final static int __ID_commentNum = Music_.commentNum.id;
    private final static int __ID_collectCount = Music_.collectCount.id;
    private final static int __ID_likeCount = Music_.likeCount.id;
    private final static int __ID_recordType = Music_.recordType.id;
    private final static int __ID_price = Music_.price.id;
    private final static int __ID_albumPrice = Music_.albumPrice.id;
    private final static int __ID_collect = Music_.collect.id;
    private final static int __ID_sheet = Music_.sheet.id;
    private final static int __ID_isLiked = Music_.isLiked.id;
    private final static int __ID_play = Music_.play.id;
    private final static int __ID_ad = Music_.ad.id;
    private final static int __ID_isInFavoriteSheet = Music_.isInFavoriteSheet.id;
    private final static int __ID_adVideo = Music_.adVideo.id;
    private final static int __ID_file = Music_.file.id;
    private final static int __ID_createTime = Music_.createTime.id;
    private final static int __ID_intro = Music_.intro.id;
    private final static int __ID_introZw = Music_.introZw.id;
    private final static int __ID_albumName = Music_.albumName.id;
    private final static int __ID_albumNameZw = Music_.albumNameZw.id;
    private final static int __ID_publishTime = Music_.publishTime.id;
    private final static int __ID_musicId = Music_.musicId.id;
    private final static int __ID_follow = Music_.follow.id;

    /**
     * The store supplies tx and the native cursor handle, normally through Factory below.
     * Music_.__INSTANCE gives the base class the entity metadata for Music.
     */
    public MusicCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, Music_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(Music entity) {
        // Reads the key without writing anything. A Music that has not been put yet reports
        // whatever id it currently holds.
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public final long put(Music entity) {
        // Each block of four gathers string properties for one collect400000 call. A null string
        // is paired with property id 0, so the native side skips that slot and the property is
        // left unwritten rather than stored as text.
        String type = entity.getType();
        int __id1 = type != null ? __ID_type : 0;
        String name = entity.getName();
        int __id2 = name != null ? __ID_name : 0;
        String nameZw = entity.getNameZw();
        int __id3 = nameZw != null ? __ID_nameZw : 0;
        String nameEn = entity.getNameEn();
        int __id4 = nameEn != null ? __ID_nameEn : 0;
        // Flag 1 marks the first batch of this put, and the key argument stays 0 because the key
        // is only given with the completing call. For example, if nameZw is null, __id3 is 0, and
        // only type, name and nameEn are actually written by this call.
        collect400000(cursor, 0, 1, __id1, type, __id2, name, __id3, nameZw, __id4, nameEn);

        String singerName = entity.getSingerName();
        int __id5 = singerName != null ? __ID_singerName : 0;
        String singerNameZw = entity.getSingerNameZw();
        int __id6 = singerNameZw != null ? __ID_singerNameZw : 0;
        String musicName = entity.getMusicName();
        int __id7 = musicName != null ? __ID_musicName : 0;
        String musicNameZw = entity.getMusicNameZw();
        int __id8 = musicNameZw != null ? __ID_musicNameZw : 0;
        // Middle batches pass flag 0 and key 0. They only add properties to the write opened
        // above, so they must stay between the first call and the completing call.
        collect400000(cursor, 0, 0, __id5, singerName, __id6, singerNameZw, __id7, musicName, __id8, musicNameZw);

        String album = entity.getAlbum();
        int __id9 = album != null ? __ID_album : 0;
        String albumZw = entity.getAlbumZw();
        int __id10 = albumZw != null ? __ID_albumZw : 0;
        String singerId = entity.getSingerId();
        int __id11 = singerId != null ? __ID_singerId : 0;
        String albumId = entity.getAlbumId();
        int __id12 = albumId != null ? __ID_albumId : 0;
        collect400000(cursor, 0, 0, __id9, album, __id10, albumZw, __id11, singerId, __id12, albumId);

        String togetherSingerName = entity.getTogetherSingerName();
        int __id13 = togetherSingerName != null ? __ID_togetherSingerName : 0;
        String togetherSingerNameZw = entity.getTogetherSingerNameZw();
        int __id14 = togetherSingerNameZw != null ? __ID_togetherSingerNameZw : 0;
        String music = entity.getMusic();
        int __id15 = music != null ? __ID_music : 0;
        String musicHd = entity.getMusicHd();
        int __id16 = musicHd != null ? __ID_musicHd : 0;
        collect400000(cursor, 0, 0, __id13, togetherSingerName, __id14, togetherSingerNameZw, __id15, music, __id16, musicHd);

        String musicMaster = entity.getMusicMaster();
        int __id17 = musicMaster != null ? __ID_musicMaster : 0;
        String toneQuality = entity.getToneQuality();
        int __id18 = toneQuality != null ? __ID_toneQuality : 0;
        String musicLocalUrl = entity.getMusicLocalUrl();
        int __id19 = musicLocalUrl != null ? __ID_musicLocalUrl : 0;
        String localUrl = entity.getLocalUrl();
        int __id20 = localUrl != null ? __ID_localUrl : 0;
        collect400000(cursor, 0, 0, __id17, musicMaster, __id18, toneQuality, __id19, musicLocalUrl, __id20, localUrl);

        String lrc = entity.getLrc();
        int __id21 = lrc != null ? __ID_lrc : 0;
        String lrcLocalUrl = entity.getLrcLocalUrl();
        int __id22 = lrcLocalUrl != null ? __ID_lrcLocalUrl : 0;
        String lrcZw = entity.getLrcZw();
        int __id23 = lrcZw != null ? __ID_lrcZw : 0;
        String lrcZWLocalUrl = entity.getLrcZWLocalUrl();
        int __id24 = lrcZWLocalUrl != null ? __ID_lrcZWLocalUrl : 0;
        collect400000(cursor, 0, 0, __id21, lrc, __id22, lrcLocalUrl, __id23, lrcZw, __id24, lrcZWLocalUrl);

        // The grouping into fours is arbitrary. Any string property can sit in any slot as long as
        // its id travels with its value.
        String mvFile = entity.getMvFile();
        int __id25 = mvFile != null ? __ID_mvFile : 0;
        String musicImg = entity.getMusicImg();
        int __id26 = musicImg != null ? __ID_musicImg : 0;
        String coverBig = entity.getCoverBig();
        int __id27 = coverBig != null ? __ID_coverBig : 0;
        String coverSmall = entity.getCoverSmall();
        int __id28 = coverSmall != null ? __ID_coverSmall : 0;
        collect400000(cursor, 0, 0, __id25, mvFile, __id26, musicImg, __id27, coverBig, __id28, coverSmall);

        String fileName = entity.getFileName();
        int __id29 = fileName != null ? __ID_fileName : 0;
        String year = entity.getYear();
        int __id30 = year != null ? __ID_year : 0;
        String videoUrl = entity.getVideoUrl();
        int __id31 = videoUrl != null ? __ID_videoUrl : 0;
        String img = entity.getImg();
        int __id32 = img != null ? __ID_img : 0;
        collect400000(cursor, 0, 0, __id29, fileName, __id30, year, __id31, videoUrl, __id32, img);

        String bjimg = entity.getBjimg();
        int __id33 = bjimg != null ? __ID_bjimg : 0;
        String bgimg = entity.getBgimg();
        int __id34 = bgimg != null ? __ID_bgimg : 0;
        String countNum = entity.getCountNum();
        int __id35 = countNum != null ? __ID_countNum : 0;
        String playNum = entity.getPlayNum();
        int __id36 = playNum != null ? __ID_playNum : 0;
        collect400000(cursor, 0, 0, __id33, bjimg, __id34, bgimg, __id35, countNum, __id36, playNum);

        String mvId = entity.getMvId();
        int __id37 = mvId != null ? __ID_mvId : 0;
        String singerImg = entity.getSingerImg();
        int __id38 = singerImg != null ? __ID_singerImg : 0;
        String singerHeadImg = entity.getSingerHeadImg();
        int __id39 = singerHeadImg != null ? __ID_singerHeadImg : 0;
        String des = entity.getDes();
        int __id40 = des != null ? __ID_des : 0;
        collect400000(cursor, 0, 0, __id37, mvId, __id38, singerImg, __id39, singerHeadImg, __id40, des);

        String desZw = entity.getDesZw();
        int __id41 = desZw != null ? __ID_desZw : 0;
        String adVideo = entity.getAdVideo();
        int __id42 = adVideo != null ? __ID_adVideo : 0;
        String file = entity.getFile();
        int __id43 = file != null ? __ID_file : 0;
        String createTime = entity.getCreateTime();
        int __id44 = createTime != null ? __ID_createTime : 0;
        collect400000(cursor, 0, 0, __id41, desZw, __id42, adVideo, __id43, file, __id44, createTime);

        String intro = entity.getIntro();
        int __id45 = intro != null ? __ID_intro : 0;
        String introZw = entity.getIntroZw();
        int __id46 = introZw != null ? __ID_introZw : 0;
        String albumName = entity.getAlbumName();
        int __id47 = albumName != null ? __ID_albumName : 0;
        String albumNameZw = entity.getAlbumNameZw();
        int __id48 = albumNameZw != null ? __ID_albumNameZw : 0;
        collect400000(cursor, 0, 0, __id45, intro, __id46, introZw, __id47, albumName, __id48, albumNameZw);

        // From here on, values go through collect313311. Its argument groups take three string
        // slots, one byte-array slot, three long slots, three int slots, one float slot and one
        // double slot, in that order.
        String publishTime = entity.getPublishTime();
        int __id49 = publishTime != null ? __ID_publishTime : 0;
        String musicId = entity.getMusicId();
        int __id50 = musicId != null ? __ID_musicId : 0;
        Integer priceType = entity.getPriceType();
        // The ids for the nullable Integer and Double values are computed first. This lets the
        // value arguments below be unboxed only when the id is non-zero.
        int __id51 = priceType != null ? __ID_priceType : 0;
        Double price = entity.getPrice();
        int __id52 = price != null ? __ID_price : 0;
        // Two string slots are used, and the remaining string slot and the byte-array slot are
        // padded with id 0 and null. time, fileSize, date, trackNumber and mv are passed with
        // their ids and no null check, so they are written on every put. The float slot is unused.
        collect313311(cursor, 0, 0,
                __id49, publishTime, __id50, musicId, 0, null, 0, null,
                __ID_time, entity.getTime(), __ID_fileSize, entity.getFileSize(), __ID_date, entity.getDate(), __ID_trackNumber, entity.getTrackNumber(),
                __id51, __id51 != 0 ? priceType : 0, __ID_mv, entity.getMv(), 0, 0, __id52, __id52 != 0 ? price : 0);

        Integer musicNum = entity.getMusicNum();
        int __id53 = musicNum != null ? __ID_musicNum : 0;
        Integer songNum = entity.getSongNum();
        int __id54 = songNum != null ? __ID_songNum : 0;
        Integer buyNum = entity.getBuyNum();
        int __id55 = buyNum != null ? __ID_buyNum : 0;
        Integer commentNum = entity.getCommentNum();
        int __id56 = commentNum != null ? __ID_commentNum : 0;
        Integer collectCount = entity.getCollectCount();
        int __id57 = collectCount != null ? __ID_collectCount : 0;
        Double albumPrice = entity.getAlbumPrice();
        int __id58 = albumPrice != null ? __ID_albumPrice : 0;
        // This batch carries no strings. delStatus is written unconditionally, while the five
        // nullable Integer counts and albumPrice each go through the same null guard as above.
        collect313311(cursor, 0, 0,
                0, null, 0, null, 0, null, 0, null,
                __ID_delStatus, entity.getDelStatus(), __id53, __id53 != 0 ? musicNum : 0, __id54, __id54 != 0 ? songNum : 0, __id55, __id55 != 0 ? buyNum : 0,
                __id56, __id56 != 0 ? commentNum : 0, __id57, __id57 != 0 ? collectCount : 0, 0, 0, __id58, __id58 != 0 ? albumPrice : 0);

        Integer likeCount = entity.getLikeCount();
        int __id59 = likeCount != null ? __ID_likeCount : 0;
        Integer recordType = entity.getRecordType();
        int __id60 = recordType != null ? __ID_recordType : 0;
        Integer collect = entity.getCollect();
        int __id61 = collect != null ? __ID_collect : 0;
        Integer sheet = entity.getSheet();
        int __id62 = sheet != null ? __ID_sheet : 0;
        // isLiked returns an Integer rather than a boolean here, so it takes the null-guarded path
        // like the counts and is not encoded as 1 or 0.
        Integer isLiked = entity.isLiked();
        int __id63 = isLiked != null ? __ID_isLiked : 0;
        Integer play = entity.getPlay();
        int __id64 = play != null ? __ID_play : 0;
        // Six nullable Integers fill the three long and three int slots, and the float and double
        // slots are padded with id 0. A value whose id is 0 is never written, so a null count
        // stays unset instead of becoming 0.
        collect313311(cursor, 0, 0,
                0, null, 0, null, 0, null, 0, null,
                __id59, __id59 != 0 ? likeCount : 0, __id60, __id60 != 0 ? recordType : 0, __id61, __id61 != 0 ? collect : 0,
                __id62, __id62 != 0 ? sheet : 0, __id63, __id63 != 0 ? isLiked : 0, __id64, __id64 != 0 ? play : 0, 0, 0, 0, 0);

        // ad, isInFavoriteSheet and follow are nullable Integers and use the null guard. isLove
        // and isOnline in the call below are booleans, stored as 1 or 0 and written on every put.
        Integer ad = entity.getAd();
        int __id65 = ad != null ? __ID_ad : 0;
        Integer isInFavoriteSheet = entity.isInFavoriteSheet();
        int __id66 = isInFavoriteSheet != null ? __ID_isInFavoriteSheet : 0;
        Integer follow = entity.getFollow();
        int __id67 = follow != null ? __ID_follow : 0;
        // This is the completing batch. Flag 2 ends the put, and entity.getId() is the key. In
        // ObjectBox, key 0 means a new object that is given a fresh id; any other key overwrites
        // the object stored under it. The call returns the key that was actually used, which must
        // be captured here.
        long __assignedId = collect313311(cursor, entity.getId(), 2,
                0, null, 0, null, 0, null, 0, null,
                __id65, __id65 != 0 ? ad : 0, __id66, __id66 != 0 ? isInFavoriteSheet : 0, __id67, __id67 != 0 ? follow : 0,
                __ID_isLove, entity.isLove() ? 1 : 0, __ID_isOnline, entity.isOnline() ? 1 : 0, 0, 0, 0, 0, 0, 0);
        // Storing the assigned key back on the entity means a later put of the same object updates
        // its row instead of inserting another copy.
        entity.setId(__assignedId);
        return __assignedId;
    }

    /**
     * Lets the store create a cursor for Music whenever it opens a cursor in a transaction,
     * without knowing the concrete class.
     */
    static final class Factory implements CursorFactory<Music> {
        @Override
        public Cursor<Music> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            // A new MusicCursor is created on every call. It is bound to the given transaction and
            // native handle and shares no state with other cursors except the static property ids.
            return new MusicCursor(tx, cursor, boxStore);
        }
    }
}
