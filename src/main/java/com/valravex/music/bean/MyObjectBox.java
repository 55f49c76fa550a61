/*
 * Builds the ObjectBox schema for five stored entities and hands it to a new store builder.
 * builder() first asks getModel for the serialized model, then registers the entity info for each
 * of the same five entities, and returns the builder without building it. getModel sets the
 * model-wide last entity, index and relation ids, then runs one helper per entity on a single
 * shared ModelBuilder. Each helper opens an entity, sets its id, long uid and last property id,
 * declares every property with its type, id, uid and sometimes flags, and closes the entity with
 * entityDone. Nothing is cached, so each builder() call rebuilds the model bytes from scratch.
 */
package com.valravex.music.bean;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;
import io.objectbox.model.PropertyType;

/**
 * Entry point for creating the ObjectBox store of this app.
 * Call {@link #builder()} and configure the returned builder.
 */
public class MyObjectBox {
    /**
     * Creates the model and a new {@link BoxStoreBuilder} with all entities of this app registered.
     */
    
    public static BoxStoreBuilder builder() {
        // The model bytes go into the constructor, so the schema is fixed before any entity is
        // registered; the entity() calls below add runtime entity info to the builder, not new
        // schema entries.
        BoxStoreBuilder builder = new BoxStoreBuilder(MyObjectBox.getModel());
        
                // These five registrations pair one-to-one with the five entities that getModel
                // declares, DownloadBean, EqualizerBean, HistoryBean, Music and RecentlyPlayBean.
                // An entity added to or removed from the schema has to be changed both here and in
                // getModel, or the two lists no longer describe the same set.
                builder.entity(DownloadBean_.__INSTANCE);
                builder.entity(EqualizerBean_.__INSTANCE);
                builder.entity(HistoryBean_.__INSTANCE);
                builder.entity(Music_.__INSTANCE);
                builder.entity(RecentlyPlayBean_.__INSTANCE);
        // The returned builder is still unbuilt; the caller configures it and calls build() on it
        // to open the store.
        return builder;
    }

    // Serialized schema of all entities, with their entity and property ids
    private static byte[] getModel() {
        // A fresh ModelBuilder is made on every call, and the helpers below all write into this
        // one instance, in the order they are called.
        ModelBuilder modelBuilder = new ModelBuilder();
        // The entity counter is 5 and its long uid is the same value DownloadBean is given in its
        // helper, so DownloadBean, with id 5, is the highest entity id; the others hold ids 1 to 4
        // (HistoryBean 1, Music 2, RecentlyPlayBean 3, EqualizerBean 4). A new entity would take
        // id 6 and then raise this pair to match it.
        modelBuilder.lastEntityId(
                5,
                6027985359293451973L
        );
        // The index counter is left at 0 with uid 0L; the property chains below call only id and
        // flags, and none of them declares an index.
        modelBuilder.lastIndexId(
                0,
                0L
        );
        // The relation counter stands at 6 even though no helper here declares a relation, so
        // relation ids up to 6 are already counted as used.
        modelBuilder.lastRelationId(
                6,
                5472295922740805640L
        );
        // Each helper opens, fills and closes one entity before the next helper begins, so one
        // helper's properties never land in another entity; the call sequence sets the order of
        // entities in the model, not their ids.
        buildEntityDownloadBean(modelBuilder);
        
        buildEntityEqualizerBean(
                modelBuilder
        );
        
        buildEntityHistoryBean(
                modelBuilder
        );
        
        buildEntityMusic(
                modelBuilder
        );
        
        buildEntityRecentlyPlayBean(
                modelBuilder
        );

        // All five entities are complete at this point, and the whole model is serialized into the
        // byte array that builder() passes to BoxStoreBuilder.
        return modelBuilder.build();
    }

    
    /**
     * Declares DownloadBean with 36 properties, all but three of them strings, numbered 1 to 37
     * but with no property holding id 36's neighbour gap; every id from 1 to 37 is used once.
     */
    private static void buildEntityDownloadBean(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("DownloadBean");
        // Entity id 5 matches the model's last entity id above. The last property id, 37, and its
        // uid are the same pair that nameEn is given below, which makes nameEn the newest property
        // of this entity; a new property would take 38.
        entityBuilder.id(5, 6027985359293451973L).lastPropertyId(37, 1862139205239609875L);
        
        
        
        // Every one of the five entities sets this same entity flag value of 1.
        entityBuilder.flags(1);

        
            
        // The id property is a Long with flags 129, the same value used for the id of
        // DownloadBean, EqualizerBean, Music and RecentlyPlayBean; only HistoryBean's id uses a
        // different value.
        entityBuilder.property("id", PropertyType.Long)
            .id(1, 7499231424899145830L)
            .flags(129);

        
        entityBuilder.property("name", PropertyType.String)
            .id(2, 7579416360298666283L)
            ;

        
        entityBuilder.property("nameZw", PropertyType.String)
            .id(3, 8381614736129051285L)
            ;

        
        // nameEn is listed third but carries the highest id, 37, so the listing order does not
        // follow the ids; a property is matched by its id and uid, not by where it appears.
        entityBuilder.property("nameEn", PropertyType.String)
            .id(37, 1862139205239609875L)
            ;

        
        entityBuilder.property("singerName", PropertyType.String)
            .id(4, 2107936264184947611L)
            ;

        
        entityBuilder.property("singerNameZw", PropertyType.String)
            .id(5, 7681451442424036807L)
            ;

        
        entityBuilder.property("album", PropertyType.String)
            .id(6, 6760561902174037237L)
            ;

        
        entityBuilder.property("albumZw", PropertyType.String)
            .id(7, 7227347782701104172L)
            ;

        
        entityBuilder.property("singerId", PropertyType.String)
            .id(8, 849589684986078620L)
            ;

        
        entityBuilder.property("albumId", PropertyType.String)
            .id(9, 1323132401740248102L)
            ;

        
        // time and date are both Long, yet time carries flags 4 and date carries flags 2, so
        // properties of one type do not share one flag value; copy the flags from the matching
        // property rather than by type.
        entityBuilder.property("time", PropertyType.Long)
            .id(10, 713846710490552938L)
            .flags(4);

        
        entityBuilder.property("music", PropertyType.String)
            .id(11, 1628757807807470031L)
            ;

        
        entityBuilder.property("musicLocalUrl", PropertyType.String)
            .id(12, 6210386031308421138L)
            ;

        
        entityBuilder.property("localUrl", PropertyType.String)
            .id(13, 8911678423152993813L)
            ;

        
        entityBuilder.property("lrc", PropertyType.String)
            .id(14, 4801720211041719401L)
            ;

        
        entityBuilder.property("lrcLocalUrl", PropertyType.String)
            .id(15, 369116688676447797L)
            ;

        
        // priceType, musicNum and date carry flags 2, while mv carries flags 4; properties of type
        // String here are declared with no flags call at all.
        entityBuilder.property("priceType", PropertyType.Int)
            .id(16, 7732904116175897176L)
            .flags(2);

        
        entityBuilder.property("mv", PropertyType.Int)
            .id(17, 7256772644444734685L)
            .flags(4);

        
        entityBuilder.property("mvFile", PropertyType.String)
            .id(18, 8458642071773084143L)
            ;

        
        entityBuilder.property("musicImg", PropertyType.String)
            .id(19, 853327189139882368L)
            ;

        
        entityBuilder.property("fileName", PropertyType.String)
            .id(20, 1293664855079607420L)
            ;

        
        entityBuilder.property("date", PropertyType.Long)
            .id(21, 3770772175827135529L)
            .flags(2);

        
        entityBuilder.property("img", PropertyType.String)
            .id(22, 759432850266028139L)
            ;

        
        entityBuilder.property("playNum", PropertyType.String)
            .id(23, 2949391311251735351L)
            ;

        
        entityBuilder.property("mvId", PropertyType.String)
            .id(24, 5487006681319480585L)
            ;

        
        entityBuilder.property("musicNum", PropertyType.Int)
            .id(25, 2913335282095851804L)
            .flags(2);

        
        entityBuilder.property("singerImg", PropertyType.String)
            .id(26, 7228839580726315436L)
            ;

        
        entityBuilder.property("singerHeadImg", PropertyType.String)
            .id(27, 8315662785932179975L)
            ;

        
        entityBuilder.property("des", PropertyType.String)
            .id(28, 9172483943974416972L)
            ;

        
        entityBuilder.property("desZw", PropertyType.String)
            .id(29, 1621170221982406960L)
            ;

        
        entityBuilder.property("file", PropertyType.String)
            .id(30, 7432722321017761898L)
            ;

        
        entityBuilder.property("createTime", PropertyType.String)
            .id(31, 1195793567429283876L)
            ;

        
        entityBuilder.property("intro", PropertyType.String)
            .id(32, 6730734818920055059L)
            ;

        
        entityBuilder.property("introZw", PropertyType.String)
            .id(33, 993421652956276516L)
            ;

        
        entityBuilder.property("albumName", PropertyType.String)
            .id(34, 7073084899269753696L)
            ;

        
        entityBuilder.property("albumNameZw", PropertyType.String)
            .id(35, 6153165711886274295L)
            ;

        
        // musicId is stored as a String in this entity, while RecentlyPlayBean stores its musicId
        // as a Long.
        entityBuilder.property("musicId", PropertyType.String)
            .id(36, 1732741779378831139L)
            ;

        
        
        
        // Closes DownloadBean so that the next helper's modelBuilder.entity call starts a separate
        // entity.
        entityBuilder.entityDone();
    }

    
    /**
     * Declares EqualizerBean with seven properties: the Long id, five Short values v1 to v5 and a
     * Long mode.
     */
    private static void buildEntityEqualizerBean(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("EqualizerBean");
        // The last property id is 9 with a uid that no property below carries, while the highest
        // id in use is 7, so ids 8 and 9 belong to no property here; a new property would take 10,
        // not 8.
        entityBuilder.id(4, 264897906464057716L).lastPropertyId(9, 6676171393272781779L);
        
        
        
        entityBuilder.flags(1);

        
            
        entityBuilder.property("id", PropertyType.Long)
            .id(1, 5808169485665384439L)
            .flags(129);

        
        // v1 to v5 share the type Short and the flag value 2 and take consecutive ids 2 to 6, so
        // their ids follow their listing order.
        entityBuilder.property("v1", PropertyType.Short)
            .id(2, 7087767130221925356L)
            .flags(2);

        
        entityBuilder.property("v2", PropertyType.Short)
            .id(3, 5000941939612419057L)
            .flags(2);

        
        entityBuilder.property("v3", PropertyType.Short)
            .id(4, 4458680257203908093L)
            .flags(2);

        
        entityBuilder.property("v4", PropertyType.Short)
            .id(5, 5874530483574466195L)
            .flags(2);

        
        entityBuilder.property("v5", PropertyType.Short)
            .id(6, 4643264747799186938L)
            .flags(2);

        
        // mode is a Long with flags 4, unlike the Short values before it that use flags 2.
        entityBuilder.property("mode", PropertyType.Long)
            .id(7, 2587703571216870819L)
            .flags(4);

        
        
        
        // Closes EqualizerBean before HistoryBean is opened.
        entityBuilder.entityDone();
    }

    
    /**
     * Declares HistoryBean, the smallest entity, with entity id 1 and just two properties, the
     * Long id and a String name.
     */
    private static void buildEntityHistoryBean(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("HistoryBean");
        // The last property id, 2, and its uid equal the name property's pair, so name is this
        // entity's newest property.
        entityBuilder.id(1, 602575257325070736L).lastPropertyId(2, 8104719468422844598L);
        
        
        
        entityBuilder.flags(1);

        
            
        // This id uses flags 131 where the other four entities' ids use 129, so the two flag
        // values are not interchangeable when copying an id declaration.
        entityBuilder.property("id", PropertyType.Long)
            .id(1, 1803084168237972082L)
            .flags(131);

        
        entityBuilder.property("name", PropertyType.String)
            .id(2, 8104719468422844598L)
            ;

        
        
        
        // Closes HistoryBean before Music is opened.
        entityBuilder.entityDone();
    }

    
    /**
     * Declares Music, the largest entity, with entity id 2; its property ids run up to 87 but skip
     * many values, so an id's number says nothing about where the property sits in this list.
     */
    private static void buildEntityMusic(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("Music");
        // The last property id, 87, and its uid equal the nameEn pair below; a new property here
        // would take 88.
        entityBuilder.id(2, 993980451217798184L).lastPropertyId(87, 179148007607733409L);
        
        
        
        entityBuilder.flags(1);

        
        // type comes first and holds property id 1, so the Long id of Music is property 2, unlike
        // the other four entities where id is property 1.
        entityBuilder.property("type", PropertyType.String)
            .id(1, 802056354632364114L)
            ;

        
            
        entityBuilder.property("id", PropertyType.Long)
            .id(2, 4797926671138636584L)
            .flags(129);

        
        entityBuilder.property("name", PropertyType.String)
            .id(3, 5679990918044891812L)
            ;

        
        entityBuilder.property("nameZw", PropertyType.String)
            .id(4, 8968900689346575606L)
            ;

        
        // nameEn carries id 87, the highest in use, although it is listed fifth.
        entityBuilder.property("nameEn", PropertyType.String)
            .id(87, 179148007607733409L)
            ;

        
        entityBuilder.property("singerName", PropertyType.String)
            .id(5, 6304449002120899376L)
            ;

        
        entityBuilder.property("singerNameZw", PropertyType.String)
            .id(6, 190121999743217953L)
            ;

        
        // musicName and musicNameZw carry ids 83 and 84, and togetherSingerName and
        // togetherSingerNameZw further down carry 85 and 86, so these four were numbered just
        // below nameEn's 87.
        entityBuilder.property("musicName", PropertyType.String)
            .id(83, 1857901402846888897L)
            ;

        
        entityBuilder.property("musicNameZw", PropertyType.String)
            .id(84, 230626555913507626L)
            ;

        
        entityBuilder.property("album", PropertyType.String)
            .id(7, 562411623637769745L)
            ;

        
        entityBuilder.property("albumZw", PropertyType.String)
            .id(61, 3677813731094806790L)
            ;

        
        entityBuilder.property("singerId", PropertyType.String)
            .id(8, 8725259272358669556L)
            ;

        
        entityBuilder.property("albumId", PropertyType.String)
            .id(9, 8310302561558492711L)
            ;

        
        entityBuilder.property("togetherSingerName", PropertyType.String)
            .id(85, 8949258388357624633L)
            ;

        
        entityBuilder.property("togetherSingerNameZw", PropertyType.String)
            .id(86, 3966838649832871297L)
            ;

        
        entityBuilder.property("trackNumber", PropertyType.Int)
            .id(10, 3739430964416901637L)
            .flags(4);

        
        entityBuilder.property("time", PropertyType.Long)
            .id(11, 9086807971836592641L)
            .flags(4);

        
        // isLove and isOnline are Bool properties, and both use flags 4, the same value as the
        // Long time and Int trackNumber above.
        entityBuilder.property("isLove", PropertyType.Bool)
            .id(12, 6618045405080395201L)
            .flags(4);

        
        entityBuilder.property("isOnline", PropertyType.Bool)
            .id(13, 3665013389786191085L)
            .flags(4);

        
        entityBuilder.property("music", PropertyType.String)
            .id(14, 3624961232845686994L)
            ;

        
        entityBuilder.property("musicHd", PropertyType.String)
            .id(75, 1192774510059335938L)
            ;

        
        entityBuilder.property("musicMaster", PropertyType.String)
            .id(76, 7071055487288452735L)
            ;

        
        entityBuilder.property("toneQuality", PropertyType.String)
            .id(79, 5063963223932880342L)
            ;

        
        entityBuilder.property("musicLocalUrl", PropertyType.String)
            .id(31, 3688979279867085794L)
            ;

        
        entityBuilder.property("localUrl", PropertyType.String)
            .id(64, 1559891334502326149L)
            ;

        
        entityBuilder.property("lrc", PropertyType.String)
            .id(15, 4085259608114565127L)
            ;

        
        entityBuilder.property("lrcLocalUrl", PropertyType.String)
            .id(32, 1771135402076244115L)
            ;

        
        entityBuilder.property("lrcZw", PropertyType.String)
            .id(16, 5355858992353410780L)
            ;

        
        entityBuilder.property("lrcZWLocalUrl", PropertyType.String)
            .id(33, 8012434663746759168L)
            ;

        
        entityBuilder.property("priceType", PropertyType.Int)
            .id(17, 2234232358217962867L)
            .flags(2);

        
        entityBuilder.property("mv", PropertyType.Int)
            .id(18, 6054967951332790888L)
            .flags(4);

        
        entityBuilder.property("mvFile", PropertyType.String)
            .id(19, 6321801998336387475L)
            ;

        
        entityBuilder.property("musicImg", PropertyType.String)
            .id(20, 1682530473839459258L)
            ;

        
        entityBuilder.property("coverBig", PropertyType.String)
            .id(21, 2303192599373256687L)
            ;

        
        entityBuilder.property("coverSmall", PropertyType.String)
            .id(22, 4963091611756623726L)
            ;

        
        entityBuilder.property("fileName", PropertyType.String)
            .id(23, 5719412068551094250L)
            ;

        
        entityBuilder.property("fileSize", PropertyType.Long)
            .id(24, 6369243386041859092L)
            .flags(4);

        
        entityBuilder.property("year", PropertyType.String)
            .id(25, 6335491069105291762L)
            ;

        
        entityBuilder.property("videoUrl", PropertyType.String)
            .id(70, 3817032269402735700L)
            ;

        
        entityBuilder.property("date", PropertyType.Long)
            .id(26, 8111989954125358906L)
            .flags(4);

        
        entityBuilder.property("delStatus", PropertyType.Long)
            .id(67, 7546913817830835614L)
            .flags(4);

        
        entityBuilder.property("img", PropertyType.String)
            .id(35, 1068073459297525323L)
            ;

        
        entityBuilder.property("bjimg", PropertyType.String)
            .id(80, 1106307107940739330L)
            ;

        
        entityBuilder.property("bgimg", PropertyType.String)
            .id(81, 7500361936473032678L)
            ;

        
        entityBuilder.property("countNum", PropertyType.String)
            .id(82, 4848606637167141532L)
            ;

        
        entityBuilder.property("playNum", PropertyType.String)
            .id(36, 8837234813449005373L)
            ;

        
        entityBuilder.property("mvId", PropertyType.String)
            .id(37, 831690120383789021L)
            ;

        
        entityBuilder.property("musicNum", PropertyType.Int)
            .id(38, 2495480816680003346L)
            .flags(2);

        
        entityBuilder.property("songNum", PropertyType.Int)
            .id(68, 4816190111045370406L)
            .flags(2);

        
        entityBuilder.property("buyNum", PropertyType.Int)
            .id(39, 3131788666331520609L)
            .flags(2);

        
        entityBuilder.property("singerImg", PropertyType.String)
            .id(40, 7400937511129533452L)
            ;

        
        entityBuilder.property("singerHeadImg", PropertyType.String)
            .id(41, 4740584340016647779L)
            ;

        
        entityBuilder.property("des", PropertyType.String)
            .id(42, 4845279686917449511L)
            ;

        
        entityBuilder.property("desZw", PropertyType.String)
            .id(43, 6640285471199517213L)
            ;

        
        entityBuilder.property("commentNum", PropertyType.Int)
            .id(44, 2461778103931556330L)
            .flags(2);

        
        entityBuilder.property("collectCount", PropertyType.Int)
            .id(72, 6075524989224102183L)
            .flags(2);

        
        entityBuilder.property("likeCount", PropertyType.Int)
            .id(73, 8681495976134016270L)
            .flags(2);

        
        entityBuilder.property("recordType", PropertyType.Int)
            .id(46, 6159892910424084832L)
            .flags(2);

        
        // price and albumPrice are the only Double properties in the model; both use flags 2.
        entityBuilder.property("price", PropertyType.Double)
            .id(45, 819380636381772299L)
            .flags(2);

        
        entityBuilder.property("albumPrice", PropertyType.Double)
            .id(69, 4481051589249575474L)
            .flags(2);

        
        entityBuilder.property("collect", PropertyType.Int)
            .id(48, 3601047937144981606L)
            .flags(2);

        
        entityBuilder.property("sheet", PropertyType.Int)
            .id(59, 7569560638151935610L)
            .flags(2);

        
        entityBuilder.property("isLiked", PropertyType.Int)
            .id(74, 1765839349649487493L)
            .flags(2);

        
        entityBuilder.property("play", PropertyType.Int)
            .id(54, 8413995198338027463L)
            .flags(2);

        
        entityBuilder.property("ad", PropertyType.Int)
            .id(49, 3228798965209276947L)
            .flags(2);

        
        entityBuilder.property("isInFavoriteSheet", PropertyType.Int)
            .id(71, 3042879968722537768L)
            .flags(2);

        
        entityBuilder.property("adVideo", PropertyType.String)
            .id(50, 4759322886579669569L)
            ;

        
        entityBuilder.property("file", PropertyType.String)
            .id(51, 4906966136915413820L)
            ;

        
        entityBuilder.property("createTime", PropertyType.String)
            .id(47, 200250126556474115L)
            ;

        
        entityBuilder.property("intro", PropertyType.String)
            .id(52, 2171410591317046225L)
            ;

        
        entityBuilder.property("introZw", PropertyType.String)
            .id(53, 6979504277399728364L)
            ;

        
        entityBuilder.property("albumName", PropertyType.String)
            .id(55, 3641579156034204453L)
            ;

        
        entityBuilder.property("albumNameZw", PropertyType.String)
            .id(56, 6724225217861109494L)
            ;

        
        entityBuilder.property("publishTime", PropertyType.String)
            .id(57, 3002142654912739291L)
            ;

        
        // musicId is a String here with id 60, as in DownloadBean where it is a String with id 36;
        // property ids are numbered per entity, so equal names in different entities do not share
        // ids.
        entityBuilder.property("musicId", PropertyType.String)
            .id(60, 6851852444006196424L)
            ;

        
        entityBuilder.property("follow", PropertyType.Int)
            .id(58, 6332508049484873590L)
            .flags(2);

        
        
        
        // Closes Music before RecentlyPlayBean is opened.
        entityBuilder.entityDone();
    }

    
    /**
     * Declares RecentlyPlayBean with entity id 3, mostly strings, plus Int counters and Long
     * values for the id, musicId, time and recentlyTime.
     */
    private static void buildEntityRecentlyPlayBean(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("RecentlyPlayBean");
        // The last property id, 38, and its uid equal the nameEn pair below; ids 2 and 38 of the
        // range are handled as in the other entities, with the highest one listed mid-way rather
        // than last.
        entityBuilder.id(3, 3230906820676682551L).lastPropertyId(38, 597236335989896906L);
        
        
        
        entityBuilder.flags(1);

        
            
        entityBuilder.property("id", PropertyType.Long)
            .id(1, 7396379264706901756L)
            .flags(129);

        
        entityBuilder.property("currentType", PropertyType.String)
            .id(19, 8071027520665578631L)
            ;

        
        entityBuilder.property("type", PropertyType.String)
            .id(22, 5297919636963142857L)
            ;

        
        // musicId here is a Long with flags 2, where Music and DownloadBean store musicId as a
        // String.
        entityBuilder.property("musicId", PropertyType.Long)
            .id(20, 6380392752905762189L)
            .flags(2);

        
        entityBuilder.property("img", PropertyType.String)
            .id(3, 5657723189958944572L)
            ;

        
        entityBuilder.property("name", PropertyType.String)
            .id(4, 6768691294050420032L)
            ;

        
        entityBuilder.property("nameZw", PropertyType.String)
            .id(5, 1139727705609403242L)
            ;

        
        entityBuilder.property("nameEn", PropertyType.String)
            .id(38, 597236335989896906L)
            ;

        
        entityBuilder.property("singerName", PropertyType.String)
            .id(6, 1483487346746612453L)
            ;

        
        entityBuilder.property("singerNameZw", PropertyType.String)
            .id(7, 5667642017673317203L)
            ;

        
        entityBuilder.property("singerHeadImg", PropertyType.String)
            .id(25, 8705944883489253355L)
            ;

        
        entityBuilder.property("album", PropertyType.String)
            .id(8, 1188538181034488790L)
            ;

        
        entityBuilder.property("albumZw", PropertyType.String)
            .id(21, 5265719891986471623L)
            ;

        
        entityBuilder.property("albumName", PropertyType.String)
            .id(9, 3636334756452181806L)
            ;

        
        entityBuilder.property("albumNameZw", PropertyType.String)
            .id(10, 3822157287422354600L)
            ;

        
        entityBuilder.property("publishTime", PropertyType.String)
            .id(26, 5858833083879804697L)
            ;

        
        entityBuilder.property("musicNum", PropertyType.Int)
            .id(11, 6868066645322761571L)
            .flags(2);

        
        entityBuilder.property("des", PropertyType.String)
            .id(12, 5515461837243570259L)
            ;

        
        entityBuilder.property("desZw", PropertyType.String)
            .id(13, 687650984590296046L)
            ;

        
        entityBuilder.property("music", PropertyType.String)
            .id(27, 2835447234470140799L)
            ;

        
        entityBuilder.property("musicLocalUrl", PropertyType.String)
            .id(28, 5108708343832812880L)
            ;

        
        entityBuilder.property("localUrl", PropertyType.String)
            .id(29, 2156847290599179094L)
            ;

        
        entityBuilder.property("lrc", PropertyType.String)
            .id(30, 9036876961601956642L)
            ;

        
        entityBuilder.property("lrcLocalUrl", PropertyType.String)
            .id(31, 6442390828180382475L)
            ;

        
        entityBuilder.property("lrcZw", PropertyType.String)
            .id(32, 6965265486596337509L)
            ;

        
        entityBuilder.property("lrcZWLocalUrl", PropertyType.String)
            .id(33, 3902829273522533415L)
            ;

        
        entityBuilder.property("createTime", PropertyType.String)
            .id(14, 884184686286304788L)
            ;

        
        entityBuilder.property("singerId", PropertyType.String)
            .id(23, 9208318292413430547L)
            ;

        
        entityBuilder.property("commentNum", PropertyType.Int)
            .id(24, 6829265123469226709L)
            .flags(2);

        
        entityBuilder.property("collectCount", PropertyType.Int)
            .id(36, 7191788635727161224L)
            .flags(2);

        
        entityBuilder.property("likeCount", PropertyType.Int)
            .id(37, 2541936987512940929L)
            .flags(2);

        
        entityBuilder.property("sheet", PropertyType.Int)
            .id(35, 8939574597406266633L)
            .flags(2);

        
        entityBuilder.property("priceType", PropertyType.Int)
            .id(15, 6981407806557502625L)
            .flags(2);

        
        entityBuilder.property("file", PropertyType.String)
            .id(16, 1769182275291622870L)
            ;

        
        // time is a Long with flags 4 while recentlyTime below is a Long with flags 2, the same
        // split as time and date in DownloadBean.
        entityBuilder.property("time", PropertyType.Long)
            .id(17, 1935066909926091187L)
            .flags(4);

        
        entityBuilder.property("playNum", PropertyType.String)
            .id(18, 997297806083874247L)
            ;

        
        // recentlyTime is the last property listed but carries id 34, below the 35 to 38 used by
        // sheet, collectCount, likeCount and nameEn.
        entityBuilder.property("recentlyTime", PropertyType.Long)
            .id(34, 1378012616782954112L)
            .flags(2);

        
        
        
        // Closes RecentlyPlayBean, the last entity, after which getModel builds the model bytes.
        entityBuilder.entityDone();
    }
    
}
