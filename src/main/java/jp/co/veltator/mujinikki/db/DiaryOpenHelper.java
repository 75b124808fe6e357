/*
 * Opens the diary SQLite database, creating the diaries table on first use and adding missing
 * columns when a database with an older version number is opened.
 */
package jp.co.veltator.mujinikki.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DiaryOpenHelper extends SQLiteOpenHelper{
    public final static String DB_NAME = "mujinikki.db";
    /**
     * Raising this number makes the open helper call onUpgrade with the stored version, so each
     * new version needs its own case below.
     */
    public final static int DB_VERSION = 3;

    public DiaryOpenHelper(Context context){
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DiaryContract.Diaries.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrades fall through so that version 1 also receives the version 3 column
        switch (oldVersion){
            case 1:
                db.execSQL(DiaryContract.Diaries.ADD_COLUMN_DB_VER2);
            case 2:
                db.execSQL(DiaryContract.Diaries.ADD_COLUMN_DB_VER3);
                break;
            default:
                break;
        }
    }
}
