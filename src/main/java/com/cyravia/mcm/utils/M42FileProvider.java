/*
 * A support-library FileProvider subclass that adds no behavior of its own.
 */
package com.cyravia.mcm.utils;

import android.support.v4.content.FileProvider;

public class M42FileProvider extends FileProvider{
}
