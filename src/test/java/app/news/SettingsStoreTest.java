package app.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Context;

import info.quavono.objet.Param;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void valuesAndDefaults() {
        SettingsStore store = new SettingsStore(new DatabaseHelper(context).getDatabase());
        assertTrue(store.isNotificationsEnabled());
        assertEquals("0", store.getLastArticleId());
        assertFalse(store.getParam().IS_WITH_GROUP);
        Param param = new Param();
        param.IS_WITH_GROUP = true;
        store.setParam(param);
        store.setNotificationsEnabled(false);
        store.clearCache();
        assertTrue(store.getParam().IS_WITH_GROUP);
        assertFalse(store.isNotificationsEnabled());
    }
}
