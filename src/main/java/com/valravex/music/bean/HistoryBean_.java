/*
 * Describes the HistoryBean entity to the ObjectBox store: a nullable Long id and a name. It gives
 * the store the entity's name, model id 1, class, cursor factory and id getter. The id getter is
 * the one spot here that bridges the nullable id to the store's primitive ids, and
 * HistoryBeanCursor reuses both it and the name's property id.
 */
package com.valravex.music.bean;

import io.objectbox.EntityInfo;

/**
 * Properties for entity "HistoryBean". Can be used for QueryBuilder and for referencing DB names.
 */
public final class HistoryBean_ implements EntityInfo<HistoryBean> {

    // Must be created before the properties, which reference it.
    public final static HistoryBean_ __INSTANCE = new HistoryBean_();

    /**
     * A boxed Long id, so a HistoryBean can exist with no id at all. Code reading the id must
     * handle null; the id getter below maps null to 0.
     */
    public final static io.objectbox.Property<HistoryBean> id = new io.objectbox.Property<>(__INSTANCE, 0, 1, Long.class, "id", true, "id");

    public final static io.objectbox.Property<HistoryBean> name = new io.objectbox.Property<>(__INSTANCE, 1, 2, String.class, "name");

    /**
     * Declared after both properties so neither entry is null. Index 0 is id and index 1 is name,
     * matching their positions.
     */
    @SuppressWarnings("unchecked")
    public final static io.objectbox.Property<HistoryBean>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
            id,
            name
    };

    public final static io.objectbox.Property<HistoryBean> __ID_PROPERTY = id;

    public final static io.objectbox.internal.CursorFactory<HistoryBean> __CURSOR_FACTORY = new HistoryBeanCursor.Factory();
    public static final String __DB_NAME = "HistoryBean";

    final static HistoryBeanIdGetter __ID_GETTER = new HistoryBeanIdGetter();
    /**
     * Model id of this entity. It is distinct from EqualizerBean's 4 and DownloadBean's 5.
     */
    public static final int __ENTITY_ID = 1;

    public static final String __ENTITY_NAME = "HistoryBean";

    public static final Class<HistoryBean> __ENTITY_CLASS = HistoryBean.class;

    @Override
    public Class<HistoryBean> getEntityClass() {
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
    public io.objectbox.Property<HistoryBean>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public io.objectbox.Property<HistoryBean> getIdProperty() {
        return __ID_PROPERTY;
    }


    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public io.objectbox.internal.CursorFactory<HistoryBean> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public io.objectbox.internal.IdGetter<HistoryBean> getIdGetter() {
        return __ID_GETTER;
    }

    static final class HistoryBeanIdGetter implements io.objectbox.internal.IdGetter<HistoryBean> {
        @Override
        public long getId(HistoryBean object) {
            // A fresh HistoryBean whose id is null reports 0 here, the value the store reads as
            // not yet stored. One stored earlier with id 12 reports 12.
            Long id = object.getId();
            return id != null ? id : 0;
        }
    }

}
