/*
 * Feeds push events to the Firebase services and checks what follows. A NEW_ARTICLE message
 * carrying this app's code posts one notification. Tapping that notification leads from
 * GestionActivity to TransitionActivity with the article, and a new token is stored and sent to
 * the server. A NewsServer stub is started for each test behind both API properties, and
 * ANDROID_ID is fixed so the stub can be asked about this device.
 */
package info.quavono.gcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static support.Await.await;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.news.DatabaseHelper;
import core.KeyValueStore;
import info.quavono.netherlandspolitics.GestionActivity;
import info.quavono.netherlandspolitics.R;
import info.quavono.netherlandspolitics.TransitionActivity;
import info.quavono.objet.Article;
import stubs.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final String code = app.getString(R.string.code_app);
    private NewsServer server;

    @Before
    public void setUp() {
        server = NewsServer.start(0);
        System.setProperty("news.api.url", server.baseUrl() + "/api/");
        System.setProperty("gestion.api.url", server.baseUrl() + "/gestion/");
        // The stub's token lookup below uses this id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "push-device");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private List<Notification> push(String codeApp) {
        Bundle data = new Bundle();
        data.putString("CODE_APP", codeApp);
        data.putString("TYPE", "NEW_ARTICLE");
        data.putString("ID", "a1");
        data.putString("URL", server.baseUrl() + "/page/a1");
        data.putString("LANGUE_BASE", "nl");
        data.putString("TITRE", "Cabinet presents new budget");
        // Each call runs a fresh service with a NEW_ARTICLE message and returns every notification
        // posted so far, not only the ones from this call.
        Robolectric.buildService(GcmIntentService.class).create().get().onMessageReceived(new RemoteMessage(data));
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void newArticleNotifiesOnlyForThisApp() {
        // Nothing is posted for another app's code, and since the list is cumulative, the count of
        // one after the second push is this app's single notification.
        assertEquals(0, push("otherapp").size());
        List<Notification> all = push(code);
        assertEquals(1, all.size());
        assertEquals("New articles", all.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Cabinet presents new budget", all.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void tappingNotificationOpensArticle() {
        // The saved intent is the one that tapping the notification would send; it starts
        // GestionActivity, which passes the article on as JSON in OBJ_ART.
        Intent tap = shadowOf(push(code).get(0).contentIntent).getSavedIntent();
        // The provider is set up before the activity so that Picasso can get its context.
        Robolectric.setupContentProvider(PicassoProvider.class);
        GestionActivity activity = Robolectric.buildActivity(GestionActivity.class, tap).setup().get();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TransitionActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("a1", new Gson().fromJson(started.getStringExtra("OBJ_ART"), Article.class).ID);
    }

    @Test
    public void newTokenIsRegisteredAndStored() throws Exception {
        Robolectric.buildService(GcmInstanceIDListenerService.class).create().get().onNewToken("tok");
        KeyValueStore store = new KeyValueStore(new DatabaseHelper(app).getDatabase());
        // The token shows up under key 7 of the store only after registration has run, so the test
        // waits for it; by then the stub holds the token for this device.
        await(() -> store.getValue(7, "").equals("tok"));
        assertEquals("tok", server.pushToken("push-device"));
    }
}
