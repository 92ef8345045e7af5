package com.cyravia.mcm.controls.matierialdialogs;

/**
 * Names three dialog actions: positive, neutral and negative.
 */
public enum DialogAction {

    POSITIVE, NEUTRAL, NEGATIVE;

}
