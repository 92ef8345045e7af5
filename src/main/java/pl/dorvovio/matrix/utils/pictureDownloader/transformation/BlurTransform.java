/*
 * Wraps Tools.fastblur as a Picasso Transformation, blurring each loaded bitmap with a radius
 * fixed at construction.
 */
package pl.dorvovio.matrix.utils.pictureDownloader.transformation;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

import pl.dorvovio.matrix.utils.Tools;

public class BlurTransform implements Transformation {

    private int mRadius;

    public BlurTransform(int radius) {
        mRadius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        return Tools.fastblur(source, mRadius);
    }

    @Override
    public String key() {
        // The radius keeps cache keys distinct per blur strength, e.g. radius 8 appends "-8" to
        // the class name.
        return BlurTransform.class.getCanonicalName() + "-" + mRadius;
    }
}
