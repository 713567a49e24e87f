// Stand-in for io.realm.RealmObject because the real Realm needs its native library and bytecode
// plugin. Base of the stored models; an object knows the stand-in store that holds it.
package io.realm;

public abstract class RealmObject {

    /** The store holding this object; null until copied in and after deletion. */
    transient Realm realm;

    /**
     * Needs no open write transaction, unlike Realm's.
     */
    public void deleteFromRealm() {
        if (realm == null)
            throw new IllegalStateException("Object is not stored in a Realm");
        realm.remove(this);
    }
}
