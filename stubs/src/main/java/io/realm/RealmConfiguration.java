/*
 * Stand-in for Realm 0.88's RealmConfiguration (io.realm), which no registry serves. A configuration names a
 * realm file (the app's files directory plus the name); every configuration with the same path opens the same
 * in-memory store.
 */
package io.realm;

import android.content.Context;

import java.io.File;

public class RealmConfiguration {

    private static final String DEFAULT_REALM_NAME = "default.realm";

    private final String path;
    private final long schemaVersion;
    private final RealmMigration migration;

    private RealmConfiguration(Builder builder) {
        this.path = new File(builder.folder, builder.fileName).getAbsolutePath();
        this.schemaVersion = builder.schemaVersion;
        this.migration = builder.migration;
    }

    /**
     * Package-private here, as are getSchemaVersion and getMigration, though Realm makes all three
     * public.
     */
    String getPath() {
        return path;
    }

    long getSchemaVersion() {
        return schemaVersion;
    }

    RealmMigration getMigration() {
        return migration;
    }

    public static class Builder {
        private final File folder;
        private String fileName = DEFAULT_REALM_NAME;
        private long schemaVersion = 0;
        private RealmMigration migration;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("A non-null Context must be provided");
            }
            this.folder = context.getFilesDir();
        }

        public Builder name(String filename) {
            if (filename == null || filename.isEmpty()) {
                throw new IllegalArgumentException("A non-empty filename must be provided");
            }
            this.fileName = filename;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) {
                throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher. Yours was: " + schemaVersion);
            }
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            if (migration == null) {
                throw new IllegalArgumentException("A non-null migration must be provided");
            }
            this.migration = migration;
            return this;
        }

        /**
         * Realm built its schema from the modules' model classes; the in-memory store learns the classes as the
         * app uses them, so the modules are only checked to be modules.
         */
        public Builder setModules(Object baseModule, Object... additionalModules) {
            checkModule(baseModule);
            for (Object module : additionalModules) {
                checkModule(module);
            }
            return this;
        }

        private static void checkModule(Object module) {
            if (module == null || !module.getClass().isAnnotationPresent(io.realm.annotations.RealmModule.class)) {
                throw new IllegalArgumentException((module == null ? "null" : module.getClass().getCanonicalName())
                        + " is not a RealmModule. Add @RealmModule to the class definition.");
            }
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
