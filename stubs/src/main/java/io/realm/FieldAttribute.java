/*
 * Stand-in for Realm 0.88's FieldAttribute (io.realm), which no registry serves: what a field added by a
 * migration is.
 */
package io.realm;

/**
 * Only PRIMARY_KEY; Realm also has INDEXED and REQUIRED.
 */
public enum FieldAttribute {
    PRIMARY_KEY
}
