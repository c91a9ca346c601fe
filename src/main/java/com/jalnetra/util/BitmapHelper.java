package com.jalnetra.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapHelper {
    /** A notification background (400x400) from an image's bytes; null without an image. */
    public static Bitmap createThumbnailBackground(byte[] image) {
        Bitmap bitmap = image == null ? null : BitmapFactory.decodeByteArray(image, 0, image.length);
        return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, 400, 400, true);
    }
}
