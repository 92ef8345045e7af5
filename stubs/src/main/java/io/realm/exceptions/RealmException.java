/*
 * Stand-in for Realm 0.88's RealmException (io.realm), which no registry serves. The in-memory store throws it
 * when a primary key is already taken, as Realm 0.88 did.
 */
package io.realm.exceptions;

/**
 * Realm's message-and-cause constructor is absent here.
 */
public class RealmException extends RuntimeException {

    public RealmException(String detailMessage) {
        super(detailMessage);
    }
}
