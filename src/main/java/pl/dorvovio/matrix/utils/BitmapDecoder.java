/*
 * Decodes an InputStream into a Bitmap through BitmapFactory with an inSampleSize of 1, so the
 * image keeps its full resolution.
 */
package pl.dorvovio.matrix.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class BitmapDecoder {
    static private int inSampleSize=1;
    static public Bitmap decodeSampledBitmapFromStream(InputStream is) {
        final BitmapFactory.Options options=new BitmapFactory.Options();
        options.inSampleSize=inSampleSize;
        Bitmap b=BitmapFactory.decodeStream(is, null, options);
        options.inSampleSize=inSampleSize;
        return b;
    }
}
