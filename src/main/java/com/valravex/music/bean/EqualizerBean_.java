/*
 * Describes the EqualizerBean entity to the ObjectBox store: an id, five optional Short values and
 * a mode. It also provides the entity's name, model id 4, class, cursor factory and id getter
 * through the EntityInfo getters. EqualizerBeanCursor reads the property ids and the id getter
 * from here, so the Property constants must keep their current model ids for stored values to land
 * in the right fields.
 */
package com.valravex.music.bean;

import io.objectbox.EntityInfo;

/**
 * Properties for entity "EqualizerBean". Can be used for QueryBuilder and for referencing DB names.
 */
public final class EqualizerBean_ implements EntityInfo<EqualizerBean> {

    // Must be created before the properties, which reference it.
    public final static EqualizerBean_ __INSTANCE = new EqualizerBean_();

    public final static io.objectbox.Property<EqualizerBean> id = new io.objectbox.Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    /**
     * v1 to v5 are boxed Short, so each may be null. The cursor writes a null one under property
     * id 0, and a non-null one is widened to long or int before writing.
     */
    public final static io.objectbox.Property<EqualizerBean> v1 = new io.objectbox.Property<>(__INSTANCE, 1, 2, Short.class, "v1");
    public final static io.objectbox.Property<EqualizerBean> v2 = new io.objectbox.Property<>(__INSTANCE, 2, 3, Short.class, "v2");
    public final static io.objectbox.Property<EqualizerBean> v3 = new io.objectbox.Property<>(__INSTANCE, 3, 4, Short.class, "v3");
    public final static io.objectbox.Property<EqualizerBean> v4 = new io.objectbox.Property<>(__INSTANCE, 4, 5, Short.class, "v4");
    public final static io.objectbox.Property<EqualizerBean> v5 = new io.objectbox.Property<>(__INSTANCE, 5, 6, Short.class, "v5");
    /**
     * mode is a primitive long and always has a value, so the cursor writes it on every put
     * without a null check.
     */
    public final static io.objectbox.Property<EqualizerBean> mode = new io.objectbox.Property<>(__INSTANCE, 6, 7, long.class, "mode");

    /**
     * Declared after every property so that none of its entries is null. Order follows the
     * positions 0 to 6, with id at index 0.
     */
    @SuppressWarnings("unchecked")
    public final static io.objectbox.Property<EqualizerBean>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
            id,
            v1,
            v2,
            v3,
            v4,
            v5,
            mode
    };

    /**
     * Alias of id, so getIdProperty and __ALL_PROPERTIES[0] are the same object.
     */
    public final static io.objectbox.Property<EqualizerBean> __ID_PROPERTY = id;

    public final static io.objectbox.internal.CursorFactory<EqualizerBean> __CURSOR_FACTORY = new EqualizerBeanCursor.Factory();
    public static final String __DB_NAME = "EqualizerBean";

    /**
     * Package-private so EqualizerBeanCursor can reuse this one instance.
     */
    final static EqualizerBeanIdGetter __ID_GETTER = new EqualizerBeanIdGetter();
    /**
     * Model id of this entity. It differs from DownloadBean's 5 and HistoryBean's 1, so each
     * entity is told apart by number.
     */
    public static final int __ENTITY_ID = 4;

    public static final String __ENTITY_NAME = "EqualizerBean";

    public static final Class<EqualizerBean> __ENTITY_CLASS = EqualizerBean.class;

    @Override
    public Class<EqualizerBean> getEntityClass() {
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

    @Override
    public io.objectbox.Property<EqualizerBean>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public io.objectbox.Property<EqualizerBean> getIdProperty() {
        return __ID_PROPERTY;
    }


    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public io.objectbox.internal.CursorFactory<EqualizerBean> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public io.objectbox.internal.IdGetter<EqualizerBean> getIdGetter() {
        return __ID_GETTER;
    }

    static final class EqualizerBeanIdGetter implements io.objectbox.internal.IdGetter<EqualizerBean> {
        @Override
        public long getId(EqualizerBean object) {
            // The id is a primitive long, so no null handling is needed. An object not yet stored
            // reports 0.
            return object.getId();
        }
    }

}
