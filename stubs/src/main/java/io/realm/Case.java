/*
 * Stand-in for Realm 0.88's Case (io.realm), which no registry serves: whether string conditions mind case.
 */
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}
