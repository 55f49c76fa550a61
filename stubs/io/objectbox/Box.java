// Stand-in for ObjectBox (io.objectbox): a small in-memory object store; not the library.
package io.objectbox;

import io.objectbox.query.QueryBuilder;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

/** Rows are maps property id -> value; entities are rebuilt by reflection from the property names. */
public class Box<T> {
    /**
     * put() runs the entity's generated cursor, whose final collect call hands the row to store().
     * Reading back needs a no-argument constructor and a field named as each property, looked up
     * through the superclasses.
     */
    private final BoxStore store;
    private final EntityInfo<T> info;
    private final TreeMap<Long, Map<Integer, Object>> rows = new TreeMap<>();
    private long lastId;

    Box(BoxStore store, EntityInfo<T> info) {
        this.store = store;
        this.info = info;
    }

    public synchronized long put(T entity) {
        return info.getCursorFactory().createCursor(new Transaction(), 0, store).put(entity);
    }

    synchronized long store(long id, Map<Integer, Object> row) {
        // An id of 0 takes the next after the highest ever stored, so ids are not reused after
        // removal; e.g. with ids 3 and 7 stored and 7 removed, the next new id is 8.
        if (id == 0) id = ++lastId;
        else lastId = Math.max(lastId, id);
        row.put(info.getIdProperty().id, id);
        rows.put(id, row);
        return id;
    }

    public synchronized boolean remove(long id) {
        return rows.remove(id) != null;
    }

    public void remove(T entity) {
        remove(info.getIdGetter().getId(entity));
    }

    public synchronized void removeAll() {
        rows.clear();
    }

    public QueryBuilder<T> query() {
        return new QueryBuilder<>(this);
    }

    /** For io.objectbox.query: matching entities, in id order unless an order is given. */
    public synchronized List<T> internalFind(Predicate<Map<Integer, Object>> where, Comparator<Map<Integer, Object>> order) {
        List<Map<Integer, Object>> found = new ArrayList<>();
        for (Map<Integer, Object> row : rows.values()) if (where.test(row)) found.add(row);
        if (order != null) found.sort(order);
        List<T> result = new ArrayList<>();
        for (Map<Integer, Object> row : found) result.add(materialise(row));
        return result;
    }

    /** For io.objectbox.query: deletes the matching rows, returns how many. */
    public synchronized long internalRemove(Predicate<Map<Integer, Object>> where) {
        long count = 0;
        for (Iterator<Map<Integer, Object>> it = rows.values().iterator(); it.hasNext(); ) {
            if (where.test(it.next())) {
                it.remove();
                count++;
            }
        }
        return count;
    }

    private T materialise(Map<Integer, Object> row) {
        try {
            Constructor<T> constructor = info.getEntityClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            T entity = constructor.newInstance();
            for (Property<T> property : info.getAllProperties()) {
                Field field = field(property.name);
                Object value = row.get(property.id);
                if (value != null) field.set(entity, convert(value, field.getType()));
                else if (!field.getType().isPrimitive()) field.set(entity, null);
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot read " + info.getEntityName(), e);
        }
    }

    private Field field(String name) throws NoSuchFieldException {
        for (Class<?> c = info.getEntityClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(info.getEntityName() + "." + name);
    }

    private static Object convert(Object value, Class<?> type) {
        if (type.isInstance(value) || !(value instanceof Number)) return value;
        Number n = (Number) value;
        if (type == long.class || type == Long.class) return n.longValue();
        if (type == int.class || type == Integer.class) return n.intValue();
        if (type == short.class || type == Short.class) return n.shortValue();
        if (type == byte.class || type == Byte.class) return n.byteValue();
        if (type == double.class || type == Double.class) return n.doubleValue();
        if (type == float.class || type == Float.class) return n.floatValue();
        if (type == boolean.class || type == Boolean.class) return n.longValue() != 0;
        return value;
    }
}
