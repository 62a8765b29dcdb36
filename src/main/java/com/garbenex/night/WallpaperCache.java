/*
 * Turns an image URI into a BitmapDrawable tied to the app's resources. lastUri and cachedDrawable
 * are plain public fields where callers can hold the last result; loadDrawable neither reads nor
 * writes them.
 */
package com.garbenex.night;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.InputStream;

/**
 * The gallery photo last shown on the lock screen.
 */
public class WallpaperCache {
    public Uri lastUri;
    public Drawable cachedDrawable;

    /**
     * Decodes the image at the given URI, or returns null when it can't be read.
     */
    public static Drawable loadDrawable(Uri uri, Context context) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                return null;
            }
            return new BitmapDrawable(context.getResources(), bitmap);
        } catch (Exception e) {
            return null;
        } finally {
            // A failing close is ignored, so it cannot replace the result already chosen.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
        }
    }
}
