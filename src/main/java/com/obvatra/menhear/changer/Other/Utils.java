package com.obvatra.menhear.changer.Other;

import android.graphics.Bitmap;

/**
 * Hands bitmaps between screens: f is the photo given to EffectsActivity, l the frame it returns.
 */
public class Utils {

    /**
     * These fields are static, so both screens see one bitmap, and each new pick overwrites f.
     */
    public static Bitmap f;
    public static Bitmap l;
}
