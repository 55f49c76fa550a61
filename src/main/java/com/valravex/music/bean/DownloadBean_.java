/*
 * Describes the DownloadBean entity to the ObjectBox store. It holds one static Property per
 * persisted field, plus the entity's name, numeric id, class, cursor factory and id getter, all in
 * static finals that the EntityInfo getters hand back unchanged. Static fields initialise top to
 * bottom: the singleton comes first, then the properties, then the array and alias that point at
 * them. Queries use the Property constants to name fields. The store reaches the cursor factory
 * and id getter through this object when it reads or writes DownloadBean rows.
 */
package com.valravex.music.bean;

import io.objectbox.EntityInfo;

/**
 * Properties for entity "DownloadBean". Can be used for QueryBuilder and for referencing DB names.
 */
public final class DownloadBean_ implements EntityInfo<DownloadBean> {

    // Must be created before the properties, which reference it.
    public final static DownloadBean_ __INSTANCE = new DownloadBean_();

    /**
     * Each Property receives the owning info object, its position in the property order, its id in
     * the store's model, its Java type and its name. The id property also carries the primary-key
     * flag and a column name. Here position 0 and model id 1 mark the long primary key.
     */
    public final static io.objectbox.Property<DownloadBean> id = new io.objectbox.Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public final static io.objectbox.Property<DownloadBean> name = new io.objectbox.Property<>(__INSTANCE, 1, 2, String.class, "name");
    public final static io.objectbox.Property<DownloadBean> nameZw = new io.objectbox.Property<>(__INSTANCE, 2, 3, String.class, "nameZw");
    /**
     * Position and model id are independent numbers. nameEn is fourth in order but has model id
     * 37, the highest in this class, while from singerName onward both numbers are equal. Cursors
     * look values up by the model id (the Property's id field), so renumbering it to match the
     * position would point writes at a different property.
     */
    public final static io.objectbox.Property<DownloadBean> nameEn = new io.objectbox.Property<>(__INSTANCE, 3, 37, String.class, "nameEn");
    public final static io.objectbox.Property<DownloadBean> singerName = new io.objectbox.Property<>(__INSTANCE, 4, 4, String.class, "singerName");
    public final static io.objectbox.Property<DownloadBean> singerNameZw = new io.objectbox.Property<>(__INSTANCE, 5, 5, String.class, "singerNameZw");
    public final static io.objectbox.Property<DownloadBean> album = new io.objectbox.Property<>(__INSTANCE, 6, 6, String.class, "album");
    public final static io.objectbox.Property<DownloadBean> albumZw = new io.objectbox.Property<>(__INSTANCE, 7, 7, String.class, "albumZw");
    public final static io.objectbox.Property<DownloadBean> singerId = new io.objectbox.Property<>(__INSTANCE, 8, 8, String.class, "singerId");
    public final static io.objectbox.Property<DownloadBean> albumId = new io.objectbox.Property<>(__INSTANCE, 9, 9, String.class, "albumId");
    /**
     * Declared as primitive long, so time can never be null and reads 0 when unset, unlike date
     * below, which uses the boxed Long.
     */
    public final static io.objectbox.Property<DownloadBean> time = new io.objectbox.Property<>(__INSTANCE, 10, 10, long.class, "time");
    public final static io.objectbox.Property<DownloadBean> music = new io.objectbox.Property<>(__INSTANCE, 11, 11, String.class, "music");
    public final static io.objectbox.Property<DownloadBean> musicLocalUrl = new io.objectbox.Property<>(__INSTANCE, 12, 12, String.class, "musicLocalUrl");
    public final static io.objectbox.Property<DownloadBean> localUrl = new io.objectbox.Property<>(__INSTANCE, 13, 13, String.class, "localUrl");
    public final static io.objectbox.Property<DownloadBean> lrc = new io.objectbox.Property<>(__INSTANCE, 14, 14, String.class, "lrc");
    public final static io.objectbox.Property<DownloadBean> lrcLocalUrl = new io.objectbox.Property<>(__INSTANCE, 15, 15, String.class, "lrcLocalUrl");
    /**
     * Boxed Integer, so priceType may be stored as null. mv just below is a primitive int and
     * always holds a number, 0 when never set.
     */
    public final static io.objectbox.Property<DownloadBean> priceType = new io.objectbox.Property<>(__INSTANCE, 16, 16, Integer.class, "priceType");
    public final static io.objectbox.Property<DownloadBean> mv = new io.objectbox.Property<>(__INSTANCE, 17, 17, int.class, "mv");
    public final static io.objectbox.Property<DownloadBean> mvFile = new io.objectbox.Property<>(__INSTANCE, 18, 18, String.class, "mvFile");
    public final static io.objectbox.Property<DownloadBean> musicImg = new io.objectbox.Property<>(__INSTANCE, 19, 19, String.class, "musicImg");
    public final static io.objectbox.Property<DownloadBean> fileName = new io.objectbox.Property<>(__INSTANCE, 20, 20, String.class, "fileName");
    /**
     * Boxed Long, so date can be absent, whereas time above always has a value.
     */
    public final static io.objectbox.Property<DownloadBean> date = new io.objectbox.Property<>(__INSTANCE, 21, 21, Long.class, "date");
    public final static io.objectbox.Property<DownloadBean> img = new io.objectbox.Property<>(__INSTANCE, 22, 22, String.class, "img");
    public final static io.objectbox.Property<DownloadBean> playNum = new io.objectbox.Property<>(__INSTANCE, 23, 23, String.class, "playNum");
    public final static io.objectbox.Property<DownloadBean> mvId = new io.objectbox.Property<>(__INSTANCE, 24, 24, String.class, "mvId");
    public final static io.objectbox.Property<DownloadBean> musicNum = new io.objectbox.Property<>(__INSTANCE, 25, 25, Integer.class, "musicNum");
    public final static io.objectbox.Property<DownloadBean> singerImg = new io.objectbox.Property<>(__INSTANCE, 26, 26, String.class, "singerImg");
    public final static io.objectbox.Property<DownloadBean> singerHeadImg = new io.objectbox.Property<>(__INSTANCE, 27, 27, String.class, "singerHeadImg");
    public final static io.objectbox.Property<DownloadBean> des = new io.objectbox.Property<>(__INSTANCE, 28, 28, String.class, "des");
    public final static io.objectbox.Property<DownloadBean> desZw = new io.objectbox.Property<>(__INSTANCE, 29, 29, String.class, "desZw");
    public final static io.objectbox.Property<DownloadBean> file = new io.objectbox.Property<>(__INSTANCE, 30, 30, String.class, "file");
    public final static io.objectbox.Property<DownloadBean> createTime = new io.objectbox.Property<>(__INSTANCE, 31, 31, String.class, "createTime");
    public final static io.objectbox.Property<DownloadBean> intro = new io.objectbox.Property<>(__INSTANCE, 32, 32, String.class, "intro");
    public final static io.objectbox.Property<DownloadBean> introZw = new io.objectbox.Property<>(__INSTANCE, 33, 33, String.class, "introZw");
    public final static io.objectbox.Property<DownloadBean> albumName = new io.objectbox.Property<>(__INSTANCE, 34, 34, String.class, "albumName");
    public final static io.objectbox.Property<DownloadBean> albumNameZw = new io.objectbox.Property<>(__INSTANCE, 35, 35, String.class, "albumNameZw");
    public final static io.objectbox.Property<DownloadBean> musicId = new io.objectbox.Property<>(__INSTANCE, 36, 36, String.class, "musicId");

    /**
     * This array must come after every property field, because an initialiser that ran earlier
     * would copy nulls into it. Its order follows the positions 0 to 36, so index i holds the
     * property whose position is i; for example, index 3 is nameEn.
     */
    @SuppressWarnings("unchecked")
    public final static io.objectbox.Property<DownloadBean>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
            id,
            name,
            nameZw,
            nameEn,
            singerName,
            singerNameZw,
            album,
            albumZw,
            singerId,
            albumId,
            time,
            music,
            musicLocalUrl,
            localUrl,
            lrc,
            lrcLocalUrl,
            priceType,
            mv,
            mvFile,
            musicImg,
            fileName,
            date,
            img,
            playNum,
            mvId,
            musicNum,
            singerImg,
            singerHeadImg,
            des,
            desZw,
            file,
            createTime,
            intro,
            introZw,
            albumName,
            albumNameZw,
            musicId
    };

    /**
     * Alias of id, so getIdProperty and __ALL_PROPERTIES[0] return the same object.
     */
    public final static io.objectbox.Property<DownloadBean> __ID_PROPERTY = id;

    /**
     * Built once and shared by every call to getCursorFactory; the store uses it to obtain the
     * DownloadBean cursor.
     */
    public final static io.objectbox.internal.CursorFactory<DownloadBean> __CURSOR_FACTORY = new DownloadBeanCursor.Factory();
    public static final String __DB_NAME = "DownloadBean";

    /**
     * Package-private rather than public, so code in this package, such as the cursor classes, can
     * read it directly, as EqualizerBeanCursor and HistoryBeanCursor do with their own entities'
     * getters.
     */
    final static DownloadBeanIdGetter __ID_GETTER = new DownloadBeanIdGetter();
    /**
     * Numeric id of this entity in the store's model. The other info classes here use 4 for
     * EqualizerBean and 1 for HistoryBean, so each entity keeps its own number.
     */
    public static final int __ENTITY_ID = 5;

    /**
     * Holds the same text as __DB_NAME, but getEntityName and getDbName return different fields,
     * so editing one does not change the other.
     */
    public static final String __ENTITY_NAME = "DownloadBean";

    public static final Class<DownloadBean> __ENTITY_CLASS = DownloadBean.class;

    @Override
    public Class<DownloadBean> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    /**
     * Returns the shared static array itself, not a copy, so a caller that writes into it changes
     * what every later caller sees.
     */
    @Override
    public io.objectbox.Property<DownloadBean>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public io.objectbox.Property<DownloadBean> getIdProperty() {
        return __ID_PROPERTY;
    }


    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public io.objectbox.internal.CursorFactory<DownloadBean> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public io.objectbox.internal.IdGetter<DownloadBean> getIdGetter() {
        return __ID_GETTER;
    }

    /**
     * Reads the primary key straight from getId. Because id is a primitive long it needs no null
     * check, unlike HistoryBean's getter, which turns a null id into 0.
     */
    static final class DownloadBeanIdGetter implements io.objectbox.internal.IdGetter<DownloadBean> {
        @Override
        public long getId(DownloadBean object) {
            return object.getId();
        }
    }

}
