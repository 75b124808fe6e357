/*
 * Lists, deletes and downsamples the files that make up diary photo folders. Decoding takes two
 * passes. The first pass only reads the image size. calculateInSampleSize then picks a
 * power-of-two shrink factor from that size, and the second pass decodes the pixels at that
 * factor.
 */
package jp.co.veltator.mujinikki.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 写真フォルダのファイル操作と、縮小した画像の読み込み。
 */
public class FileManager {

    /**
     * フォルダ内のファイルのパスを名前順に返す(写真の順番を保つため)。サブフォルダは含めない。
     * 呼び出し元は拡張子に null、再帰に false しか渡さない。
     *
     * @return フォルダがない場合は空のリスト
     */
    public ArrayList<String> searchFiles(String dirPath, String extension, boolean recursive) {
        ArrayList<String> paths = new ArrayList<>();
        // listFiles returns null for a path that is not a directory, so a file path also yields an
        // empty list.
        File[] files = dirPath == null ? null : new File(dirPath).listFiles();
        if (files == null) return paths;
        // File sorts by path string, so for example "10.jpg" comes before "2.jpg".
        Arrays.sort(files);

        for (File file : files) {
            // Folders inside are skipped.
            if (file.isFile()) paths.add(file.getPath());
        }
        return paths;
    }

    // ファイル、またはフォルダを中身ごと削除する。存在しないパス("" を含む)は何もしない。
    public void deleteFile(String path) {
        File file = new File(path);
        // listFiles returns null for plain files and missing paths, so only folders recurse.
        // Children are deleted first because a folder must be empty before it can be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child.getPath());
            }
        }
        file.delete();
    }

    // 指定サイズ程度に縮小して読み込む。読み込めない場合はnull。
    public Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated.
        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public Bitmap decodeSampledBitmapFromStream(Context context, Uri uri, int reqWidth, int reqHeight) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The stream is opened twice because the bounds pass uses up the first one.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    // 縦横とも指定サイズを下回らない最大の2の累乗。サイズが0(レイアウト前)なら縮小しない。
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) return inSampleSize;

        final int halfHeight = options.outHeight / 2;
        final int halfWidth = options.outWidth / 2;
        // Example: a 4000x3000 image with 500x500 requested has halves of 2000 and 1500, which
        // pass at factors 1 and 2. At 4 they become 500 and 375, and 375 < 500 stops the loop. The
        // method returns 4, and the image decodes at 1000x750.
        while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
