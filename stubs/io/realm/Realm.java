// Stand-in for io.realm.Realm (Realm database) because the real library needs its native library
// and its bytecode plugin, neither of which runs here. A small in-memory store, one per
// configuration name, shared by the whole process; only the members the app calls.
package io.realm;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    private static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;
    private static final Map<String, Realm> instances = new HashMap<>();

    /** Stored objects, in insertion order. */
    final List<RealmObject> rows = new ArrayList<>();
    private boolean inTransaction;

    private Realm() { }

    public static synchronized void init(Context context) {
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        // Unlike Realm, whose init already sets a default configuration, this throws unless
        // setDefaultConfiguration was called too.
        if (defaultConfiguration == null)
            throw new IllegalStateException("Call Realm.init and setDefaultConfiguration first");
        // One shared instance per name for all threads and calls, needing no close; Realm gives
        // thread-bound, reference-counted instances.
        Realm realm = instances.get(defaultConfiguration.name);
        if (realm == null) {
            realm = new Realm();
            instances.put(defaultConfiguration.name, realm);
        }
        return realm;
    }

    /** Every write is seen at once in this store, so there is nothing to reload. */
    public void refresh() { }

    public synchronized boolean isInTransaction() {
        return inTransaction;
    }

    /**
     * Only sets a flag: a nested begin raises no error, and writes here never need an open
     * transaction, as Realm's do.
     */
    public synchronized void beginTransaction() {
        inTransaction = true;
    }

    public synchronized void commitTransaction() {
        inTransaction = false;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /** Stores a copy of the object and returns that copy, which later writes change in place. */
    public <E extends RealmObject> E copyToRealm(E object) {
        try {
            @SuppressWarnings("unchecked")
            Class<E> clazz = (Class<E>) object.getClass();
            E copy = clazz.getDeclaredConstructor().newInstance();
            for (Field field : fields(clazz)) {
                field.set(copy, field.get(object));
            }
            copy.realm = this;
            synchronized (this) {
                rows.add(copy);
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    synchronized void remove(RealmObject object) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) == object) {
                rows.remove(i);
                break;
            }
        }
        object.realm = null;
    }

    synchronized <E extends RealmObject> List<E> snapshot(Class<E> clazz) {
        List<E> list = new ArrayList<>();
        for (RealmObject row : rows) {
            if (clazz.isInstance(row))
                list.add(clazz.cast(row));
        }
        return list;
    }

    /** The model's own instance fields (those of the RealmObject subclasses). */
    static List<Field> fields(Class<?> clazz) {
        List<Field> list = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic())
                    continue;
                field.setAccessible(true);
                list.add(field);
            }
        }
        return list;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name))
                return field;
        }
        throw new IllegalArgumentException("No field '" + name + "' in " + clazz.getSimpleName());
    }
}
