// Stand-in for ObjectBox (io.objectbox): a small in-memory object store; not the library.
package io.objectbox.internal;

public interface IdGetter<T> {
    long getId(T entity);
}
