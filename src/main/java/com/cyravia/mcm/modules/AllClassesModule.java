/*
 * Realm library module that takes in every Realm model class compiled with it.
 */
package com.cyravia.mcm.modules;

import io.realm.annotations.RealmModule;

@RealmModule(library = true, allClasses = true)
public class AllClassesModule {
}
