/*
 * Describes the RecentlyPlayBean entity to ObjectBox: its names, entity id, every Property with
 * its ordinal and model id, the id getter and the cursor factory. The store reads these through
 * the EntityInfo methods, while RecentlyPlayBeanCursor reads the Property ids and __ID_GETTER
 * directly when it writes objects. Queries can use the public Property constants to name columns.
 * Every value is a static constant created once when the class initializes, so all callers share
 * the same objects.
 */
package com.valravex.music.bean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "RecentlyPlayBean". Can be used for QueryBuilder and for referencing DB names.
 */
public final class RecentlyPlayBean_ implements EntityInfo<RecentlyPlayBean> {

    // Entity information
    public static final String __DB_NAME = "RecentlyPlayBean";

    public static final int __ENTITY_ID = 3;

    public static final String __ENTITY_NAME = "RecentlyPlayBean";

    public static final Class<RecentlyPlayBean> __ENTITY_CLASS = RecentlyPlayBean.class;

    /**
     * Creates the factory object without touching RecentlyPlayBeanCursor's own statics; that class
     * only initializes when a cursor is built, and its field ids then read back from this class.
     */
    public static final CursorFactory<RecentlyPlayBean> __CURSOR_FACTORY = new RecentlyPlayBeanCursor.Factory();

    /**
     * Package-private so RecentlyPlayBeanCursor can share it as its ID_GETTER.
     */
    static final RecentlyPlayBeanIdGetter __ID_GETTER = new RecentlyPlayBeanIdGetter();

    /**
     * Must be declared before the Property fields. Static initializers run top to bottom and every
     * Property receives __INSTANCE as its owner, so moving this line below them would pass null.
     */
    public static final RecentlyPlayBean_ __INSTANCE = new RecentlyPlayBean_();

    /**
     * Arguments are the owner, the ordinal (position in __ALL_PROPERTIES), the model id that the
     * cursor's __ID_ constants copy, the Java type and the name. For id, true marks it as the ID
     * property and the last "id" is its database name.
     */
    public static final Property<RecentlyPlayBean>
            id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public static final Property<RecentlyPlayBean>
            currentType = new Property<>(__INSTANCE, 1, 19, String.class, "currentType");

    public static final Property<RecentlyPlayBean>
            type = new Property<>(__INSTANCE, 2, 22, String.class, "type");

    public static final Property<RecentlyPlayBean>
            musicId = new Property<>(__INSTANCE, 3, 20, Long.class, "musicId");

    public static final Property<RecentlyPlayBean>
            img = new Property<>(__INSTANCE, 4, 3, String.class, "img");

    public static final Property<RecentlyPlayBean>
            name = new Property<>(__INSTANCE, 5, 4, String.class, "name");

    public static final Property<RecentlyPlayBean>
            nameZw = new Property<>(__INSTANCE, 6, 5, String.class, "nameZw");

    public static final Property<RecentlyPlayBean>
            nameEn = new Property<>(__INSTANCE, 7, 38, String.class, "nameEn");

    public static final Property<RecentlyPlayBean>
            singerName = new Property<>(__INSTANCE, 8, 6, String.class, "singerName");

    public static final Property<RecentlyPlayBean>
            singerNameZw = new Property<>(__INSTANCE, 9, 7, String.class, "singerNameZw");

    public static final Property<RecentlyPlayBean>
            singerHeadImg = new Property<>(__INSTANCE, 10, 25, String.class, "singerHeadImg");

    public static final Property<RecentlyPlayBean>
            album = new Property<>(__INSTANCE, 11, 8, String.class, "album");

    public static final Property<RecentlyPlayBean>
            albumZw = new Property<>(__INSTANCE, 12, 21, String.class, "albumZw");

    public static final Property<RecentlyPlayBean>
            albumName = new Property<>(__INSTANCE, 13, 9, String.class, "albumName");

    public static final Property<RecentlyPlayBean>
            albumNameZw = new Property<>(__INSTANCE, 14, 10, String.class, "albumNameZw");

    public static final Property<RecentlyPlayBean>
            publishTime = new Property<>(__INSTANCE, 15, 26, String.class, "publishTime");

    /**
     * Integer and Long properties are boxed, and these are the ones RecentlyPlayBeanCursor.put
     * checks for null before sending.
     */
    public static final Property<RecentlyPlayBean>
            musicNum = new Property<>(__INSTANCE, 16, 11, Integer.class, "musicNum");

    public static final Property<RecentlyPlayBean>
            des = new Property<>(__INSTANCE, 17, 12, String.class, "des");

    public static final Property<RecentlyPlayBean>
            desZw = new Property<>(__INSTANCE, 18, 13, String.class, "desZw");

    public static final Property<RecentlyPlayBean>
            music = new Property<>(__INSTANCE, 19, 27, String.class, "music");

    public static final Property<RecentlyPlayBean>
            musicLocalUrl = new Property<>(__INSTANCE, 20, 28, String.class, "musicLocalUrl");

    public static final Property<RecentlyPlayBean>
            localUrl = new Property<>(__INSTANCE, 21, 29, String.class, "localUrl");

    public static final Property<RecentlyPlayBean>
            lrc = new Property<>(__INSTANCE, 22, 30, String.class, "lrc");

    public static final Property<RecentlyPlayBean>
            lrcLocalUrl = new Property<>(__INSTANCE, 23, 31, String.class, "lrcLocalUrl");

    public static final Property<RecentlyPlayBean>
            lrcZw = new Property<>(__INSTANCE, 24, 32, String.class, "lrcZw");

    public static final Property<RecentlyPlayBean>
            lrcZWLocalUrl = new Property<>(__INSTANCE, 25, 33, String.class, "lrcZWLocalUrl");

    public static final Property<RecentlyPlayBean>
            createTime = new Property<>(__INSTANCE, 26, 14, String.class, "createTime");

    public static final Property<RecentlyPlayBean>
            singerId = new Property<>(__INSTANCE, 27, 23, String.class, "singerId");

    public static final Property<RecentlyPlayBean>
            commentNum = new Property<>(__INSTANCE, 28, 24, Integer.class, "commentNum");

    public static final Property<RecentlyPlayBean>
            collectCount = new Property<>(__INSTANCE, 29, 36, Integer.class, "collectCount");

    public static final Property<RecentlyPlayBean>
            likeCount = new Property<>(__INSTANCE, 30, 37, Integer.class, "likeCount");

    public static final Property<RecentlyPlayBean>
            sheet = new Property<>(__INSTANCE, 31, 35, Integer.class, "sheet");

    public static final Property<RecentlyPlayBean>
            priceType = new Property<>(__INSTANCE, 32, 15, Integer.class, "priceType");

    public static final Property<RecentlyPlayBean>
            file = new Property<>(__INSTANCE, 33, 16, String.class, "file");

    /**
     * time is the only value property declared as a primitive long, so put writes it without a
     * null check.
     */
    public static final Property<RecentlyPlayBean>
            time = new Property<>(__INSTANCE, 34, 17, long.class, "time");

    public static final Property<RecentlyPlayBean>
            playNum = new Property<>(__INSTANCE, 35, 18, String.class, "playNum");

    public static final Property<RecentlyPlayBean>
            recentlyTime = new Property<>(__INSTANCE, 36, 34, Long.class, "recentlyTime");

    /**
     * Array order equals the ordinals 0 to 36. Adding a property means adding it here at its
     * ordinal, plus a matching id constant and put slot in RecentlyPlayBeanCursor.
     */
    @SuppressWarnings("unchecked")
    public static final Property<RecentlyPlayBean>[] __ALL_PROPERTIES = new Property[]{
            id,
            currentType,
            type,
            musicId,
            img,
            name,
            nameZw,
            nameEn,
            singerName,
            singerNameZw,
            singerHeadImg,
            album,
            albumZw,
            albumName,
            albumNameZw,
            publishTime,
            musicNum,
            des,
            desZw,
            music,
            musicLocalUrl,
            localUrl,
            lrc,
            lrcLocalUrl,
            lrcZw,
            lrcZWLocalUrl,
            createTime,
            singerId,
            commentNum,
            collectCount,
            likeCount,
            sheet,
            priceType,
            file,
            time,
            playNum,
            recentlyTime
    };

    /**
     * The ID property is the same id constant that __ALL_PROPERTIES lists first.
     */
    public static final Property<RecentlyPlayBean> __ID_PROPERTY = id;

    /**
     * The getters return the static constants themselves; getAllProperties hands out the shared
     * __ALL_PROPERTIES array itself, not a copy.
     */
    @Override
    public Class<RecentlyPlayBean> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public Property<RecentlyPlayBean>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<RecentlyPlayBean> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public IdGetter<RecentlyPlayBean> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<RecentlyPlayBean> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    /**
     * Reads the bean's getId() directly; getIdGetter returns this getter and the cursor's getId
     * calls it.
     */
    static final class RecentlyPlayBeanIdGetter implements IdGetter<RecentlyPlayBean> {
        @Override
        public long getId(RecentlyPlayBean object) {
            return object.getId();
        }
    }

}
