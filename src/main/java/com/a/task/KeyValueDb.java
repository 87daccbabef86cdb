/*
 * SQLite storage shared by the analytics tasks. of() returns one KvStore per application context.
 * The kv table holds single values with replace-on-conflict; the event and ad tables are
 * append-only queues whose rows are read oldest first by key and deleted by id once uploaded.
 * Every public KvStore method is synchronized, so calls from different threads run one at a time.
 */
package com.a.task;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The analytics store: a key-value table, stored event rows and stored ad rows; each row carries
 * the key it was saved under.
 */
public class KeyValueDb {
    private static KvStore instance;

    public static synchronized KvStore of(Context context) {
        Context app = context.getApplicationContext();
        // Comparing application contexts means callers passing an Activity or Service still share
        // one store; only a different application context replaces it.
        if (instance == null || instance.context != app) {
            instance = new KvStore(app);
        }
        return instance;
    }

    public static class KvStore extends SQLiteOpenHelper {
        private final Context context;

        private KvStore(Context context) {
            // Version 1 with an empty onUpgrade: raising the version would leave existing tables
            // exactly as they are.
            super(context, "anay_stat.db", null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The AUTOINCREMENT ids in event and ad record insertion order, which query's ORDER BY
            // id relies on to return oldest rows first.
            db.execSQL("CREATE TABLE kv (k TEXT PRIMARY KEY, v TEXT)");
            db.execSQL("CREATE TABLE event (id INTEGER PRIMARY KEY AUTOINCREMENT, k TEXT, data TEXT)");
            db.execSQL("CREATE TABLE ad (id INTEGER PRIMARY KEY AUTOINCREMENT, k TEXT, data TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        /**
         * Returns null when the key has no row.
         */
        public synchronized String get(String key) {
            try (Cursor c = getReadableDatabase().rawQuery("SELECT v FROM kv WHERE k = ?", new String[]{key})) {
                return c.moveToFirst() ? c.getString(0) : null;
            }
        }

        public synchronized void put(String key, String value) {
            ContentValues values = new ContentValues();
            values.put("k", key);
            values.put("v", value);
            // CONFLICT_REPLACE makes put an upsert: a second put for the same key overwrites the
            // first value.
            getWritableDatabase().insertWithOnConflict("kv", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }

        private void insert(String table, String data, String key) {
            ContentValues values = new ContentValues();
            values.put("k", key);
            values.put("data", data);
            getWritableDatabase().insert(table, null, values);
        }

        /**
         * Returns up to limit rows, oldest first, and adds their row ids to ids; a null key reads
         * rows of any key.
         */
        private List<String> query(String table, int limit, List<Long> ids, String key) {
            List<String> result = new ArrayList<>();
            // The table name is concatenated and the key and limit are bound, e.g. key "k1" with
            // limit 50 gives "SELECT id, data FROM event WHERE k = ? ORDER BY id LIMIT ?" with
            // args {"k1", "50"}.
            String sql = "SELECT id, data FROM " + table + (key == null ? "" : " WHERE k = ?") + " ORDER BY id LIMIT ?";
            String[] args = key == null ? new String[]{String.valueOf(limit)} : new String[]{key, String.valueOf(limit)};
            try (Cursor c = getReadableDatabase().rawQuery(sql, args)) {
                while (c.moveToNext()) {
                    // ids is appended to, never cleared, so one list can gather rows from several
                    // queries, as EventTask does.
                    ids.add(c.getLong(0));
                    result.add(c.getString(1));
                }
            }
            return result;
        }

        private void delete(String table, List<Long> ids) {
            // Returning early avoids building "id IN ()", which is not valid SQL.
            if (ids.isEmpty()) {
                return;
            }
            // One placeholder per id, e.g. ids [4, 7, 9] give "id IN (?,?,?)" with args {"4", "7",
            // "9"}.
            StringBuilder marks = new StringBuilder();
            String[] args = new String[ids.size()];
            for (int i = 0; i < args.length; i++) {
                marks.append(i == 0 ? "?" : ",?");
                args[i] = String.valueOf(ids.get(i));
            }
            getWritableDatabase().delete(table, "id IN (" + marks + ")", args);
        }

        /**
         * Stores an event row under key.
         */
        public synchronized void save(String data, String key) {
            insert("event", data, key);
        }

        public synchronized List<String> queryEvents(int limit, List<Long> ids, String key) {
            return query("event", limit, ids, key);
        }

        /**
         * The caller names the table, so this can delete from either table; EventTask passes
         * "event".
         */
        public synchronized void deleteEvents(String table, List<Long> ids) {
            delete(table, ids);
        }

        /**
         * Stores an ad row under key: the ad twin of save, read back by queryAds.
         */
        public synchronized void saveAd(String data, String key) {
            insert("ad", data, key);
        }

        public synchronized List<String> queryAds(int limit, List<Long> ids, String key) {
            return query("ad", limit, ids, key);
        }

        /**
         * Like deleteEvents, the table comes from the caller rather than being fixed to "ad".
         */
        public synchronized void deleteAds(String table, List<Long> ids) {
            delete(table, ids);
        }
    }
}
