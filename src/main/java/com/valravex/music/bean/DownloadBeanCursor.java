/*
 * Writes DownloadBean entities into an ObjectBox store through the native cursor. put sends the
 * entity's properties in fixed-size batches, then stores the id the store used back on the entity.
 * Property ids are read once from the DownloadBean_ meta class when the class loads, and getId
 * reads the id through that meta class's getter. The nested Factory lets ObjectBox build this
 * cursor for a given transaction and native handle. The batches must run in order: the first
 * carries PUT_FLAG_FIRST, the last carries PUT_FLAG_COMPLETE, and only the last one returns the
 * id.
 */
package com.valravex.music.bean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * ObjectBox Cursor class for "DownloadBean".
 */
public final class DownloadBeanCursor extends Cursor<DownloadBean> {
    /**
     * Shared id getter from the meta class; getId delegates to it.
     */
    private final static DownloadBean_.DownloadBeanIdGetter ID_GETTER = DownloadBean_.__ID_GETTER;

    /**
     * Numeric property ids cached in statics. put passes each one next to its value so the native
     * side knows which column the value fills.
     */
    private final static int __ID_time = DownloadBean_.time.id;
    private final static int __ID_date = DownloadBean_.date.id;
    private final static int __ID_priceType = DownloadBean_.priceType.id;
    private final static int __ID_mv = DownloadBean_.mv.id;
    private final static int __ID_musicNum = DownloadBean_.musicNum.id;
    private final static int __ID_name = DownloadBean_.name.id;
    private final static int __ID_nameZw = DownloadBean_.nameZw.id;
    private final static int __ID_nameEn = DownloadBean_.nameEn.id;
    private final static int __ID_singerName = DownloadBean_.singerName.id;
    private final static int __ID_singerNameZw = DownloadBean_.singerNameZw.id;
    private final static int __ID_album = DownloadBean_.album.id;
    private final static int __ID_albumZw = DownloadBean_.albumZw.id;
    private final static int __ID_singerId = DownloadBean_.singerId.id;
    private final static int __ID_albumId = DownloadBean_.albumId.id;
    private final static int __ID_music = DownloadBean_.music.id;
    private final static int __ID_musicLocalUrl = DownloadBean_.musicLocalUrl.id;
    private final static int __ID_localUrl = DownloadBean_.localUrl.id;
    private final static int __ID_lrc = DownloadBean_.lrc.id;
    private final static int __ID_lrcLocalUrl = DownloadBean_.lrcLocalUrl.id;
    private final static int __ID_mvFile = DownloadBean_.mvFile.id;
    private final static int __ID_musicImg = DownloadBean_.musicImg.id;
    private final static int __ID_fileName = DownloadBean_.fileName.id;
    private final static int __ID_img = DownloadBean_.img.id;
    private final static int __ID_playNum = DownloadBean_.playNum.id;
    private final static int __ID_mvId = DownloadBean_.mvId.id;
    private final static int __ID_singerImg = DownloadBean_.singerImg.id;
    private final static int __ID_singerHeadImg = DownloadBean_.singerHeadImg.id;
    private final static int __ID_des = DownloadBean_.des.id;
    private final static int __ID_desZw = DownloadBean_.desZw.id;
    private final static int __ID_file = DownloadBean_.file.id;
    private final static int __ID_createTime = DownloadBean_.createTime.id;
    private final static int __ID_intro = DownloadBean_.intro.id;
    private final static int __ID_introZw = DownloadBean_.introZw.id;
    private final static int __ID_albumName = DownloadBean_.albumName.id;
    private final static int __ID_albumNameZw = DownloadBean_.albumNameZw.id;
    private final static int __ID_musicId = DownloadBean_.musicId.id;

    /**
     * Binds to the given transaction and native cursor handle, using the DownloadBean_ entity info
     * for this entity type.
     */
    public DownloadBeanCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, DownloadBean_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(DownloadBean entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * A property whose value is null has its id replaced by 0, and an id of 0 marks that pair as
     * unused. For example, a null nameZw is sent as id 0 with null, so no nameZw value is written.
     */
    @Override
    public final long put(DownloadBean entity) {
        String name = entity.getName();
        int __id1 = name != null ? __ID_name : 0;
        String nameZw = entity.getNameZw();
        int __id2 = nameZw != null ? __ID_nameZw : 0;
        String nameEn = entity.getNameEn();
        int __id3 = nameEn != null ? __ID_nameEn : 0;
        String singerName = entity.getSingerName();
        int __id4 = singerName != null ? __ID_singerName : 0;
        // Each collect400000 call takes four string properties. This first call passes
        // PUT_FLAG_FIRST to open the put, and passes 0 where the entity id would go, because the
        // id only travels with the final call.
        collect400000(cursor, 0, PUT_FLAG_FIRST, __id1, name, __id2, nameZw, __id3, nameEn, __id4, singerName);

        String singerNameZw = entity.getSingerNameZw();
        int __id5 = singerNameZw != null ? __ID_singerNameZw : 0;
        String album = entity.getAlbum();
        int __id6 = album != null ? __ID_album : 0;
        String albumZw = entity.getAlbumZw();
        int __id7 = albumZw != null ? __ID_albumZw : 0;
        String singerId = entity.getSingerId();
        int __id8 = singerId != null ? __ID_singerId : 0;
        // Middle batches use flag 0, which adds four more strings to the same pending put without
        // opening or finishing it.
        collect400000(cursor, 0, 0, __id5, singerNameZw, __id6, album, __id7, albumZw, __id8, singerId);

        String albumId = entity.getAlbumId();
        int __id9 = albumId != null ? __ID_albumId : 0;
        String music = entity.getMusic();
        int __id10 = music != null ? __ID_music : 0;
        String musicLocalUrl = entity.getMusicLocalUrl();
        int __id11 = musicLocalUrl != null ? __ID_musicLocalUrl : 0;
        String localUrl = entity.getLocalUrl();
        int __id12 = localUrl != null ? __ID_localUrl : 0;
        collect400000(cursor, 0, 0, __id9, albumId, __id10, music, __id11, musicLocalUrl, __id12, localUrl);

        String lrc = entity.getLrc();
        int __id13 = lrc != null ? __ID_lrc : 0;
        String lrcLocalUrl = entity.getLrcLocalUrl();
        int __id14 = lrcLocalUrl != null ? __ID_lrcLocalUrl : 0;
        String mvFile = entity.getMvFile();
        int __id15 = mvFile != null ? __ID_mvFile : 0;
        String musicImg = entity.getMusicImg();
        int __id16 = musicImg != null ? __ID_musicImg : 0;
        collect400000(cursor, 0, 0, __id13, lrc, __id14, lrcLocalUrl, __id15, mvFile, __id16, musicImg);

        String fileName = entity.getFileName();
        int __id17 = fileName != null ? __ID_fileName : 0;
        String img = entity.getImg();
        int __id18 = img != null ? __ID_img : 0;
        String playNum = entity.getPlayNum();
        int __id19 = playNum != null ? __ID_playNum : 0;
        String mvId = entity.getMvId();
        int __id20 = mvId != null ? __ID_mvId : 0;
        collect400000(cursor, 0, 0, __id17, fileName, __id18, img, __id19, playNum, __id20, mvId);

        String singerImg = entity.getSingerImg();
        int __id21 = singerImg != null ? __ID_singerImg : 0;
        String singerHeadImg = entity.getSingerHeadImg();
        int __id22 = singerHeadImg != null ? __ID_singerHeadImg : 0;
        String des = entity.getDes();
        int __id23 = des != null ? __ID_des : 0;
        String desZw = entity.getDesZw();
        int __id24 = desZw != null ? __ID_desZw : 0;
        collect400000(cursor, 0, 0, __id21, singerImg, __id22, singerHeadImg, __id23, des, __id24, desZw);

        String file = entity.getFile();
        int __id25 = file != null ? __ID_file : 0;
        String createTime = entity.getCreateTime();
        int __id26 = createTime != null ? __ID_createTime : 0;
        String intro = entity.getIntro();
        int __id27 = intro != null ? __ID_intro : 0;
        String introZw = entity.getIntroZw();
        int __id28 = introZw != null ? __ID_introZw : 0;
        collect400000(cursor, 0, 0, __id25, file, __id26, createTime, __id27, intro, __id28, introZw);

        // The last three strings are read here and go into the final mixed call together with the
        // numeric fields.
        String albumName = entity.getAlbumName();
        int __id29 = albumName != null ? __ID_albumName : 0;
        String albumNameZw = entity.getAlbumNameZw();
        int __id30 = albumNameZw != null ? __ID_albumNameZw : 0;
        String musicId = entity.getMusicId();
        int __id31 = musicId != null ? __ID_musicId : 0;
        // Nullable boxed numbers get the same null-to-0 id rule. Their value is then passed as 0
        // when the id is 0, so a null is never unboxed.
        Long date = entity.getDate();
        int __idDate = date != null ? __ID_date : 0;
        Integer priceType = entity.getPriceType();
        int __idPriceType = priceType != null ? __ID_priceType : 0;
        Integer musicNum = entity.getMusicNum();
        int __idMusicNum = musicNum != null ? __ID_musicNum : 0;
        // The final call finishes the put with PUT_FLAG_COMPLETE, and unused slots pass id 0. time
        // and mv always pass their real ids, so they are written even when the other numbers are
        // null. The call returns the id the store used: a new one for an entity id of 0, otherwise
        // the same id.
        long __assignedId = collect313311(cursor, entity.getId(), PUT_FLAG_COMPLETE,
                __id29, albumName, __id30, albumNameZw, __id31, musicId, 0, null,
                __ID_time, entity.getTime(), __idDate, __idDate != 0 ? date : 0, 0, 0,
                __idPriceType, __idPriceType != 0 ? priceType : 0, __ID_mv, entity.getMv(), __idMusicNum, __idMusicNum != 0 ? musicNum : 0,
                0, 0, 0, 0);
        // Writing the returned id back keeps a newly inserted entity tied to its stored row, so a
        // later put updates that row instead of inserting a second one.
        entity.setId(__assignedId);
        return __assignedId;
    }

    /**
     * Lets the ObjectBox runtime create a DownloadBeanCursor for a transaction and native cursor
     * handle.
     */
    static final class Factory implements CursorFactory<DownloadBean> {
        @Override
        public Cursor<DownloadBean> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new DownloadBeanCursor(tx, cursor, boxStore);
        }
    }
}
