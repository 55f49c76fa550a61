/*
 * Writes EqualizerBean objects into the store. put reads the five optional Short values and the
 * mode, packs them with their property ids into one native collect call, and stores the id that
 * call returns back on the object. The property ids are copied once from EqualizerBean_ when this
 * class loads, and Factory is how the store obtains a cursor bound to a transaction.
 */
package com.valravex.music.bean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

/**
 * ObjectBox Cursor class for "EqualizerBean".
 */
public final class EqualizerBeanCursor extends Cursor<EqualizerBean> {

    /**
     * The id getter is shared with EqualizerBean_, so both classes derive an entity's id the same
     * way.
     */
    private final static EqualizerBean_.EqualizerBeanIdGetter ID_GETTER = EqualizerBean_.__ID_GETTER;

    private final static int __ID_v1 = EqualizerBean_.v1.id;
    private final static int __ID_v2 = EqualizerBean_.v2.id;
    private final static int __ID_v3 = EqualizerBean_.v3.id;
    private final static int __ID_v4 = EqualizerBean_.v4.id;
    private final static int __ID_v5 = EqualizerBean_.v5.id;
    private final static int __ID_mode = EqualizerBean_.mode.id;

    public EqualizerBeanCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, EqualizerBean_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(EqualizerBean entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(EqualizerBean entity) {
        Short __obj5 = entity.getV1();
        // The value paired with id 0 is never used. For example, v1 = -4 gives the pair (__ID_v1,
        // -4L), while v1 = null gives (0, 0L).
        int __id5 = __obj5 != null ? __ID_v1 : 0;
        Short __obj6 = entity.getV2();
        int __id6 = __obj6 != null ? __ID_v2 : 0;
        Short __obj7 = entity.getV3();
        int __id7 = __obj7 != null ? __ID_v3 : 0;
        Short __obj8 = entity.getV4();
        int __id8 = __obj8 != null ? __ID_v4 : 0;
        Short __obj9 = entity.getV5();
        int __id9 = __obj9 != null ? __ID_v5 : 0;

        // Null values are written with property id 0, i.e. skipped; v1, v2 use long slots, v3 to v5 int slots.
        long __assignedId = collect313311(cursor, entity.getId(), 3,
                0, null, 0, null,
                0, null, 0, null,
                __ID_mode, entity.getMode(),
                __id5, __id5 != 0 ? __obj5.shortValue() : 0L,
                __id6, __id6 != 0 ? __obj6.shortValue() : 0L,
                __id7, __id7 != 0 ? __obj7.shortValue() : 0,
                __id8, __id8 != 0 ? __obj8.shortValue() : 0,
                __id9, __id9 != 0 ? __obj9.shortValue() : 0,
                0, 0.0F, 0, 0.0);

        // Copying the assigned id back means a later put of the same object targets the same row
        // instead of creating a new one. A new object passed in with id 0 comes back carrying its
        // fresh id.
        entity.setId(__assignedId);
        return __assignedId;
    }

    /**
     * Returns a new cursor on each call, bound to the given transaction and native cursor handle.
     */
    static final class Factory implements io.objectbox.internal.CursorFactory<EqualizerBean> {
        @Override
        public Cursor<EqualizerBean> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new EqualizerBeanCursor(tx, cursor, boxStore);
        }
    }

}
