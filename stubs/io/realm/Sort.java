// Stand-in for io.realm.Sort because the real Realm needs its native library and bytecode plugin.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
