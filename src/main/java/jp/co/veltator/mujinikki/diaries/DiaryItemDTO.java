/*
 * Holds one diary entry and turns it into the JSON body for the backup API. Photos are not held in
 * memory. getJson lists the files in the entry's photo folder through FileManager, in name order,
 * and reads each file fully to embed it as base64.
 */
package jp.co.veltator.mujinikki.diaries;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import jp.co.veltator.mujinikki.manager.FileManager;

/**
 * 日記1件分のデータ。idInApi が -1 のものはまだバックアップされていない。
 */
public class DiaryItemDTO {

    private int id;
    private long date;
    private String body;
    private String photoPath;
    private long createdAt;
    private long updatedAt;
    private int idInApi;

    public DiaryItemDTO(int id, long date, String body, String photoPath, long createdAt, long updatedAt) {
        // Entries built without a server id get -1, the not-backed-up marker.
        this(id, date, body, photoPath, createdAt, updatedAt, -1);
    }

    public DiaryItemDTO(int id, long date, String body, String photoPath, long createdAt, long updatedAt, int idInApi) {
        this.id = id;
        this.date = date;
        this.body = body;
        this.photoPath = photoPath;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.idInApi = idInApi;
    }

    public int getId() {
        return id;
    }

    public long getDate() {
        return date;
    }

    public String getBody() {
        return body;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public int getIdInApi() {
        return idInApi;
    }

    /**
     * バックアップAPIに送る本文。写真フォルダの各ファイルはbase64で "photos" に入れる(写真なしならキーなし)。
     */
    public JSONObject getJson() throws JSONException, IOException {
        JSONObject json = new JSONObject();
        // The entry is identified by its device id; createdAt and idInApi are not sent.
        json.put("id_in_device", id);
        json.put("date", date);
        json.put("body", body);
        json.put("updated", updatedAt);

        JSONArray photos = new JSONArray();
        // searchFiles returns an empty list for a null or missing folder, so an entry without
        // photos skips the loop.
        for (String path : new FileManager().searchFiles(photoPath, null, false)) {
            File file = new File(path);
            // The buffer is sized from the file length, and readFully fills it completely,
            // throwing EOFException if the file holds fewer bytes. Try-with-resources closes the
            // stream.
            byte[] bytes = new byte[(int) file.length()];
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                in.readFully(bytes);
            }
            // NO_WRAP keeps each encoded photo as a single string with no line breaks.
            photos.put(Base64.encodeToString(bytes, Base64.NO_WRAP));
        }
        if (photos.length() > 0) {
            json.put("photos", photos);
        }
        return json;
    }
}
