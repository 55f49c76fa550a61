// Stand-in for ObjectBox (io.objectbox): a small in-memory object store; not the library.
package io.objectbox;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Boxes are made on the first boxFor and cached per class, so every cursor's store call reaches
 * the same rows.
 */
public class BoxStore {
    private final Map<Class<?>, EntityInfo<?>> entities = new HashMap<>();
    private final Map<Class<?>, Box<?>> boxes = new HashMap<>();

    BoxStore(List<EntityInfo<?>> entityInfos) {
        for (EntityInfo<?> info : entityInfos) entities.put(info.getEntityClass(), info);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> Box<T> boxFor(Class<T> entityClass) {
        Box<T> box = (Box<T>) boxes.get(entityClass);
        if (box == null) {
            EntityInfo<T> info = (EntityInfo<T>) entities.get(entityClass);
            if (info == null) throw new IllegalArgumentException(entityClass + " is not a registered entity");
            box = new Box<>(this, info);
            boxes.put(entityClass, box);
        }
        return box;
    }
}
