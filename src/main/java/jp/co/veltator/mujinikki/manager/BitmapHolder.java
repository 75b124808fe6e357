/*
 * Keeps one static, process-wide list of Bitmaps that any code may mutate.
 */
package jp.co.veltator.mujinikki.manager;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class BitmapHolder {
    public static ArrayList<Bitmap> bmps = new ArrayList<Bitmap>();
}
