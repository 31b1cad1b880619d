/*
 * Tests SettingsStore over the database from DatabaseHelper: defaults and setters, the
 * first-launch flag and the launch count, when the gestion parameters need a sync, and how the
 * in-memory cache relates to the table. Stores built on the same database share the table, but
 * each keeps its own cache, which clearCache rereads.
 */
package app.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;

import com.ravencorp.ravenesslibrary.gestionapp.objet.ParamGestionApp;

import info.quavono.objet.Param;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void valuesAndDefaults() {
        SettingsStore store = new SettingsStore(new DatabaseHelper(context).getDatabase());
        assertTrue(store.isNotificationsEnabled());
        assertEquals("0", store.getSavedCount());
        assertFalse(store.getParam().IS_WITH_GROUP);
        Param param = new Param();
        param.IS_WITH_GROUP = true;
        store.setParam(param);
        store.setNotificationsEnabled(false);
        // clearCache drops the in-memory values, so the checks after it show that the setters
        // wrote to the table.
        store.clearCache();
        assertTrue(store.getParam().IS_WITH_GROUP);
        assertFalse(store.isNotificationsEnabled());
        assertTrue(store.isSoundEnabled() && store.isVibrationEnabled());
        store.setSoundEnabled(false);
        assertFalse(store.isSoundEnabled());
        assertTrue(store.isVibrationEnabled());
        // With no zoom stored, the given default comes back.
        assertEquals(3, store.getTextZoom(3));
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "id-1");
        assertEquals("id-1", store.getDeviceId(context));
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "id-2");
        // The first id read is kept in the table, so a new store over the same database still
        // returns id-1 after ANDROID_ID changes.
        assertEquals("id-1", new SettingsStore(new DatabaseHelper(context).getDatabase()).getDeviceId(context));
    }

    @Test
    public void firstLaunchUntilLoadThenCounted() {
        SettingsStore store = new SettingsStore(new DatabaseHelper(context).getDatabase());
        assertTrue(store.isFirstLaunch());
        store.load();
        assertFalse(store.isFirstLaunch());
        store.load();
        // Each load adds one launch, so two loads give 2.
        assertEquals(2, store.getLaunchCount());
    }

    @Test
    public void needsSyncWhenGestionParamMissingOrADayOld() {
        SQLiteDatabase db = new DatabaseHelper(context).getDatabase();
        SettingsStore store = new SettingsStore(db);
        assertTrue(store.needsSync());
        ParamGestionApp param = new ParamGestionApp();
        param.REMOVE_ADS = true;
        store.setGestionAppParam(param);
        assertFalse(store.needsSync());
        assertTrue(store.getGestionAppParam(context).REMOVE_ADS);
        // A value 25 hours old (90,000,000 ms back) written under key 3 makes the stored
        // parameters count as stale.
        store.setValue(3, String.valueOf(System.currentTimeMillis() - 25 * 3600 * 1000L));
        assertTrue(store.needsSync());
        store.setGestionAppParam(param);
        // sync drops the stored gestion parameters, so a sync is needed again, also for a new
        // store on the same database, and REMOVE_ADS reads back false.
        store.sync();
        assertTrue(store.needsSync());
        assertTrue(new SettingsStore(db).needsSync());
        assertFalse(store.getGestionAppParam(context).REMOVE_ADS);
    }

    @Test
    public void clearCacheRereadsTheTable() {
        SQLiteDatabase db = new DatabaseHelper(context).getDatabase();
        SettingsStore store = new SettingsStore(db), other = new SettingsStore(db);
        assertFalse(store.isAdsRemoved() || store.hasRatingYes());
        store.setAdsRemoved(true);
        store.onRatingYes();
        // The other store's write does not reach this store's cache until clearCache rereads the
        // table; the rating answer, written only through this store, survives the reread.
        other.setAdsRemoved(false);
        assertTrue(store.isAdsRemoved());
        store.clearCache();
        assertFalse(store.isAdsRemoved());
        assertTrue(store.hasRatingYes());
    }
}
