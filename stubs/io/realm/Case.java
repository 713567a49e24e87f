// Stand-in for io.realm.Case because the real Realm needs its native library and bytecode plugin.
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}
