package com.jalroza.fivestar;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/*
 * The app's SQLite store (one shared file): categories, channels, favorite and locked ids, settings.
 * The categories table keeps Category.viewOrder in its parentId column and Category.parentId in its type column.
 */
public class CategoryDatabase extends SQLiteOpenHelper {

    private static final String SELECT_CATEGORIES = "SELECT id, parentId, type, name, locked, imageUrl FROM categories";
    private static final String SELECT_CHANNELS =
            "SELECT id, categoryId, name, icon, streamUrl, viewOrder, channelNumber FROM channels";

    public CategoryDatabase(Context context) {
        super(context, "fivestar.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE categories (id INTEGER PRIMARY KEY, parentId INTEGER, type INTEGER,"
                + " name TEXT, locked INTEGER, imageUrl TEXT)");
        db.execSQL("CREATE TABLE channels (id INTEGER, categoryId INTEGER, name TEXT, icon TEXT,"
                + " streamUrl TEXT, viewOrder INTEGER, channelNumber INTEGER)");
        db.execSQL("CREATE TABLE favorites (id INTEGER PRIMARY KEY)");
        db.execSQL("CREATE TABLE locked (id INTEGER PRIMARY KEY)");
        db.execSQL("CREATE TABLE settings (name TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // only version 1 exists so far
    }

    /* categories */

    public void clearCategories() {
        getWritableDatabase().delete("categories", null, null);
    }

    public void addCategory(Category c) {
        ContentValues values = new ContentValues();
        values.put("id", c.id);
        values.put("parentId", c.viewOrder);
        values.put("type", c.parentId);
        values.put("name", c.name);
        values.put("locked", c.locked);
        values.put("imageUrl", c.imageUrl);
        getWritableDatabase().insertWithOnConflict("categories", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public List<Category> getCategories(int parent) {
        return queryCategories(SELECT_CATEGORIES + " WHERE type = ? AND id NOT IN (SELECT id FROM locked)"
                + " ORDER BY parentId", args(parent));
    }

    public List<Category> getCategories() {
        return queryCategories(SELECT_CATEGORIES + " ORDER BY parentId", null);
    }

    public List<Category> loadCategories() {
        return getCategories();
    }

    public Category getCategory(int id) {
        List<Category> found = queryCategories(SELECT_CATEGORIES + " WHERE id = ?", args(id));
        return found.isEmpty() ? null : found.get(0);
    }

    public ArrayList<Category> getSubCategories(int id) {
        return queryCategories(SELECT_CATEGORIES + " WHERE type = ? ORDER BY parentId", args(id));
    }

    private ArrayList<Category> queryCategories(String sql, String[] args) {
        ArrayList<Category> result = new ArrayList<Category>();
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                Category c = new Category();
                c.id = cursor.getInt(0);
                c.viewOrder = cursor.getInt(1);
                c.parentId = cursor.getInt(2);
                c.name = cursor.getString(3);
                c.locked = cursor.getInt(4);
                c.imageUrl = cursor.getString(5);
                result.add(c);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /* channels */

    public int importChannels(String json) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            JSONArray array = new JSONArray(json != null ? json : ""); // null or "" fails to parse
            db.delete("channels", null, null);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                ContentValues values = new ContentValues();
                values.put("id", obj.getInt("id"));
                values.put("categoryId", obj.getInt("category_id"));
                values.put("name", obj.getString("stream_display_name"));
                values.put("icon", obj.getString("stream_icon"));
                values.put("streamUrl", obj.getString("stream_url"));
                values.put("viewOrder", obj.getInt("view_order"));
                values.put("channelNumber", obj.getInt("channel_number"));
                db.insert("channels", null, values);
            }
            db.setTransactionSuccessful();
            return 1;
        } catch (JSONException ex) {
            Log.i("importChannels", "invalid channel list: " + ex.getMessage());
            return 0;
        } finally {
            db.endTransaction();
        }
    }

    public ArrayList<Channel> getChannelsByCategory(int id) {
        return queryChannels(SELECT_CHANNELS + " WHERE categoryId = ? ORDER BY viewOrder", args(id));
    }

    public ArrayList<Channel> getAllChannels() {
        return queryChannels(SELECT_CHANNELS + " ORDER BY viewOrder", null);
    }

    public ArrayList<Channel> getFavoriteChannels() {
        return queryChannels(SELECT_CHANNELS + " WHERE id IN (SELECT id FROM favorites) ORDER BY viewOrder", null);
    }

    private ArrayList<Channel> queryChannels(String sql, String[] args) {
        ArrayList<Channel> result = new ArrayList<Channel>();
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                Channel ch = new Channel();
                ch.id = cursor.getInt(0);
                ch.categoryId = cursor.getInt(1);
                ch.name = cursor.getString(2);
                ch.icon = cursor.getString(3);
                ch.streamUrl = cursor.getString(4);
                ch.order = cursor.getInt(5);
                ch.channelNumber = cursor.getInt(6);
                result.add(ch);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /* favorites and locked ids */

    public boolean isFavorite(int id) {
        return DatabaseUtils.longForQuery(getReadableDatabase(),
                "SELECT COUNT(*) FROM favorites WHERE id = ?", args(id)) > 0;
    }

    // returns the new row id, or -1 if the id was already a favorite
    public long addFavorite(int id) {
        return insertId("favorites", id);
    }

    public void removeFavorite(int id) {
        deleteId("favorites", id);
    }

    public void lockItem(int id) {
        insertId("locked", id);
    }

    public void unlockItem(int id) {
        deleteId("locked", id);
    }

    private long insertId(String table, int id) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        return getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    private void deleteId(String table, int id) {
        getWritableDatabase().delete(table, "id = ?", args(id));
    }

    private static String[] args(int id) {
        return new String[]{String.valueOf(id)};
    }

    public List<Integer> getLockedIds() {
        List<Integer> result = new ArrayList<Integer>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT id FROM locked", null);
        try {
            while (cursor.moveToNext()) {
                result.add(cursor.getInt(0));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /* settings: a key never written reads as "" */

    public String get(String key) {
        return readSetting(key);
    }

    public String getValue(String key) {
        return readSetting(key);
    }

    public String getSetting(String key) {
        return readSetting(key);
    }

    public void setValue(String key, String value) {
        writeSetting(key, value);
    }

    public void saveSetting(String key, String value) {
        writeSetting(key, value);
    }

    private String readSetting(String key) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT value FROM settings WHERE name = ?", new String[]{key});
        try {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
            return "";
        } finally {
            cursor.close();
        }
    }

    private void writeSetting(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("name", key);
        values.put("value", value);
        getWritableDatabase().insertWithOnConflict("settings", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
