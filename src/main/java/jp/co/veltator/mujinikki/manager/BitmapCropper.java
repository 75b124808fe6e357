/*
 * Cuts the centred square out of a bitmap; for example, 400x300 gives a 300x300 square starting at
 * x 50, y 0.
 */
package jp.co.veltator.mujinikki.manager;

import android.graphics.Bitmap;

public class BitmapCropper {

    // 中央の正方形を切り出す
    public Bitmap cropBitmap(Bitmap bmp) {
        final int size = Math.min(bmp.getWidth(), bmp.getHeight());
        return Bitmap.createBitmap(bmp, (bmp.getWidth() - size) / 2, (bmp.getHeight() - size) / 2, size, size);
    }
}
