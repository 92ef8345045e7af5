/*
 * Stand-in for Realm 0.88's @PrimaryKey (io.realm), which no registry serves. Kept at run time so that the
 * in-memory store can find the key field by reflection.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
