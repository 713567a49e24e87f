// Stand-in for io.realm.RealmConfiguration because the real Realm needs its native library and
// bytecode plugin. Names the in-memory store of the stand-in Realm; only the members the app calls.
package io.realm;

public class RealmConfiguration {

    final String name;
    /**
     * Never read, so a changed schemaVersion brings no migration error, unlike Realm.
     */
    final long schemaVersion;

    private RealmConfiguration(String name, long schemaVersion) {
        this.name = name;
        this.schemaVersion = schemaVersion;
    }

    public static class Builder {
        private String name = "default.realm";
        private long schemaVersion;

        public Builder() { }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(name, schemaVersion);
        }
    }
}
