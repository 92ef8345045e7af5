/*
 * Names three translation animation styles as a fixed set of constants.
 */
package pl.dorvovio.matrix.utils.quickReturn.enums;

public enum QuickReturnAnimationType {

    TRANSLATION_SIMPLE,
    TRANSLATION_SNAP,
    TRANSLATION_ANTICIPATE_OVERSHOOT
}
