/*
 * Stores RecentlyPlayBean objects in an ObjectBox database by turning each object's getters into a
 * series of native collect calls on one cursor. Each put reads the entity's values, swaps the
 * property id of any null value for 0, sends the values in fixed batches, and ends with a call
 * that returns the object's stored id. The static property ids and the id getter all come from
 * RecentlyPlayBean_, so both files must describe the same property ids. The nested Factory is how
 * the store gets a new cursor for a transaction.
 */
package com.valravex.music.bean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

@SuppressWarnings("unused")
public final class RecentlyPlayBeanCursor extends Cursor<RecentlyPlayBean> {
    /**
     * Shared with RecentlyPlayBean_.getIdGetter(), so the cursor's getId and the entity info read
     * the id the same way, through the bean's getId().
     */
    private final static RecentlyPlayBean_.RecentlyPlayBeanIdGetter ID_GETTER = RecentlyPlayBean_.__ID_GETTER;
    /**
     * Each constant holds the model id of a property, which is the third argument of the matching
     * Property in RecentlyPlayBean_, not its ordinal: img has ordinal 4 but id 3, so __ID_img is
     * 3. These ids tell the native side which column each value in a collect call belongs to.
     */
    private final static int __ID_currentType = RecentlyPlayBean_.currentType.id;
    private final static int __ID_type = RecentlyPlayBean_.type.id;
    private final static int __ID_musicId = RecentlyPlayBean_.musicId.id;
    private final static int __ID_img = RecentlyPlayBean_.img.id;
    private final static int __ID_name = RecentlyPlayBean_.name.id;
    private final static int __ID_nameZw = RecentlyPlayBean_.nameZw.id;
    private final static int __ID_nameEn = RecentlyPlayBean_.nameEn.id;
    private final static int __ID_singerName = RecentlyPlayBean_.singerName.id;
    private final static int __ID_singerNameZw = RecentlyPlayBean_.singerNameZw.id;
    private final static int __ID_singerHeadImg = RecentlyPlayBean_.singerHeadImg.id;
    private final static int __ID_album = RecentlyPlayBean_.album.id;
    private final static int __ID_albumZw = RecentlyPlayBean_.albumZw.id;
    private final static int __ID_albumName = RecentlyPlayBean_.albumName.id;
    private final static int __ID_albumNameZw = RecentlyPlayBean_.albumNameZw.id;
    private final static int __ID_publishTime = RecentlyPlayBean_.publishTime.id;
    private final static int __ID_musicNum = RecentlyPlayBean_.musicNum.id;
    private final static int __ID_des = RecentlyPlayBean_.des.id;
    private final static int __ID_desZw = RecentlyPlayBean_.desZw.id;
    private final static int __ID_music = RecentlyPlayBean_.music.id;
    private final static int __ID_musicLocalUrl = RecentlyPlayBean_.musicLocalUrl.id;
    private final static int __ID_localUrl = RecentlyPlayBean_.localUrl.id;
    private final static int __ID_lrc = RecentlyPlayBean_.lrc.id;
    private final static int __ID_lrcLocalUrl = RecentlyPlayBean_.lrcLocalUrl.id;
    private final static int __ID_lrcZw = RecentlyPlayBean_.lrcZw.id;
    private final static int __ID_lrcZWLocalUrl = RecentlyPlayBean_.lrcZWLocalUrl.id;
    private final static int __ID_createTime = RecentlyPlayBean_.createTime.id;
    private final static int __ID_singerId = RecentlyPlayBean_.singerId.id;
    private final static int __ID_commentNum = RecentlyPlayBean_.commentNum.id;
    private final static int __ID_collectCount = RecentlyPlayBean_.collectCount.id;
    private final static int __ID_likeCount = RecentlyPlayBean_.likeCount.id;
    private final static int __ID_sheet = RecentlyPlayBean_.sheet.id;
    private final static int __ID_priceType = RecentlyPlayBean_.priceType.id;
    private final static int __ID_file = RecentlyPlayBean_.file.id;
    private final static int __ID_time = RecentlyPlayBean_.time.id;
    private final static int __ID_playNum = RecentlyPlayBean_.playNum.id;
    private final static int __ID_recentlyTime = RecentlyPlayBean_.recentlyTime.id;


    /**
     * The transaction and the native cursor handle come from Factory.createCursor; passing
     * __INSTANCE tells the base Cursor which entity and property set it serves.
     */
    public RecentlyPlayBeanCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, RecentlyPlayBean_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(RecentlyPlayBean entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its database table and also fills in its assigned ID.
     */
    @SuppressWarnings("unchecked")
    @Override
    public final long put(RecentlyPlayBean entity) {
        // A null getter result sets its id variable to 0, and a slot with id 0 is skipped, so the
        // property is stored as absent rather than as an empty string; e.g. currentType null gives
        // __id19 = 0.
        String currentType = entity.getCurrentType();
        int __id19 = currentType != null ? __ID_currentType : 0;
        String type = entity.getType();
        int __id22 = type != null ? __ID_type : 0;
        String img = entity.getImg();
        int __id3 = img != null ? __ID_img : 0;
        String name = entity.getName();
        int __id4 = name != null ? __ID_name : 0;

        // The first batch carries PUT_FLAG_FIRST to start a new object on this cursor, and the
        // later calls pass flag 0 to add to that same object. The batches must therefore run in
        // this order, with no other put on the cursor in between. The key argument stays 0 until
        // the last call.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                __id19, currentType, __id22, type, __id3, img, __id4, name);

        String nameZw = entity.getNameZw();
        int __id5 = nameZw != null ? __ID_nameZw : 0;
        String nameEn = entity.getNameEn();
        int __id38 = nameEn != null ? __ID_nameEn : 0;
        String singerName = entity.getSingerName();
        int __id6 = singerName != null ? __ID_singerName : 0;
        String singerNameZw = entity.getSingerNameZw();
        int __id7 = singerNameZw != null ? __ID_singerNameZw : 0;

        // Strings go four per call. Which property lands in which slot only needs its matching id,
        // so the groups follow no schema order.
        collect400000(cursor, 0, 0,
                __id5, nameZw, __id38, nameEn, __id6, singerName, __id7, singerNameZw);

        String singerHeadImg = entity.getSingerHeadImg();
        int __id25 = singerHeadImg != null ? __ID_singerHeadImg : 0;
        String album = entity.getAlbum();
        int __id8 = album != null ? __ID_album : 0;
        String albumZw = entity.getAlbumZw();
        int __id21 = albumZw != null ? __ID_albumZw : 0;
        String albumName = entity.getAlbumName();
        int __id9 = albumName != null ? __ID_albumName : 0;

        collect400000(cursor, 0, 0,
                __id25, singerHeadImg, __id8, album, __id21, albumZw, __id9, albumName);

        String albumNameZw = entity.getAlbumNameZw();
        int __id10 = albumNameZw != null ? __ID_albumNameZw : 0;
        String publishTime = entity.getPublishTime();
        int __id26 = publishTime != null ? __ID_publishTime : 0;
        String des = entity.getDes();
        int __id12 = des != null ? __ID_des : 0;
        String desZw = entity.getDesZw();
        int __id13 = desZw != null ? __ID_desZw : 0;

        collect400000(cursor, 0, 0,
                __id10, albumNameZw, __id26, publishTime, __id12, des, __id13, desZw);

        String music = entity.getMusic();
        int __id27 = music != null ? __ID_music : 0;
        String musicLocalUrl = entity.getMusicLocalUrl();
        int __id28 = musicLocalUrl != null ? __ID_musicLocalUrl : 0;
        String localUrl = entity.getLocalUrl();
        int __id29 = localUrl != null ? __ID_localUrl : 0;
        String lrc = entity.getLrc();
        int __id30 = lrc != null ? __ID_lrc : 0;

        collect400000(cursor, 0, 0,
                __id27, music, __id28, musicLocalUrl, __id29, localUrl, __id30, lrc);

        String lrcLocalUrl = entity.getLrcLocalUrl();
        int __id31 = lrcLocalUrl != null ? __ID_lrcLocalUrl : 0;
        String lrcZw = entity.getLrcZw();
        int __id32 = lrcZw != null ? __ID_lrcZw : 0;
        String lrcZWLocalUrl = entity.getLrcZWLocalUrl();
        int __id33 = lrcZWLocalUrl != null ? __ID_lrcZWLocalUrl : 0;
        String createTime = entity.getCreateTime();
        int __id14 = createTime != null ? __ID_createTime : 0;

        collect400000(cursor, 0, 0,
                __id31, lrcLocalUrl, __id32, lrcZw, __id33, lrcZWLocalUrl, __id14, createTime);

        String singerId = entity.getSingerId();
        int __id23 = singerId != null ? __ID_singerId : 0;
        String file = entity.getFile();
        int __id16 = file != null ? __ID_file : 0;
        String playNum = entity.getPlayNum();
        int __id18 = playNum != null ? __ID_playNum : 0;
        // For the boxed numbers, the value passed is 0 whenever the id is 0. This keeps a null
        // Long or Integer from being unboxed, which would throw a NullPointerException. E.g.
        // musicId null gives __id20 = 0, the argument becomes 0, and the slot is ignored.
        Long musicId = entity.getMusicId();
        int __id20 = musicId != null ? __ID_musicId : 0;
        Long recentlyTime = entity.getRecentlyTime();
        int __id34 = recentlyTime != null ? __ID_recentlyTime : 0;
        Integer musicNum = entity.getMusicNum();
        int __id11 = musicNum != null ? __ID_musicNum : 0;
        Integer commentNum = entity.getCommentNum();
        int __id24 = commentNum != null ? __ID_commentNum : 0;
        Integer collectCount = entity.getCollectCount();
        int __id36 = collectCount != null ? __ID_collectCount : 0;

        // Slot layout: three strings (singerId, file, playNum), one unused byte-array slot, three
        // longs (musicId, time, recentlyTime), three ints (musicNum, commentNum, collectCount),
        // then unused float and double slots. time is a primitive long, so it is always written
        // with __ID_time, even when it is 0.
        collect313311(cursor, 0, 0,
                __id23, singerId, __id16, file, __id18, playNum, 0, null, __id20, __id20 != 0 ? musicId : 0,
                __ID_time, entity.getTime(),
                __id34, __id34 != 0 ? recentlyTime : 0, __id11, __id11 != 0 ? musicNum : 0,
                __id24, __id24 != 0 ? commentNum : 0, __id36, __id36 != 0 ? collectCount : 0,
                0, 0, 0, 0);

        Integer likeCount = entity.getLikeCount();
        int __id37 = likeCount != null ? __ID_likeCount : 0;
        Integer sheet = entity.getSheet();
        int __id35 = sheet != null ? __ID_sheet : 0;
        Integer priceType = entity.getPriceType();
        int __id15 = priceType != null ? __ID_priceType : 0;

        // The last call passes the entity's current id as the key and flag 2, which closes the
        // sequence opened by PUT_FLAG_FIRST. The three Integers are widened into long slots, and
        // the fourth long slot is unused. An id of 0 makes the store assign a new id; any other id
        // overwrites the object stored under it.
        long __assignedId = collect004000(cursor, entity.getId(), 2,
                __id37, __id37 != 0 ? likeCount : 0, __id35, __id35 != 0 ? sheet : 0, __id15, __id15 != 0 ? priceType : 0,
                0, 0);
        // Writing the assigned id back means a second put of the same instance updates that object
        // instead of inserting a copy.
        entity.setId(__assignedId);

        return __assignedId;
    }

    /**
     * Lets the store build a RecentlyPlayBeanCursor for each transaction; the single instance
     * lives in RecentlyPlayBean_.__CURSOR_FACTORY.
     */
    static final class Factory implements CursorFactory<RecentlyPlayBean> {
        @Override
        public Cursor<RecentlyPlayBean> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new RecentlyPlayBeanCursor(tx, cursor, boxStore);
        }
    }
}
