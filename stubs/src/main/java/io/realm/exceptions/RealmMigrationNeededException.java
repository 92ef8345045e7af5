/*
 * Stand-in for Realm 0.88's RealmMigrationNeededException (io.realm), which no registry serves: thrown when a
 * configuration with a higher schema version and no migration opens a stored realm.
 */
package io.realm.exceptions;

public class RealmMigrationNeededException extends RuntimeException {

    public RealmMigrationNeededException(String canonicalRealmPath, String detailMessage) {
        // The path joins the message; Realm keeps it for getPath().
        super(detailMessage + " (" + canonicalRealmPath + ")");
    }
}
