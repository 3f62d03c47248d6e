/*
 * Keeps large images affordable in two steps. decodeFile first reads only the image bounds, then
 * decodes with a power-of-two subsample that still covers the box. createScaledBitmap then shrinks
 * to fit exactly. The first step limits memory and the second sets the final size.
 */
package com.calmeza.whatsad;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes and scales bitmaps so that they fit a given box, keeping their aspect ratio.
 */
public class ScalingUtilities {

    public enum ScalingLogic {
        FIT
    }

    public static Bitmap decodeFile(String path, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        // The bounds-only decode has filled outWidth and outHeight, and only now is the subsample
        // chosen from them.
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, dstWidth, dstHeight);
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        // The smaller ratio wins so both sides fit; for example, 400x300 into 100x100 gives
        // min(0.25, 0.33) = 0.25, so 100x75.
        float scale = Math.min((float) dstWidth / unscaledBitmap.getWidth(), (float) dstHeight / unscaledBitmap.getHeight());
        return Bitmap.createScaledBitmap(unscaledBitmap, Math.max(1, Math.round(unscaledBitmap.getWidth() * scale)),
                Math.max(1, Math.round(unscaledBitmap.getHeight() * scale)), true);
    }

    // Largest power of two that still leaves the image at least as large as the box.
    private static int sampleSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        int sample = 1;
        // For example, 4000x3000 into a 1000x700 box: the sample goes 1 to 2 to 4, then stops
        // because 4000/8 = 500 is under 1000, giving 1000x750.
        while (srcWidth / (sample * 2) >= dstWidth && srcHeight / (sample * 2) >= dstHeight) {
            sample *= 2;
        }
        return sample;
    }
}
