/*
 * Decodes an image file into a size-limited bitmap on a background thread and shows it in an
 * ImageView. The view's tag is saved at construction and checked again at the end, so a view
 * reused for another image is left alone.
 */
package jp.co.veltator.mujinikki.async;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import jp.co.veltator.mujinikki.manager.FileManager;

public class AsyncDecodeBitmap extends AsyncTask<String, Void, Bitmap> {

    private ImageView imageView;
    private int mWidth;
    private int mHeight;
    private String mTag;
    private FileManager fm;

    public AsyncDecodeBitmap(ImageView imageView, int width, int height){
        this.mWidth = width;
        this.mHeight = height;
        // The tag is saved as text, so the later check passes only while the view's tag is a
        // String with the same text; the tag must be set before this constructor runs.
        this.mTag = imageView.getTag().toString();
        this.fm = new FileManager();
        this.imageView = imageView;
    }
    @Override
    protected Bitmap doInBackground(String... params) {
        String filePath = params[0];
        return fm.decodeSampledBitmapFromFile(filePath, mWidth, mHeight);
    }

    @Override
    protected void onPostExecute(Bitmap bmp) {
        // Only apply if the view has not been recycled for another image
        if (bmp != null && this.mTag.equals(this.imageView.getTag())) {
            imageView.setImageBitmap(bmp);
            imageView.setVisibility(View.VISIBLE);
        }
    }
}
