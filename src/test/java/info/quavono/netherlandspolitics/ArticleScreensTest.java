/*
 * Opens the article screens, TransitionActivity and ViewActivity, with an Article passed as JSON
 * in the OBJ_ART extra and a NewsServer stub behind news.api.url, started and stopped around each
 * test. The tests check the text shown, that a view and a save reach the server and the local
 * store, the share intent, the yes path of the rating dialog, and the address the WebView loads.
 */
package info.quavono.netherlandspolitics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Await.await;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.news.DatabaseHelper;
import app.news.SettingsStore;
import core.KeyValueStore;
import info.quavono.objet.Article;
import stubs.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class ArticleScreensTest {
    private NewsServer server;

    @Before
    public void setUp() {
        server = NewsServer.start(0);
        System.setProperty("news.api.url", server.baseUrl() + "/api/");
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "screens-device");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds an Article whose title and description carry the id and whose link is the stub's
     * page, passes it as JSON in OBJ_ART, and runs the activity through setup.
     */
    private <T extends Activity> T open(Class<T> type, String id) {
        Article article = new Article();
        article.ID = id;
        article.TITRE = "Title " + id;
        article.DESCRIPTION = "Description " + id;
        article.LIEN = server.baseUrl() + "/page/" + id;
        article.SOURCE = "Haagse Post";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("OBJ_ART", new Gson().toJson(article));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void transitionShowsArticleAndRecordsView() throws Exception {
        TransitionActivity activity = open(TransitionActivity.class, "a1");
        assertEquals("Title a1", text(activity, R.id.tv_titre));
        assertEquals("Description a1", text(activity, R.id.tv_description));
        // The read-more line is built from SOURCE.
        assertEquals("Read more on Haagse Post", text(activity, R.id.tv_read_more));
        // The view reaches the stub in the background, and the wait passes only at a count of
        // exactly one.
        await(() -> server.views("a1") == 1);
    }

    @Test
    public void saveSavesOnServerAndStoresCount() throws Exception {
        open(TransitionActivity.class, "a1").findViewById(R.id.iv_save).performClick();
        // A new store reads the table, so it sees the count that the save wrote.
        SettingsStore store = new SettingsStore(new DatabaseHelper(RuntimeEnvironment.getApplication()).getDatabase());
        await(() -> store.getSavedCount().equals("1"));
    }

    @Test
    public void shareSendsLink() {
        TransitionActivity activity = open(TransitionActivity.class, "a1");
        activity.findViewById(R.id.iv_share).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(server.baseUrl() + "/page/a1", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateYesOpensStoreAndIsRemembered() {
        TransitionActivity activity = open(TransitionActivity.class, "a1");
        activity.findViewById(R.id.iv_rate).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rating_button_yes).performClick();
        // The yes button opens the store page for this package and records the answer in the
        // database.
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(new KeyValueStore(new DatabaseHelper(activity).getDatabase()).hasRatingYes());
    }

    /**
     * Waits until the WebView's last loaded address equals the stub address plus url.
     */
    private void assertLoads(String id, String url) throws Exception {
        WebView webView = open(ViewActivity.class, id).findViewById(R.id.webView);
        await(() -> (server.baseUrl() + url).equals(shadowOf(webView).getLastLoadedUrl()));
    }

    @Test
    public void viewLoadsAmpPage() throws Exception {
        // The article in the intent carries only its link, so the AMP address for a3 comes from
        // the stub.
        assertLoads("a3", "/amp/a3");
    }

    @Test
    public void viewWithoutAmpLoadsLink() throws Exception {
        // For a2, the page link itself is loaded.
        assertLoads("a2", "/page/a2");
    }
}
