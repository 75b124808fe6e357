/*
 * Saves a diary entry's bitmaps as PNG files in a per-diary directory on a background thread. It
 * then inserts or updates the diary row on the main thread and reports completion through a
 * replaceable callback. Callers must call init before execute, and may call setOnCallBack to swap
 * the default callback, which only logs. The directory returned by saveFile replaces the path
 * given to init and is the path stored with the diary. The context must be an Activity, because
 * onPostExecute reads its launching intent.
 */
package jp.co.veltator.mujinikki.async;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.view.Gravity;
import android.widget.Toast;

import com.bugsnag.android.Bugsnag;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

import jp.co.veltator.mujinikki.diaries.DiaryManager;
import jp.co.veltator.mujinikki.manager.DateManager;
import jp.co.veltator.mujinikki.valuables.Keys;
import jp.co.veltator.util.LogUtil;

public class AsyncSaveFiles extends AsyncTask<Void, Void,String> {

    private long mDiaryDate;
    private String mPhotoDirPath;
    private String mBody;
    private boolean photoAttached;
    private ArrayList<Bitmap> mBmps;
    private Context mContext;

    /**
     * Replaced through setOnCallBack; it is called after the database write in onPostExecute.
     */
    private CallBackTask callbacktask = new CallBackTask();

    public static class CallBackTask{
        public void CallBack(String result) {
            LogUtil.d("CALLBACK: " + result);
        }
    }

    /*
    @param context
    context
    @param diarydate
    Date of diary
    @param photodirpath
    PhotoDirPath
    @param bmps:
    Image files
    @param body
    Body of diary
     */
    public void init(Context context, long diarydate, String photodirpath, ArrayList<Bitmap> bmps, String body) {
        this.mContext = context;
        this.mDiaryDate = diarydate;
        this.mPhotoDirPath = photodirpath;
        this.mBmps = bmps;
        this.mBody = body;
        this.photoAttached = false;
    }

    @Override
    protected String doInBackground(Void... params) {

        // With no bitmaps the path from init is kept. Otherwise each save overwrites it, so the
        // stored value is the directory returned by the last save, which is "" when storage is
        // unavailable.
        if (!mBmps.isEmpty()){
            for (Bitmap bmp : mBmps)
            mPhotoDirPath = saveFile(mContext, mDiaryDate, bmp);
            photoAttached = true;
        }
        return "DONE";
    }


    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        DiaryManager diaryManager = new DiaryManager(this.mContext);
        // The cast needs an Activity context. IS_NEW_DIARY defaults to true, so an intent without
        // that extra creates a new row.
        Activity activity = (Activity)mContext;
        Intent intent =  activity.getIntent();
        boolean newDiary = intent.getBooleanExtra(Keys.IS_NEW_DIARY, true);
        if (newDiary){
            DateManager dateManager = new DateManager();
            // New rows get the diary date passed through DateManager.getZeroDate, while updates
            // are matched on the raw mDiaryDate.
            diaryManager.addItem(dateManager.getZeroDate(mDiaryDate), mBody, mPhotoDirPath);
        } else {
            diaryManager.updateItem(mDiaryDate, mBody, mPhotoDirPath);
        }

        callbacktask.CallBack(s);

    }

    public void setOnCallBack(CallBackTask task){
        callbacktask = task;
    }

    /**
     * Returns the diary directory with a trailing slash, or "" when external storage is not
     * mounted below API 23. From API 23 files go under the app files dir, which needs no check.
     */
    static String saveFile(Context context, long diaryDate, Bitmap bmp){
        String dirPath = "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M || sdcardWriteReady()) {
            File destRootDir;
            String appDirPath = "/mujinikki/";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                destRootDir = new File(context.getApplicationContext().getFilesDir().getPath() + appDirPath);
            } else {
                destRootDir = new File(Environment.getExternalStorageDirectory().getPath() + appDirPath);
            }

            // app main dir
            try {
                // First Make /mujinikki
                if(!destRootDir.exists())  {
                    // mkdir creates only one level, so the root must exist before the per-diary
                    // subdirectory is made.
                    destRootDir.mkdir();
                }
            } catch (SecurityException e){
                Bugsnag.notify(e);
            }

            // /mujinikki/1509000500778/
            String subDir = diaryDate + "";
            File destSubDir;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                destSubDir = new File(context.getApplicationContext().getFilesDir().getPath() + appDirPath + subDir + "/");
            } else {
                destSubDir = new File(Environment.getExternalStorageDirectory().getPath() + appDirPath + subDir + "/");
            }
            try {
                if(!destSubDir.exists()) destSubDir.mkdir();
            } catch (SecurityException e){
                Bugsnag.notify(e);
            }


            //Set File Path with Dir + Date + File Name
            dirPath = destSubDir.getAbsolutePath() + "/";
            String filePath = dirPath + System.currentTimeMillis() + ".png";
            File file = new File(filePath);
            // File names are the current time in milliseconds. If a file with that name already
            // exists, the loop retries until the clock reaches an unused name.
            while (file.exists()) {
                filePath = destSubDir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".png";
                file = new File(filePath);
            }

            //Save Image to Phone
            // A write failure is only reported; the directory path is still returned.
            try (FileOutputStream out = new FileOutputStream(filePath)) {
                // PNG is lossless, so the quality argument of 100 does not change the output.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();

            } catch (FileNotFoundException e) {
                Bugsnag.notify(e);
            } catch (Exception e) {
                Bugsnag.notify(e);
            }

        } else{
            LogUtil.e("SDカードまたは内部ストレージが利用できない");
        }
        return dirPath;
    }

    static boolean sdcardWriteReady(){
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }


    public void showToast(String message) {
        Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
        // Centred on screen and shifted up 80 pixels by the negative y offset.
        toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, -80);
        toast.show();
    }
}
