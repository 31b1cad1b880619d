/*
 * Stores string values under integer ids in the key_value table, with a HashMap cache in front of
 * it. getValue fills the cache on a miss, setValue writes through with insert-or-replace, and load
 * counts a launch and then copies the whole table into the cache. The helpers encode the launch
 * count, the management parameters as Gson JSON with a timestamp, and the ads and rating flags as
 * strings. sync drops its two keys from both places, while clearCache empties only memory, so
 * later reads go back to the database.
 */
package core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.ravencorp.ravenesslibrary.gestionapp.objet.ParamGestionApp;

import java.util.HashMap;

import app.common.RatingCallback;

/**
 * Valeurs texte rangées sous des clés numériques dans la table clé / valeur, lues à travers un
 * cache en mémoire. Les clés 1 à 3 et 12, 13 sont les siennes ; ses sous-classes prennent 4 à 11.
 */
public class KeyValueStore implements RatingCallback {
    public static final String TABLE = "key_value";
    private static final int KEY_LAUNCH_COUNT = 1;
    private static final int KEY_GESTION_APP = 2;
    private static final int KEY_GESTION_APP_TIME = 3;
    private static final int KEY_ADS_REMOVED = 12;
    private static final int KEY_RATING_YES = 13;
    private static final long SYNC_DELAY_MS = 24 * 60 * 60 * 1000L;

    private final SQLiteDatabase db;
    private final HashMap<Integer, String> cache = new HashMap<>();

    public KeyValueStore(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * A missing row or a NULL value returns defaultValue without caching it, so a later read still
     * queries the table.
     */
    public String getValue(int key, String defaultValue) {
        String value = cache.get(key);
        if (value == null) {
            try (Cursor cursor = db.rawQuery("SELECT value FROM " + TABLE + " WHERE id = ?", new String[]{String.valueOf(key)})) {
                if (!cursor.moveToFirst() || cursor.isNull(0)) {
                    return defaultValue;
                }
                value = cursor.getString(0);
            }
            cache.put(key, value);
        }
        return value;
    }

    public void setValue(int key, String value) {
        ContentValues values = new ContentValues();
        values.put("id", key);
        values.put("value", value);
        // Replace on the id primary key makes writing an existing key overwrite its row instead of
        // failing.
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        cache.put(key, value);
    }

    /**
     * Compte ce lancement et remplit le cache avec toute la table.
     */
    public void load() {
        // The count is bumped before the table is read, so the cache ends with the new count; the
        // first load stores 1.
        setValue(KEY_LAUNCH_COUNT, String.valueOf(getLaunchCount() + 1));
        try (Cursor cursor = db.rawQuery("SELECT id, value FROM " + TABLE, null)) {
            while (cursor.moveToNext()) {
                cache.put(cursor.getInt(0), cursor.getString(1));
            }
        }
    }

    public int getLaunchCount() {
        // A non-numeric stored value makes parseInt throw NumberFormatException.
        return Integer.parseInt(getValue(KEY_LAUNCH_COUNT, "0"));
    }

    /**
     * True only while the count is 0, which it no longer is after the first load().
     */
    public boolean isFirstLaunch() {
        return getLaunchCount() == 0;
    }

    public void clearCache() {
        cache.clear();
    }

    /**
     * Vrai quand les paramètres de gestion manquent ou ont plus d'un jour.
     */
    public boolean needsSync() {
        long storedAt = Long.parseLong(getValue(KEY_GESTION_APP_TIME, "0"));
        // For example, stored at 1000 ms and checked at 86,401,001 ms, the difference exceeds
        // 86,400,000, so the method returns true. A missing time defaults to 0, which also exceeds
        // the delay.
        return getValue(KEY_GESTION_APP, "").equals("") || System.currentTimeMillis() - storedAt > SYNC_DELAY_MS;
    }

    /**
     * Oublie les paramètres de gestion, pour qu'ils soient redemandés.
     */
    public void sync() {
        // Deletes both rows and their cache entries, so needsSync then finds an empty JSON and
        // returns true.
        db.delete(TABLE, "id IN (?, ?)", new String[]{String.valueOf(KEY_GESTION_APP), String.valueOf(KEY_GESTION_APP_TIME)});
        cache.remove(KEY_GESTION_APP);
        cache.remove(KEY_GESTION_APP_TIME);
    }

    public ParamGestionApp getGestionAppParam(Context context) {
        String json = getValue(KEY_GESTION_APP, "");
        // An empty value gives a fresh ParamGestionApp with its field defaults instead of parsing.
        return json.equals("") ? new ParamGestionApp() : new Gson().fromJson(json, ParamGestionApp.class);
    }

    public void setGestionAppParam(ParamGestionApp param) {
        setValue(KEY_GESTION_APP, new Gson().toJson(param));
        // This timestamp is the one needsSync compares against the one-day delay.
        setValue(KEY_GESTION_APP_TIME, String.valueOf(System.currentTimeMillis()));
    }

    public boolean isAdsRemoved() {
        // Only the exact string "1" counts as true.
        return getValue(KEY_ADS_REMOVED, "0").equals("1");
    }

    public void setAdsRemoved(boolean removed) {
        setValue(KEY_ADS_REMOVED, removed ? "1" : "0");
    }

    public boolean hasRatingYes() {
        return getValue(KEY_RATING_YES, "0").equals("1");
    }

    @Override
    public void onRatingYes() {
        setValue(KEY_RATING_YES, "1");
    }
}
