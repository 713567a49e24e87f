// Stand-in for io.realm.RealmQuery because the real Realm needs its native library and bytecode
// plugin. Filters the stand-in store by the model's fields (read by reflection), sorts and finds.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class RealmQuery<E extends RealmObject> {

    private interface Condition {
        boolean test(Object value);
    }

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Field> fieldsTested = new ArrayList<>();
    private final List<Condition> conditions = new ArrayList<>();
    private Field sortField;
    private Sort sortOrder;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    private RealmQuery<E> add(String fieldName, Condition condition) {
        fieldsTested.add(Realm.field(clazz, fieldName));
        conditions.add(condition);
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return equalNumber(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return equalNumber(fieldName, value);
    }

    private RealmQuery<E> equalNumber(String fieldName, final Number value) {
        // A null value matches no row here, while Realm's equalTo with null finds rows whose field
        // is null.
        return add(fieldName, v -> v instanceof Number && value != null
                && ((Number) v).longValue() == value.longValue());
    }

    public RealmQuery<E> lessThan(String fieldName, long value) {
        return add(fieldName, v -> v instanceof Number && ((Number) v).longValue() < value);
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return contains(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        if (value == null)
            throw new IllegalArgumentException("Non-null 'value' required");
        final boolean insensitive = casing == Case.INSENSITIVE;
        final String wanted = insensitive ? value.toLowerCase(Locale.ROOT) : value;
        return add(fieldName, v -> v instanceof String
                && (insensitive ? ((String) v).toLowerCase(Locale.ROOT) : (String) v).contains(wanted));
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        this.sortField = Realm.field(clazz, fieldName);
        this.sortOrder = sortOrder;
        return this;
    }

    /**
     * The results are a fixed snapshot taken now, not Realm's live results that follow later
     * writes.
     */
    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        for (E row : realm.snapshot(clazz)) {
            if (matches(row))
                found.add(row);
        }
        if (sortField != null) {
            Comparator<E> comparator = (a, b) -> compare(read(sortField, a), read(sortField, b));
            // A stable sort keeps insertion order among equal keys.
            Collections.sort(found, sortOrder == Sort.DESCENDING ? comparator.reversed() : comparator);
        }
        return new RealmResults<>(found);
    }

    public E findFirst() {
        RealmResults<E> all = findAll();
        return all.isEmpty() ? null : all.get(0);
    }

    private boolean matches(E row) {
        for (int i = 0; i < conditions.size(); i++) {
            if (!conditions.get(i).test(read(fieldsTested.get(i), row)))
                return false;
        }
        return true;
    }

    private static Object read(Field field, Object row) {
        try {
            return field.get(row);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null)
            return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Number && b instanceof Number)
            return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
        return ((Comparable) a).compareTo(b);
    }
}
