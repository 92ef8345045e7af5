package com.cyravia.mcm.controls.matierialdialogs;

/**
 * Names the two colour schemes, light and dark.
 */
public enum Theme {

    LIGHT, DARK

}
