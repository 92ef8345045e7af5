/*
 * Turns an image, given as a Bitmap or a file, into a Bitmap.
 */
package pl.dorvovio.matrix.utils;

import android.graphics.Bitmap;

import java.io.File;

public interface ImageProcessor {
	Bitmap process(Bitmap Bsrc);
    Bitmap process(File file);
}
