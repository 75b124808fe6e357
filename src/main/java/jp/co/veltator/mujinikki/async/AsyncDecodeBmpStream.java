/*
 * Loads a picture from a content Uri as a square-bounded bitmap off the main thread and shows it
 * cropped in a rounded view. A loading image is shown first, and an error icon is shown if reading
 * fails. onPreExecute raises the shared AsyncTaskManager.count and onPostExecute lowers it again,
 * and each result is also appended to the shared BitmapHolder.bmps list.
 */
package jp.co.veltator.mujinikki.async;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import com.bugsnag.android.Bugsnag;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.IOException;

import jp.co.veltator.mujinikki.R;
import jp.co.veltator.mujinikki.manager.AsyncTaskManager;
import jp.co.veltator.mujinikki.manager.BitmapCropper;
import jp.co.veltator.mujinikki.manager.BitmapHolder;
import jp.co.veltator.mujinikki.manager.FileManager;
import jp.co.veltator.util.LogUtil;

public class AsyncDecodeBmpStream extends AsyncTask<Uri, Void, Bitmap> {
    private RoundedImageView mImageView;
    int mWidth;
    int mHeight;
    Uri mFilePath;
    Context mContext;

    public AsyncDecodeBmpStream(Context context, RoundedImageView imageView, int width){
        this.mImageView = imageView;
        this.mWidth = width;
        // Height is set equal to width, so the decode is bounded by a square.
        this.mHeight = width;
        this.mContext = context;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        AsyncTaskManager.count += 1;
        LogUtil.d("BACKGROUND_TASK:" + AsyncTaskManager.count);
        BitmapCropper bc = new BitmapCropper();
        Bitmap bmpLoading = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.image_loading);
        mImageView.setImageBitmap(bc.cropBitmap(bmpLoading));
    }

    @Override
    protected Bitmap doInBackground(Uri... params) {
        mFilePath = params[0];
        FileManager fm = new FileManager();
        Bitmap bmp;
        try { bmp = fm.decodeSampledBitmapFromStream(mContext, mFilePath, mWidth, mHeight); }
        catch (IOException ioe){
            // An I/O failure still yields a bitmap: the error icon is returned instead of the
            // picture.
            Bugsnag.notify(ioe);
            bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.exclamation_inside_a_circle);
        }
        return bmp;
    }

    @Override
    protected void onPostExecute(Bitmap bmp) {
        // With no view nothing is recorded or shown, and the counter is lowered only past this
        // check.
        if (mImageView == null) return;
        AsyncTaskManager.count -= 1;
        LogUtil.d("BACKGROUND_TASK:" + AsyncTaskManager.count);

        // The uncropped bitmap is kept in the shared list; only the view receives the cropped
        // result.
        BitmapHolder.bmps.add(bmp);
        BitmapCropper bc = new BitmapCropper();
        mImageView.setImageBitmap(bc.cropBitmap(bmp));
    }
}
