// Stand-in for ObjectBox (io.objectbox): a small in-memory object store; not the library.
package io.objectbox;

import java.util.HashMap;
import java.util.Map;

/** The generated put() hands the values over in collect* calls (property id, value); they form one row. */
public abstract class Cursor<T> {
    /**
     * Unlike ObjectBox, where the collect calls go to native code, values here gather in one map
     * from the call flagged first to the one flagged complete. Only that last call stores the row
     * and returns its id; earlier calls return 0.
     */
    protected static final int PUT_FLAG_FIRST = 1;
    protected static final int PUT_FLAG_COMPLETE = 2;

    protected final Transaction tx;
    protected final long cursor;
    protected final EntityInfo<T> entityInfo;
    protected final BoxStore boxStore;
    private Map<Integer, Object> row = new HashMap<>();

    protected Cursor(Transaction tx, long cursor, EntityInfo<T> entityInfo, BoxStore boxStore) {
        this.tx = tx;
        this.cursor = cursor;
        this.entityInfo = entityInfo;
        this.boxStore = boxStore;
    }

    public abstract long getId(T entity);

    public abstract long put(T entity);

    private long collect(long keyId, int flags, Object... idValuePairs) {
        if ((flags & PUT_FLAG_FIRST) != 0) row = new HashMap<>();
        for (int i = 0; i < idValuePairs.length; i += 2) {
            int propertyId = (Integer) idValuePairs[i];
            // Id 0 marks an unused slot, and null values are left out.
            if (propertyId != 0 && idValuePairs[i + 1] != null) row.put(propertyId, idValuePairs[i + 1]);
        }
        if ((flags & PUT_FLAG_COMPLETE) == 0) return 0;
        Map<Integer, Object> done = row;
        row = new HashMap<>();
        return boxStore.boxFor(entityInfo.getEntityClass()).store(keyId, done);
    }

    protected long collect400000(long cursor, long keyId, int flags,
                                 int idStr1, String str1, int idStr2, String str2,
                                 int idStr3, String str3, int idStr4, String str4) {
        return collect(keyId, flags, idStr1, str1, idStr2, str2, idStr3, str3, idStr4, str4);
    }

    protected long collect313311(long cursor, long keyId, int flags,
                                 int idStr1, String str1, int idStr2, String str2, int idStr3, String str3,
                                 int idBytes, byte[] bytes,
                                 int idLong1, long long1, int idLong2, long long2, int idLong3, long long3,
                                 int idInt1, int int1, int idInt2, int int2, int idInt3, int int3,
                                 int idFloat, float float1, int idDouble, double double1) {
        return collect(keyId, flags, idStr1, str1, idStr2, str2, idStr3, str3, idBytes, bytes,
                idLong1, long1, idLong2, long2, idLong3, long3, idInt1, int1, idInt2, int2, idInt3, int3,
                idFloat, float1, idDouble, double1);
    }

    protected long collect004000(long cursor, long keyId, int flags,
                                 int idLong1, long long1, int idLong2, long long2,
                                 int idLong3, long long3, int idLong4, long long4) {
        return collect(keyId, flags, idLong1, long1, idLong2, long2, idLong3, long3, idLong4, long4);
    }
}
