package com.cyravia.mcm.controls.matierialdialogs;

/**
 * Enumerates the three alignment choices, left, center and right.
 */
public enum Alignment {

    LEFT, CENTER, RIGHT

}
