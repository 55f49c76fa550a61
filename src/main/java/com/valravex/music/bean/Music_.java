/*
 * Describes the Music entity to the ObjectBox library: one static Property descriptor per stored
 * field, the id property, a cursor factory and an id getter, all tied to a single shared instance.
 * Each Property is built with __INSTANCE as its owner and a position that matches its index in
 * __ALL_PROPERTIES, so the order of the static initializers matters. The instance methods only
 * return these static constants. The library reads the metadata through the EntityInfo interface,
 * and query code can use the public Property fields directly.
 */
package com.valravex.music.bean;

import io.objectbox.EntityInfo;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "Music". Can be used for QueryBuilder and for referencing DB names.
 */
public final class Music_ implements EntityInfo<Music> {

    /**
     * Returned by getDbName. It holds the same text as __ENTITY_NAME but is a separate constant,
     * so editing one does not change the other.
     */
    public static final String __DB_NAME = "Music";

    /**
     * Numeric entity id reported by getEntityId. It identifies Music within the database model,
     * not any row.
     */
    public static final int __ENTITY_ID = 2;

    public static final String __ENTITY_NAME = "Music";

    /**
     * Returned by getEntityClass, so callers can learn the Java type these descriptors belong to
     * without holding a Music value.
     */
    public static final Class<Music> __ENTITY_CLASS = Music.class;

    /**
     * One factory object, created when the class is initialized, is returned by getCursorFactory
     * on every call and supplies the cursors the library uses for Music rows.
     */
    public static final CursorFactory<Music> __CURSOR_FACTORY = new MusicCursor.Factory();
    
    /**
     * Package-private single instance of the nested getter, returned by getIdGetter so the library
     * can read an id from a Music object.
     */
    static final MusicIdGetter __ID_GETTER = new MusicIdGetter();

    /**
     * Must stay above every Property field. Static fields initialize top to bottom, and each
     * Property constructor receives __INSTANCE, so moving this line below them would pass null as
     * the owning entity.
     */
    public final static Music_ __INSTANCE = new Music_();

    /**
     * Arguments are owner, position, property id, Java type and name. The position counts up from
     * 0 in declaration order and equals the index in __ALL_PROPERTIES, while the property id, here
     * 1, follows the database model and is not sequential.
     */
    public final static io.objectbox.Property<Music> type = new io.objectbox.Property<>(__INSTANCE, 0, 1, String.class, "type");

    /**
     * Only property built with the longer constructor: the extra true flags it as the id property,
     * and the trailing "id" is its database name. __ID_PROPERTY aliases this field, and
     * MusicIdGetter returns its value through Music.getId.
     */
    public final static io.objectbox.Property<Music> id = new io.objectbox.Property<>(__INSTANCE, 1, 2, long.class, "id", true, "id");

    public final static io.objectbox.Property<Music> name = new io.objectbox.Property<>(__INSTANCE, 2, 3, String.class, "name");

    public final static io.objectbox.Property<Music> nameZw = new io.objectbox.Property<>(__INSTANCE, 3, 4, String.class, "nameZw");

    /**
     * Property id 87 is the largest in the list even though nameEn sits at position 4. The ids run
     * out of order and skip values such as 27 to 30, so a new property needs an id that agrees
     * with the model rather than the next free position.
     */
    public final static io.objectbox.Property<Music> nameEn = new io.objectbox.Property<>(__INSTANCE, 4, 87, String.class, "nameEn");

    public final static io.objectbox.Property<Music> singerName = new io.objectbox.Property<>(__INSTANCE, 5, 5, String.class, "singerName");

    public final static io.objectbox.Property<Music> singerNameZw = new io.objectbox.Property<>(__INSTANCE, 6, 6, String.class, "singerNameZw");

    public final static io.objectbox.Property<Music> musicName = new io.objectbox.Property<>(__INSTANCE, 7, 83, String.class, "musicName");

    public final static io.objectbox.Property<Music> musicNameZw = new io.objectbox.Property<>(__INSTANCE, 8, 84, String.class, "musicNameZw");

    public final static io.objectbox.Property<Music> album = new io.objectbox.Property<>(__INSTANCE, 9, 7, String.class, "album");

    public final static io.objectbox.Property<Music> albumZw = new io.objectbox.Property<>(__INSTANCE, 10, 61, String.class, "albumZw");

    /**
     * singerId and albumId are String properties, unlike the long id property, so conditions built
     * on them compare text rather than numbers.
     */
    public final static io.objectbox.Property<Music> singerId = new io.objectbox.Property<>(__INSTANCE, 11, 8, String.class, "singerId");

    public final static io.objectbox.Property<Music> albumId = new io.objectbox.Property<>(__INSTANCE, 12, 9, String.class, "albumId");

    public final static io.objectbox.Property<Music> togetherSingerName = new io.objectbox.Property<>(__INSTANCE, 13, 85, String.class, "togetherSingerName");

    public final static io.objectbox.Property<Music> togetherSingerNameZw = new io.objectbox.Property<>(__INSTANCE, 14, 86, String.class, "togetherSingerNameZw");

    /**
     * Primitive int, unlike the boxed Integer used by properties such as priceType. A primitive
     * type has no null value, while the boxed types can hold null.
     */
    public final static io.objectbox.Property<Music> trackNumber = new io.objectbox.Property<>(__INSTANCE, 15, 10, int.class, "trackNumber");

    public final static io.objectbox.Property<Music> time = new io.objectbox.Property<>(__INSTANCE, 16, 11, long.class, "time");

    /**
     * isLove and isOnline are the only boolean properties, both primitive.
     */
    public final static io.objectbox.Property<Music> isLove = new io.objectbox.Property<>(__INSTANCE, 17, 12, boolean.class, "isLove");

    public final static io.objectbox.Property<Music> isOnline = new io.objectbox.Property<>(__INSTANCE, 18, 13, boolean.class, "isOnline");

    public final static io.objectbox.Property<Music> music = new io.objectbox.Property<>(__INSTANCE, 19, 14, String.class, "music");

    public final static io.objectbox.Property<Music> musicHd = new io.objectbox.Property<>(__INSTANCE, 20, 75, String.class, "musicHd");

    public final static io.objectbox.Property<Music> musicMaster = new io.objectbox.Property<>(__INSTANCE, 21, 76, String.class, "musicMaster");

    public final static io.objectbox.Property<Music> toneQuality = new io.objectbox.Property<>(__INSTANCE, 22, 79, String.class, "toneQuality");

    public final static io.objectbox.Property<Music> musicLocalUrl = new io.objectbox.Property<>(__INSTANCE, 23, 31, String.class, "musicLocalUrl");

    public final static io.objectbox.Property<Music> localUrl = new io.objectbox.Property<>(__INSTANCE, 24, 64, String.class, "localUrl");

    public final static io.objectbox.Property<Music> lrc = new io.objectbox.Property<>(__INSTANCE, 25, 15, String.class, "lrc");

    public final static io.objectbox.Property<Music> lrcLocalUrl = new io.objectbox.Property<>(__INSTANCE, 26, 32, String.class, "lrcLocalUrl");

    public final static io.objectbox.Property<Music> lrcZw = new io.objectbox.Property<>(__INSTANCE, 27, 16, String.class, "lrcZw");

    public final static io.objectbox.Property<Music> lrcZWLocalUrl = new io.objectbox.Property<>(__INSTANCE, 28, 33, String.class, "lrcZWLocalUrl");

    /**
     * Declared as Integer rather than int, so priceType can be null. The same holds for every
     * other Integer property and the two Double properties below.
     */
    public final static io.objectbox.Property<Music> priceType = new io.objectbox.Property<>(__INSTANCE, 29, 17, Integer.class, "priceType");

    public final static io.objectbox.Property<Music> mv = new io.objectbox.Property<>(__INSTANCE, 30, 18, int.class, "mv");

    public final static io.objectbox.Property<Music> mvFile = new io.objectbox.Property<>(__INSTANCE, 31, 19, String.class, "mvFile");

    public final static io.objectbox.Property<Music> musicImg = new io.objectbox.Property<>(__INSTANCE, 32, 20, String.class, "musicImg");

    public final static io.objectbox.Property<Music> coverBig = new io.objectbox.Property<>(__INSTANCE, 33, 21, String.class, "coverBig");

    public final static io.objectbox.Property<Music> coverSmall = new io.objectbox.Property<>(__INSTANCE, 34, 22, String.class, "coverSmall");

    public final static io.objectbox.Property<Music> fileName = new io.objectbox.Property<>(__INSTANCE, 35, 23, String.class, "fileName");

    /**
     * fileSize, time, date and delStatus are the primitive long properties besides id, so none of
     * them can be null.
     */
    public final static io.objectbox.Property<Music> fileSize = new io.objectbox.Property<>(__INSTANCE, 36, 24, long.class, "fileSize");

    public final static io.objectbox.Property<Music> year = new io.objectbox.Property<>(__INSTANCE, 37, 25, String.class, "year");

    public final static io.objectbox.Property<Music> videoUrl = new io.objectbox.Property<>(__INSTANCE, 38, 70, String.class, "videoUrl");

    public final static io.objectbox.Property<Music> date = new io.objectbox.Property<>(__INSTANCE, 39, 26, long.class, "date");

    public final static io.objectbox.Property<Music> delStatus = new io.objectbox.Property<>(__INSTANCE, 40, 67, long.class, "delStatus");

    public final static io.objectbox.Property<Music> img = new io.objectbox.Property<>(__INSTANCE, 41, 35, String.class, "img");

    /**
     * bjimg and bgimg are separate String properties with ids 80 and 81; neither stands in for the
     * other.
     */
    public final static io.objectbox.Property<Music> bjimg = new io.objectbox.Property<>(__INSTANCE, 42, 80, String.class, "bjimg");

    public final static io.objectbox.Property<Music> bgimg = new io.objectbox.Property<>(__INSTANCE, 43, 81, String.class, "bgimg");

    public final static io.objectbox.Property<Music> countNum = new io.objectbox.Property<>(__INSTANCE, 44, 82, String.class, "countNum");

    public final static io.objectbox.Property<Music> playNum = new io.objectbox.Property<>(__INSTANCE, 45, 36, String.class, "playNum");

    public final static io.objectbox.Property<Music> mvId = new io.objectbox.Property<>(__INSTANCE, 46, 37, String.class, "mvId");

    public final static io.objectbox.Property<Music> musicNum = new io.objectbox.Property<>(__INSTANCE, 47, 38, Integer.class, "musicNum");

    public final static io.objectbox.Property<Music> songNum = new io.objectbox.Property<>(__INSTANCE, 48, 68, Integer.class, "songNum");

    public final static io.objectbox.Property<Music> buyNum = new io.objectbox.Property<>(__INSTANCE, 49, 39, Integer.class, "buyNum");

    public final static io.objectbox.Property<Music> singerImg = new io.objectbox.Property<>(__INSTANCE, 50, 40, String.class, "singerImg");

    public final static io.objectbox.Property<Music> singerHeadImg = new io.objectbox.Property<>(__INSTANCE, 51, 41, String.class, "singerHeadImg");

    public final static io.objectbox.Property<Music> des = new io.objectbox.Property<>(__INSTANCE, 52, 42, String.class, "des");

    public final static io.objectbox.Property<Music> desZw = new io.objectbox.Property<>(__INSTANCE, 53, 43, String.class, "desZw");

    public final static io.objectbox.Property<Music> commentNum = new io.objectbox.Property<>(__INSTANCE, 54, 44, Integer.class, "commentNum");

    public final static io.objectbox.Property<Music> collectCount = new io.objectbox.Property<>(__INSTANCE, 55, 72, Integer.class, "collectCount");

    public final static io.objectbox.Property<Music> likeCount = new io.objectbox.Property<>(__INSTANCE, 56, 73, Integer.class, "likeCount");

    public final static io.objectbox.Property<Music> recordType = new io.objectbox.Property<>(__INSTANCE, 57, 46, Integer.class, "recordType");

    /**
     * price and albumPrice are the only Double properties. As boxed types they may be null, unlike
     * the primitive numeric ones.
     */
    public final static io.objectbox.Property<Music> price = new io.objectbox.Property<>(__INSTANCE, 58, 45, Double.class, "price");

    public final static io.objectbox.Property<Music> albumPrice = new io.objectbox.Property<>(__INSTANCE, 59, 69, Double.class, "albumPrice");

    public final static io.objectbox.Property<Music> collect = new io.objectbox.Property<>(__INSTANCE, 60, 48, Integer.class, "collect");

    public final static io.objectbox.Property<Music> sheet = new io.objectbox.Property<>(__INSTANCE, 61, 59, Integer.class, "sheet");

    public final static io.objectbox.Property<Music> isLiked = new io.objectbox.Property<>(__INSTANCE, 62, 74, Integer.class, "isLiked");

    public final static io.objectbox.Property<Music> play = new io.objectbox.Property<>(__INSTANCE, 63, 54, Integer.class, "play");

    public final static io.objectbox.Property<Music> ad = new io.objectbox.Property<>(__INSTANCE, 64, 49, Integer.class, "ad");

    public final static io.objectbox.Property<Music> isInFavoriteSheet = new io.objectbox.Property<>(__INSTANCE, 65, 71, Integer.class, "isInFavoriteSheet");

    public final static io.objectbox.Property<Music> adVideo = new io.objectbox.Property<>(__INSTANCE, 66, 50, String.class, "adVideo");

    public final static io.objectbox.Property<Music> file = new io.objectbox.Property<>(__INSTANCE, 67, 51, String.class, "file");

    public final static io.objectbox.Property<Music> createTime = new io.objectbox.Property<>(__INSTANCE, 68, 47, String.class, "createTime");

    public final static io.objectbox.Property<Music> intro = new io.objectbox.Property<>(__INSTANCE, 69, 52, String.class, "intro");

    public final static io.objectbox.Property<Music> introZw = new io.objectbox.Property<>(__INSTANCE, 70, 53, String.class, "introZw");

    public final static io.objectbox.Property<Music> albumName = new io.objectbox.Property<>(__INSTANCE, 71, 55, String.class, "albumName");

    public final static io.objectbox.Property<Music> albumNameZw = new io.objectbox.Property<>(__INSTANCE, 72, 56, String.class, "albumNameZw");

    public final static io.objectbox.Property<Music> publishTime = new io.objectbox.Property<>(__INSTANCE, 73, 57, String.class, "publishTime");

    public final static io.objectbox.Property<Music> musicId = new io.objectbox.Property<>(__INSTANCE, 74, 60, String.class, "musicId");

    public final static io.objectbox.Property<Music> follow = new io.objectbox.Property<>(__INSTANCE, 75, 58, Integer.class, "follow");

    /**
     * The unchecked cast is needed because Java cannot create a generic array directly, so a raw
     * Property array is treated as Property<Music>[]. Entries must keep the order of the positions
     * passed to each constructor, 0 for type through 75 for follow, 76 in all. The array must also
     * come after every field it lists, or those slots would hold null when it is built.
     */
    @SuppressWarnings("unchecked")
    public final static io.objectbox.Property<Music>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
        type,
        id,
        name,
        nameZw,
        nameEn,
        singerName,
        singerNameZw,
        musicName,
        musicNameZw,
        album,
        albumZw,
        singerId,
        albumId,
        togetherSingerName,
        togetherSingerNameZw,
        trackNumber,
        time,
        isLove,
        isOnline,
        music,
        musicHd,
        musicMaster,
        toneQuality,
        musicLocalUrl,
        localUrl,
        lrc,
        lrcLocalUrl,
        lrcZw,
        lrcZWLocalUrl,
        priceType,
        mv,
        mvFile,
        musicImg,
        coverBig,
        coverSmall,
        fileName,
        fileSize,
        year,
        videoUrl,
        date,
        delStatus,
        img,
        bjimg,
        bgimg,
        countNum,
        playNum,
        mvId,
        musicNum,
        songNum,
        buyNum,
        singerImg,
        singerHeadImg,
        des,
        desZw,
        commentNum,
        collectCount,
        likeCount,
        recordType,
        price,
        albumPrice,
        collect,
        sheet,
        isLiked,
        play,
        ad,
        isInFavoriteSheet,
        adVideo,
        file,
        createTime,
        intro,
        introZw,
        albumName,
        albumNameZw,
        publishTime,
        musicId,
        follow
    };

    /**
     * Alias of id, not a copy. It must come after id is assigned or it would hold null.
     */
    public final static io.objectbox.Property<Music> __ID_PROPERTY = id;

    @Override
    public Class<Music> getEntityClass() {
        // Returns the constant rather than calling getClass, which needs no Music instance.
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    /**
     * Returns the shared static array itself. Any caller that writes an element changes it for
     * every other user of Music_.
     */
    @Override
    public io.objectbox.Property<Music>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public io.objectbox.Property<Music> getIdProperty() {
        // Returns the same object as the public id field, so an identity comparison against
        // Music_.id is true.
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<Music> getIdGetter() {
        // Always returns the one shared MusicIdGetter, so repeated calls create no new objects.
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<Music> getCursorFactory() {
        // Returns the single factory built at class initialization, not a new factory per call.
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        // Reads __DB_NAME, not __ENTITY_NAME, even though both currently hold "Music".
        return __DB_NAME;
    }

    @Override
    public int getEntityId() {
        // Returns the model number 2, which is neither a row count nor a property count.
        return __ENTITY_ID;
    }

    /**
     * Reads the id by calling Music.getId, so passing a null object throws NullPointerException.
     * The result is whatever value that getter returns for the id property.
     */
    static final class MusicIdGetter implements IdGetter<Music> {
        @Override
        public long getId(Music object) {
            return object.getId();
        }
    }
}
