// Stand-in for ObjectBox (io.objectbox): a small in-memory object store; not the library.
package io.objectbox.query;

import io.objectbox.Box;
import io.objectbox.Property;

import java.util.Comparator;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

public class QueryBuilder<T> {
    private final Box<T> box;
    private Predicate<Map<Integer, Object>> where = row -> true;
    private Comparator<Map<Integer, Object>> order;

    public QueryBuilder(Box<T> box) {
        this.box = box;
    }

    public QueryBuilder<T> equal(Property<T> property, long value) {
        return where(row -> row.get(property.id) instanceof Number && ((Number) row.get(property.id)).longValue() == value);
    }

    public QueryBuilder<T> equal(Property<T> property, String value) {
        return where(row -> Objects.equals(row.get(property.id), value));
    }

    public QueryBuilder<T> less(Property<T> property, long value) {
        return where(row -> row.get(property.id) instanceof Number && ((Number) row.get(property.id)).longValue() < value);
    }

    public QueryBuilder<T> order(Property<T> property) {
        return orderBy(Comparator.comparing(row -> row.get(property.id), QueryBuilder::compareValues));
    }

    public QueryBuilder<T> orderDesc(Property<T> property) {
        return orderBy(Comparator.comparing((Map<Integer, Object> row) -> row.get(property.id), QueryBuilder::compareValues).reversed());
    }

    public Query<T> build() {
        return new Query<>(box, where, order);
    }

    private QueryBuilder<T> where(Predicate<Map<Integer, Object>> condition) {
        where = where.and(condition);
        return this;
    }

    private QueryBuilder<T> orderBy(Comparator<Map<Integer, Object>> comparator) {
        order = order == null ? comparator : order.thenComparing(comparator);
        return this;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) return a == b ? 0 : (a == null ? -1 : 1);
        if (a instanceof Number && b instanceof Number) {
            if (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float) {
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            }
            return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
        }
        // Strings are ordered by String.compareTo, which is case-sensitive ("Z" before "a"),
        // unlike ObjectBox, whose default order is case-insensitive for ASCII letters unless a
        // case-sensitive order flag is given.
        return ((Comparable) a).compareTo(b);
    }
}
