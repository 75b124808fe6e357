/*
 * Stores and reads diary entries in a local SQLite table and turns rows into DiaryItemDTO objects,
 * most queries sorted by date with the newest first. Every database method opens its own
 * DiaryOpenHelper, reads or writes, and closes the database before it returns. The list screen is
 * filled by updateListView, which also builds the adapter. notifyDataSetChanged does nothing until
 * that has been called once. Whether edits are pushed to BackupAPI is read once from the default
 * shared preferences when the object is built. A row whose id_in_api is -1 has no server id yet.
 */
package jp.co.veltator.mujinikki.diaries;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.AdapterView;

import androidx.preference.PreferenceManager;

import com.bugsnag.android.Bugsnag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.veltator.mujinikki.R;
import jp.co.veltator.mujinikki.ViewerActivity;
import jp.co.veltator.mujinikki.async.BackupAPI;
import jp.co.veltator.mujinikki.db.DiaryContract;
import jp.co.veltator.mujinikki.db.DiaryOpenHelper;
import jp.co.veltator.mujinikki.manager.DateManager;
import jp.co.veltator.mujinikki.manager.FileManager;
import jp.co.veltator.mujinikki.valuables.Constants;
import jp.co.veltator.mujinikki.valuables.Keys;
import jp.co.veltator.mujinikki.valuables.ResultCodes;
import jp.co.veltator.mujinikki.valuables.SharedPrefKey;
import jp.co.veltator.util.anim.IntentAnim;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class DiaryManager {

    /**
     * Context used for every database helper, the preference read, the viewer intent and each
     * backup call.
     */
    private Context mContext;
    /**
     * Stays null until updateListView runs, and is replaced on each later call.
     */
    private DiaryListAdopter adopter;
    /**
     * Read only in the constructor, so changing the preference later does not affect an instance
     * that already exists.
     */
    private boolean backupEnabled;
    /**
     * Gives the day boundaries used by the date lookups and the day checks.
     */
    private DateManager dateManager;

    public DiaryManager(Context mContext) {
        this.mContext = mContext;
        dateManager = new DateManager();

        // Defaults to false when the preference has never been set, so backup stays off.
        backupEnabled = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(SharedPrefKey.KEY_BACKUP_FLAG, false);
    }

    /**
     * 広告を含むダイアリーデータのリストから、指定した日付に該当するリストの位置を割り出す。
     *
     * @return 該当なしの場合は -1
     */
    public int getListPositionByDate(long date) {
        // Searches the full list with ads mixed in, so the index counts any ad slots placed before
        // the match. The stored date must equal the argument exactly; a different time on the same
        // day does not match.
        ArrayList<DiaryItemDTO> arrayList = getDiaryItemsWithAds();
        for (int i = 0; i < arrayList.size(); i++) {
            if (arrayList.get(i).getDate() == date) {
                return i;
            }
        }

        return -1;
    }
    /**
     * When showAll is false, only the newest Constants.DIARY_LOAD_LIMIT diaries are loaded, and ad
     * slots are then added around them by DiaryAdManager.
     */
    public void updateListView(StickyListHeadersListView mListView, boolean showAll) {

        mListView.setVerticalScrollBarEnabled(false);
        // The adapter holds the ad-mixed list, the one getListPositionByDate and notifyDataSetChanged use.
        DiaryAdManager diaryAdManager = new DiaryAdManager();
        if(!showAll) {
            adopter = new DiaryListAdopter(mContext, R.layout.diary_list_item, diaryAdManager.setUpNativeAdPosition(getDiaryItemsLimited(Constants.DIARY_LOAD_LIMIT)));
        } else {
            adopter = new DiaryListAdopter(mContext, R.layout.diary_list_item, diaryAdManager.setUpNativeAdPosition(getDiaryItemsAll()));
        }

        // Every call replaces the adapter, and the notifyDataSetChanged method of this class works
        // on the newest one.
        mListView.setAdapter(adopter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                IntentAnim intentAnim = new IntentAnim(mContext);
                Intent intent = new Intent(mContext, ViewerActivity.class);

                // The id of the clicked row's view is taken as the diary id. If no row has that
                // id, getItemByID returns a default DTO with createdAt and updatedAt set to -1,
                // and the extras are still filled from it.
                final int item_id = view.getId();
                intent.putExtra(Keys.DIARY_ID, item_id);
                DiaryItemDTO diaryItemDTO = getItemByID(view.getId());

                intent.putExtra(Keys.DIARY_DATE, diaryItemDTO.getDate());
                // The position counts ad slots as well, because the adapter holds the list with
                // ads mixed in.
                intent.putExtra(Keys.CURRENT_LIST_POSITION, i);
                intent.putExtra(Keys.DIARY_CREATED_AT, diaryItemDTO.getCreatedAt());
                intent.putExtra(Keys.DIARY_UPDATED_AT, diaryItemDTO.getUpdatedAt());

                // Started with RESULT_DIARY_EDITED as the request code, so the caller can match
                // the result when the viewer closes.
                intentAnim.startActivity(intent, IntentAnim.ANIMATION_SLIDE_IN_RIGHT, ResultCodes.RESULT_DIARY_EDITED);
            }
        });
    }

    /**
     * Refills the current adapter with every diary plus its ads, whether or not it was first built
     * in limited mode.
     */
    public void notifyDataSetChanged() {

        if(adopter != null) {
            // The adapter is cleared first so the old entries are not kept next to the new ones.
            adopter.clear();
            adopter.addAll(getDiaryItemsWithAds());
            adopter.notifyDataSetChanged();
        }
    }


    // 日記データの広告構成をセットし、最終的データをリターンする。
    public ArrayList<DiaryItemDTO> getDiaryItemsWithAds() {

        DiaryAdManager diaryAdManager = new DiaryAdManager();
        // Ad positions are worked out again on each call from a fresh read of all diaries.
        return diaryAdManager.setUpNativeAdPosition(getDiaryItemsAll());
    }

    // DBから日記データをArrayListにまとめる。配列に日記データなしなら空のArrayListをリターン。
    public ArrayList<DiaryItemDTO> getDiaryItemsAll() {

        DiaryOpenHelper diaryHelper = new DiaryOpenHelper(mContext);
        SQLiteDatabase db = diaryHelper.getReadableDatabase();

        // Reads all columns with no filter. An empty table gives an empty list.
        Cursor cursor = db.query(DiaryContract.Diaries.TABLE_NAME, null, null, null, null, null, "date desc");

        ArrayList<DiaryItemDTO> items = getItems(cursor);

        // The DTOs are built before the cursor and database are closed, because a closed cursor
        // can no longer be read.
        cursor.close();
        db.close();

        return items;
    }

    public ArrayList<DiaryItemDTO> getDiaryItemsLimited(int limitcount) {

        DiaryOpenHelper diaryHelper = new DiaryOpenHelper(mContext);
        SQLiteDatabase db = diaryHelper.getReadableDatabase();

        // The limit is passed as text to SQLite's LIMIT, so a limit of 30 becomes "30" and returns
        // at most 30 of the newest rows.
        Cursor cursor = db.query(DiaryContract.Diaries.TABLE_NAME, null, null, null, null, null, "date desc", limitcount + "");

        ArrayList<DiaryItemDTO> items = getItems(cursor);

        cursor.close();
        db.close();

        return items;
    }

    /**
     * Filters in memory over the full list sorted by date, so the result keeps the newest-first
     * order.
     */
    public ArrayList<DiaryItemDTO> getDiaryItemsNonBackupedAll() {

        ArrayList<DiaryItemDTO> diaryItems_not_backuped = new ArrayList<>();

        ArrayList<DiaryItemDTO> diaryItems_all = getDiaryItemsAll();
        for(DiaryItemDTO item: diaryItems_all) {
            if(item.getIdInApi() == -1) {
                diaryItems_not_backuped.add(item);
            }
        }

        return diaryItems_not_backuped;
    }


    public ArrayList<DiaryItemDTO> getDiaryItemsBetween(long firstTime, long lastTime) {

        DiaryOpenHelper diaryHelper = new DiaryOpenHelper(mContext);
        SQLiteDatabase db = diaryHelper.getReadableDatabase();

        // Both bounds are inclusive. With firstTime 100 and lastTime 200, rows with a date of 100
        // and rows with a date of 200 are both returned.
        final String WHERE = "date >= ? AND date <= ?";

        Cursor cursor = db.query(DiaryContract.Diaries.TABLE_NAME, null, WHERE, new String[]{firstTime + "", lastTime + ""}, null, null, "date desc");

        ArrayList<DiaryItemDTO> items = getItems(cursor);

        cursor.close();
        db.close();

        return items;
    }

    /**
     * Reads from the cursor's current position to the end. The caller owns the cursor and must
     * close it. An SQL NULL in the body or photo column comes back as null from getString.
     */
    public ArrayList<DiaryItemDTO> getItems(Cursor cursor) {

        ArrayList<DiaryItemDTO> items = new ArrayList<>();

        DiaryItemDTO diaryItemDTO;

        while (cursor.moveToNext()) {
            diaryItemDTO = new DiaryItemDTO(
                    cursor.getInt(cursor.getColumnIndex(DiaryContract.Diaries._ID)),
                    cursor.getLong(cursor.getColumnIndex(DiaryContract.Diaries.COLUMN_DATE)),
                    cursor.getString(cursor.getColumnIndex(DiaryContract.Diaries.COLUMN_BODY)),
                    cursor.getString(cursor.getColumnIndex(DiaryContract.Diaries.COLUMN_PHOTO_PATH)),
                    cursor.getLong(cursor.getColumnIndex(DiaryContract.Diaries.COLUMN_CREATED_AT)),
                    cursor.getLong(cursor.getColumnIndex(DiaryContract.Diaries.COLUMN_UPDATED_AT)),
                    cursor.getInt(cursor.getColumnIndex(DiaryContract.Diaries.COLUMN_ID_IN_API))
            );

            items.add(diaryItemDTO);
        }

        return items;
    }

    /**
     * Gives created_at and updated_at the same current time. A null body or photo path leaves that
     * column out of the insert, so the table's default applies.
     */
    public DiaryItemDTO addItem(long date, String body, String photoPath) {

        DiaryOpenHelper diaryHelper = new DiaryOpenHelper(mContext);
        SQLiteDatabase db = diaryHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        Date now = new Date();

        values.put(DiaryContract.Diaries.COLUMN_DATE, date);
        values.put(DiaryContract.Diaries.COLUMN_CREATED_AT, now.getTime());
        values.put(DiaryContract.Diaries.COLUMN_UPDATED_AT, now.getTime());

        if (body != null) {
            values.put(DiaryContract.Diaries.COLUMN_BODY, body);
        }

        if (photoPath != null) {
            values.put(DiaryContract.Diaries.COLUMN_PHOTO_PATH, photoPath);
        }

        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails. The id is then
        // cast to int for the DTO.
        long id = db.insert(DiaryContract.Diaries.TABLE_NAME, null, values);

        db.close();

        // Uses the constructor without an idInApi argument, and nothing here writes a server id
        // back to the row.
        DiaryItemDTO diaryItemDTO = new DiaryItemDTO((int) id, date, body, photoPath, now.getTime(), now.getTime());

        // The local row is already saved before the upload starts, so an upload that fails does
        // not remove it. Only errors are handled, and they go to Bugsnag.
        if(backupEnabled) {
            BackupAPI.backupDiaries(mContext, Arrays.asList(diaryItemDTO))
                    .subscribe(
                            result -> {
                            },
                            Bugsnag::notify, // handle error
                            () -> {
                            }
                    );
        }

        return diaryItemDTO;
    }

    /**
     * Stores the given server id with the row and starts no backup call.
     */
    public DiaryItemDTO addItem(long date, String body, String photoPath, int idInApi) {

        DiaryOpenHelper diaryHelper = new DiaryOpenHelper(mContext);
        SQLiteDatabase db = diaryHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        Date now = new Date();

        values.put(DiaryContract.Diaries.COLUMN_DATE, date);
        values.put(DiaryContract.Diaries.COLUMN_CREATED_AT, now.getTime());
        values.put(DiaryContract.Diaries.COLUMN_UPDATED_AT, now.getTime());
        values.put(DiaryContract.Diaries.COLUMN_ID_IN_API, idInApi);

        if (body != null) {
            values.put(DiaryContract.Diaries.COLUMN_BODY, body);
        }

        if (photoPath != null) {
            values.put(DiaryContract.Diaries.COLUMN_PHOTO_PATH, photoPath);
        }

        long id = db.insert(DiaryContract.Diaries.TABLE_NAME, null, values);

        db.close();

        return new DiaryItemDTO((int) id, date, body, photoPath, now.getTime(), now.getTime(), idInApi);
    }

    /**
     * Matches on the primary key and starts no backup. A null body or photo path is written as
     * NULL and clears that column.
     */
    public void updateItem(int id, String body, String photoPath) {


        DiaryOpenHelper diaryHelper = new DiaryOpenHelper(mContext);
        SQLiteDatabase db = diaryHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        Date now = new Date();

        values.put(DiaryContract.Diaries.COLUMN_BODY, body);
        values.put(DiaryContract.Diaries.COLUMN_PHOTO_PATH, photoPath);
        values.put(DiaryContract.Diaries.COLUMN_UPDATED_AT, now.getTime());

        db.update(DiaryContract.Diaries.TABLE_NAME, values, "_id = ?", new String[]{id + ""});

        db.close();
    }

    /**
     * Matches only rows whose date equals the argument exactly. Every such row gets the same body
     * and photo path.
     */
    public void updateItem(long date, String body, String photoPath) {

        DiaryOpenHelper diaryHelper = new DiaryOpenHelper(mContext);
        SQLiteDatabase db = diaryHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        Date now = new Date();

        values.put(DiaryContract.Diaries.COLUMN_BODY, body);
        values.put(DiaryContract.Diaries.COLUMN_PHOTO_PATH, photoPath);
        values.put(DiaryContract.Diaries.COLUMN_UPDATED_AT, now.getTime());

        db.update(DiaryContract.Diaries.TABLE_NAME, values, "date = ?", new String[]{date + ""});

        db.close();

        // Runs after the update has been saved, so editApiItem reads back the edited values when
        // it looks the diary up by day.
        editApiItem(date, body, photoPath);
    }

    /**
     * Writes only the server id and leaves updated_at as it is, so linking a row to the server is
     * not counted as an edit.
     */
    public void updateItem(int id, int apiTableId) {

        DiaryOpenHelper diaryHelper = new DiaryOpenHelper(mContext);
        SQLiteDatabase db = diaryHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        Date now = new Date();

        values.put(DiaryContract.Diaries.COLUMN_ID_IN_API, apiTableId);

        db.update(DiaryContract.Diaries.TABLE_NAME, values, "_id = ?", new String[]{id + ""});

        db.close();
    }

    public void deleteItem(int id) {

        // サムネイル(画像)のある場合はそれも消す
        FileManager fileManager = new FileManager();
        // The row is read before the delete, because its photo path can no longer be found once
        // the row is gone.
        DiaryItemDTO diaryItem = getItemByID(id);
        if(diaryItem.getPhotoPath() != null) {
            fileManager.deleteFile(diaryItem.getPhotoPath());
        }

        DiaryOpenHelper diaryHelper = new DiaryOpenHelper(mContext);
        SQLiteDatabase db = diaryHelper.getWritableDatabase();
        db.delete(DiaryContract.Diaries.TABLE_NAME, "_id = ?", new String[]{id + ""});
        db.close();
    }

    private void deleteThumbnailsByID(int id) {

        DiaryItemDTO diaryItem = getItemByID(id);
        final String photoPath = diaryItem.getPhotoPath();
        // Context.deleteFile removes a file by name from the app's private files directory.
        mContext.deleteFile(photoPath);
    }

    /**
     * 日記のIDをもとに、その日記を取得する。
     *
     * @param id
     * @return 該当する日記がない場合は、指定IDと既定値を持つデータがリターンされる。
     */
    public DiaryItemDTO getItemByID(int id) {

        DiaryOpenHelper diaryHelper = new DiaryOpenHelper(mContext);
        SQLiteDatabase db = diaryHelper.getReadableDatabase();

        final String WHERE = "_id==" + id + "";
        // _id is matched exactly and the result is limited to one row, so at most one diary comes
        // back.
        Cursor cursor = db.query(DiaryContract.Diaries.TABLE_NAME, null, WHERE, null, null, null, "created_at desc", "1");

        // When no row matches, the result keeps the requested id and has date 0, an empty body and
        // photo path, and createdAt, updatedAt and idInApi of -1.
        DiaryItemDTO diaryItemDTO = new DiaryItemDTO(id, 0, "", "", -1, -1, -1);
        while (cursor.moveToNext()) {
            diaryItemDTO = new DiaryItemDTO(
                    cursor.getInt(cursor.getColumnIndex(DiaryContract.Diaries._ID)),
                    cursor.getLong(cursor.getColumnIndex(DiaryContract.Diaries.COLUMN_DATE)),
                    cursor.getString(cursor.getColumnIndex(DiaryContract.Diaries.COLUMN_BODY)),
                    cursor.getString(cursor.getColumnIndex(DiaryContract.Diaries.COLUMN_PHOTO_PATH)),
                    cursor.getLong(cursor.getColumnIndex(DiaryContract.Diaries.COLUMN_CREATED_AT)),
                    cursor.getLong(cursor.getColumnIndex(DiaryContract.Diaries.COLUMN_UPDATED_AT)),
                    cursor.getInt(cursor.getColumnIndex(DiaryContract.Diaries.COLUMN_ID_IN_API))
            );
        }

        cursor.close();
        db.close();

        return diaryItemDTO;
    }

    /**
     * 指定した日付から、日記を取得する。
     * 該当する日記がない場合、既定値を返す (body: "", createdAt: -1, updatedAt: -1)
     *
     * @param date 対象日記の”日付”たるタイムスタンプ。その日の始まりから終わりまでの範囲で検索する。
     * @return
     */
    public DiaryItemDTO getItemByDate(long date) {

        DiaryOpenHelper diaryHelper = new DiaryOpenHelper(mContext);
        SQLiteDatabase db = diaryHelper.getReadableDatabase();


        final String WHERE = "date >= ? AND date <= ?";
        // The day's start and end are both inclusive, so any timestamp within the day finds that
        // day's diary. With no sort order and a limit of 1, the query does not decide which row is
        // returned when a day has several.
        Cursor cursor = db.query(DiaryContract.Diaries.TABLE_NAME, null, WHERE, new String[]{dateManager.getBeginningOfDate(date) + "", dateManager.getEndOfDate(date) + ""}, null, null, null, "1");

        // When nothing matches, the id is -1 and the requested date is returned unchanged.
        DiaryItemDTO diaryItemDTO = new DiaryItemDTO(-1, date, "", "", -1, -1, -1);
        while (cursor.moveToNext()) {
            diaryItemDTO = new DiaryItemDTO(
                    cursor.getInt(cursor.getColumnIndex(DiaryContract.Diaries._ID)),
                    cursor.getLong(cursor.getColumnIndex(DiaryContract.Diaries.COLUMN_DATE)),
                    cursor.getString(cursor.getColumnIndex(DiaryContract.Diaries.COLUMN_BODY)),
                    cursor.getString(cursor.getColumnIndex(DiaryContract.Diaries.COLUMN_PHOTO_PATH)),
                    cursor.getLong(cursor.getColumnIndex(DiaryContract.Diaries.COLUMN_CREATED_AT)),
                    cursor.getLong(cursor.getColumnIndex(DiaryContract.Diaries.COLUMN_UPDATED_AT)),
                    cursor.getInt(cursor.getColumnIndex(DiaryContract.Diaries.COLUMN_ID_IN_API))
            );
        }

        cursor.close();
        db.close();

        return diaryItemDTO;
    }

    public long getCreatedAt(long date) {

        // Returns the argument as it is, without reading the database.
        return date;
    }

    /**
     * その日に日記を記載しているかどうか、を判定する。
     *
     * @param date
     * @return true: 記載済み, false: 未記載
     */
    public boolean isWrittenAt(long date) {
        // Depends on the default createdAt of -1. Any row found for that day whose created_at is 0
        // or more counts as written.
        return (getItemByDate(date).getCreatedAt() >= 0);
    }

    public boolean isCreatedAt(long date) {
        // True only when the day's diary was also created on that same day. A diary dated on one
        // day but created the next day gives false. The day lookup runs twice here.
        return (getItemByDate(date).getCreatedAt() >= dateManager.getBeginningOfDate(date) && getItemByDate(date).getCreatedAt() <= dateManager.getEndOfDate(date));
    }

    public boolean isNew(long date) {
        return !isWrittenAt(date);
    }

    public boolean isWithinAWeek(long target) {

        final long today = dateManager.getToday();

        // The lower bound is inclusive and there is no upper bound, so a target in the future also
        // returns true.
        return target >= dateManager.getAWeekBefore(today);
    }

    /**
     * この日記の「date」を元に「作成日時」を上書き保存する。
     *
     * @param createdAt
     */
    public void updateCreatedAtWithDiaryDate(long createdAt) {

        DiaryOpenHelper diaryHelper = new DiaryOpenHelper(mContext);
        SQLiteDatabase db = diaryHelper.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(DiaryContract.Diaries.COLUMN_CREATED_AT, createdAt);

        // The same value is both the new created_at and the date to match, so only rows whose date
        // equals it exactly are changed, and their created_at becomes that date.
        db.update(DiaryContract.Diaries.TABLE_NAME, values, "date = ?", new String[]{createdAt + ""});

        db.close();
    }

    public void editApiItem(long date, String body, String photoPath) {
        // Looks the diary up by the day containing the date, and this happens before the backup
        // flag is checked.
        DiaryItemDTO item = getItemByDate(date);

        if(!backupEnabled) return;

        // An idInApi of -1 means the diary has never been uploaded, so it is sent as a new record.
        // Any other value updates the record the server already has.
        if (item.getIdInApi() == -1) {
            // insert
            List<DiaryItemDTO> items_just_1 = new ArrayList<>();
            items_just_1.add(item);
            BackupAPI.backupDiaries(mContext, items_just_1)
                    .subscribe(id -> { }, Bugsnag::notify);
        } else {
            // update
            BackupAPI.updateDiary(mContext, item)
                    .subscribe(response -> { }, Bugsnag::notify);
        }
    }

    public Set<Long> getDiaryCreatedDays() {

        Set<Long> createdDays = new HashSet<>();


        DiaryOpenHelper diaryHelper = new DiaryOpenHelper(mContext);
        SQLiteDatabase db = diaryHelper.getReadableDatabase();

        // Reads only the created_at column.
        Cursor cursor = db.query(DiaryContract.Diaries.TABLE_NAME, new String[]{DiaryContract.Diaries.COLUMN_CREATED_AT}, null, null, null, null, "date desc");

        while (cursor.moveToNext()) {

            final long key = cursor.getLong(cursor.getColumnIndex(DiaryContract.Diaries.COLUMN_CREATED_AT));
            // Each timestamp is moved to the start of its day, so the set holds one entry per day
            // even when several diaries were created on that day.
            createdDays.add(dateManager.getBeginningOfDate(key));
        }

        cursor.close();
        db.close();

        return createdDays;
    }


    // テスト用。その日に日記がない場合のみ追加する。
    public void addTestItem(long target, String body) {

        if(!isWrittenAt(target)) {
            DiaryOpenHelper diaryHelper = new DiaryOpenHelper(mContext);
            SQLiteDatabase db = diaryHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            Date now = new Date();

            // All three timestamps are set to the target instead of the current time, so
            // isCreatedAt treats the diary as created on the same day as its date.
            values.put(DiaryContract.Diaries.COLUMN_DATE, target);
            values.put(DiaryContract.Diaries.COLUMN_CREATED_AT, target);
            values.put(DiaryContract.Diaries.COLUMN_UPDATED_AT, target);

            if (body != null) {
                values.put(DiaryContract.Diaries.COLUMN_BODY, body);
            }

            // Stores an empty string instead of leaving the column out, unlike addItem.
            values.put(DiaryContract.Diaries.COLUMN_PHOTO_PATH, "");

            db.insert(DiaryContract.Diaries.TABLE_NAME, null, values);

            db.close();
        }
    }
}
