/*
 * Stand-in for Realm 0.88's Sort (io.realm), which no registry serves.
 */
package io.realm;

/**
 * Realm's boolean getValue() is absent here.
 */
public enum Sort {
    ASCENDING,
    DESCENDING
}
