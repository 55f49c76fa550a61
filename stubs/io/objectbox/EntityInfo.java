// Stand-in for ObjectBox (io.objectbox): a small in-memory object store; not the library.
package io.objectbox;

import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public interface EntityInfo<T> {
    Class<T> getEntityClass();

    String getEntityName();

    int getEntityId();

    Property<T>[] getAllProperties();

    Property<T> getIdProperty();

    String getDbName();

    CursorFactory<T> getCursorFactory();

    IdGetter<T> getIdGetter();
}
