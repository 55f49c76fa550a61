/*
 * Writes HistoryBean objects into the store. put reads the nullable id and the name, passes the
 * name as the only value in a native collect call, and stores the id that call returns back on the
 * object. The name's property id is copied from HistoryBean_ when this class loads, and Factory
 * gives the store a new cursor bound to each transaction.
 */
package com.valravex.music.bean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

/**
 * ObjectBox Cursor class for "HistoryBean".
 */
public final class HistoryBeanCursor extends Cursor<HistoryBean> {

    private final static HistoryBean_.HistoryBeanIdGetter ID_GETTER = HistoryBean_.__ID_GETTER;

    private final static int __ID_name = HistoryBean_.name.id;

    public HistoryBeanCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, HistoryBean_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(HistoryBean entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(HistoryBean entity) {
        // The id is a boxed Long, so a new object may have null here. It is passed to the store as
        // 0, the id ObjectBox treats as new, so the store assigns a fresh one.
        Long id = entity.getId();
        String name = entity.getName();
        int __id2 = name != null ? __ID_name : 0;

        // Only the name slot is used; a null name is skipped via property id 0.
        long __assignedId = collect313311(cursor, id != null ? id : 0, 3,
                __id2, __id2 != 0 ? name : null, 0, null,
                0, null, 0, null,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0, 0, 0);

        // After this line the object's id is no longer null, so a second put of the same object
        // updates its row rather than adding another.
        entity.setId(__assignedId);
        return __assignedId;
    }

    static final class Factory implements io.objectbox.internal.CursorFactory<HistoryBean> {
        @Override
        public Cursor<HistoryBean> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            // Creates a new cursor on each call, tied to the given transaction and native handle.
            return new HistoryBeanCursor(tx, cursor, boxStore);
        }
    }

}
