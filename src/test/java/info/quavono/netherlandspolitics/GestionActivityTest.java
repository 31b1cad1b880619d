/*
 * Runs GestionActivity end to end against a NewsServer stub. The news API is reached through a
 * local HttpServer proxy that records each article list page asked for and can answer page 2 with
 * a server error a set number of times. setUp starts both servers, points the API properties at
 * them and sets the device id; tearDown stops the servers and clears the properties. Tests launch
 * the activity and wait on what the fragment in include_fragment_main shows, reading rows and
 * adapter ids through the helpers. They check paging, refresh, search and filter, bookmarks, ad
 * removal, group and feed toggles, and the notification switch.
 */
package info.quavono.netherlandspolitics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static support.Await.await;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ravencorp.ravenesslibrary.gestionapp.objet.ParamGestionApp;
import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import app.common.InAppManager;
import app.news.DatabaseHelper;
import app.news.NewsApiClient;
import app.news.SettingsStore;
import info.quavono.objet.Article;
import info.quavono.objet.Group;
import info.quavono.objet.Param;
import billing.Billing;
import info.quavono.composant.ComposantOnOffComplet;
import stubs.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class GestionActivityTest {
    /**
     * DEVICE is also set as ANDROID_ID, so the server's records and the group reads below belong
     * to this device.
     */
    private static final String APP = "netherlandspolitics", DEVICE = "test-device";
    private final Context context = RuntimeEnvironment.getApplication();
    /** Article pages asked through the proxy, in order. */
    private final List<String> pages = Collections.synchronizedList(new ArrayList<>());
    /** How many more times the proxy answers page 2 with a server error. */
    private final AtomicInteger page2Failures = new AtomicInteger();
    private NewsServer server;
    private HttpServer proxy;
    private ActivityController<GestionActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = NewsServer.start(0);
        // The app reaches the server through this proxy, which notes the article pages asked.
        proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // Only article list requests carry a page, taken from their last path segment; every
            // other request records nothing.
            String page = path.contains("/articles/list/") ? path.substring(path.lastIndexOf('/') + 1) : "";
            if (!page.isEmpty()) pages.add(page);
            // getAndDecrement checks the value before counting down. With 4 set, the first four
            // page 2 requests fail and the fifth finds 0 and passes; later requests go negative
            // and pass too.
            if (page.equals("2") && page2Failures.getAndDecrement() > 0) {
                ex.sendResponseHeaders(500, -1);
                ex.close();
                return;
            }
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + ex.getRequestURI()).openConnection();
            // setDoOutput makes HttpURLConnection send a POST, which carries the request body on
            // to the stub.
            c.setDoOutput(true);
            c.getOutputStream().write(ex.getRequestBody().readAllBytes());
            byte[] out = c.getInputStream().readAllBytes();
            // Forwarded answers always go back with status 200.
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        proxy.start();
        // Only the news API goes through the proxy; gestion calls go straight to the stub.
        System.setProperty("news.api.url", "http://127.0.0.1:" + proxy.getAddress().getPort() + "/api/");
        System.setProperty("gestion.api.url", server.baseUrl() + "/gestion/");
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        // Picasso gets its context from this provider, which Robolectric does not start on its
        // own.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void tearDown() {
        proxy.stop(0);
        server.stop();
        System.clearProperty("news.api.url");
        System.clearProperty("gestion.api.url");
    }

    private GestionActivity launch() {
        // The controller is kept so tests can pause and resume the activity later.
        controller = Robolectric.buildActivity(GestionActivity.class).setup();
        return controller.get();
    }

    /** A later launch whose stored Param has no groups: the article list of all feeds, an ad after every two articles. */
    private GestionActivity launchWithoutGroups() throws Exception {
        // Loading first makes this a later launch rather than the first one.
        SettingsStore store = new SettingsStore(new DatabaseHelper(context).getDatabase());
        store.load();
        Param noGroups = new Param();
        noGroups.IS_WITH_GROUP = false;
        store.setParam(noGroups);
        ParamGestionApp ads = new ParamGestionApp();
        ads.ADS_INTERVAL = 2;
        store.setGestionAppParam(ads);
        GestionActivity a = launch();
        // The first page holds a1 to a4.
        await(() -> shown(a) instanceof ArticleListFragment && ids(a).equals("a1,a2,a3,a4"));
        return a;
    }

    private static Fragment shown(GestionActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.include_fragment_main);
    }

    private static <T extends View> T find(GestionActivity a, int id) {
        // Looks only inside the shown fragment's view; requireView throws while the fragment has
        // no view.
        return shown(a).requireView().findViewById(id);
    }

    private static View row(GestionActivity a, int index) {
        return ((RecyclerView) find(a, R.id.listView_articles)).getChildAt(index);
    }

    /** Titles of the rows on screen. */
    private static String rows(GestionActivity a) {
        RecyclerView list = find(a, R.id.listView_articles);
        List<String> titles = new ArrayList<>();
        // Only rows laid out as children are counted, not every adapter item.
        for (int i = 0; i < list.getChildCount(); i++) titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_titre)).getText().toString());
        return String.join(",", titles);
    }

    /** Ids of the articles in the shown list. */
    private static String ids(GestionActivity a) {
        List<?> items = ((ArticleListFragment) shown(a)).articleAdapter.items;
        // Items that are not Article are skipped, so rows placed between the articles do not
        // appear here.
        return items.stream().filter(i -> i instanceof Article).map(i -> ((Article) i).ID).collect(Collectors.joining(","));
    }

    /** Repeats action until the list shows it reloads (refused while a page loads), then waits at the top for the answer. */
    private static void reload(GestionActivity a, Runnable action) throws Exception {
        SwipeRefreshLayout swipe = find(a, R.id.swipe);
        await(() -> {
            // The action runs only while no refresh is showing, and the wait ends once a refresh
            // shows.
            if (!swipe.isRefreshing()) action.run();
            return swipe.isRefreshing();
        });
        ((RecyclerView) find(a, R.id.listView_articles)).scrollToPosition(0);
        await(() -> !swipe.isRefreshing());
    }

    private Group group(int index) throws Exception {
        // Reads the groups from the server, through the proxy, to see what the app stored there.
        return new NewsApiClient(context, APP, DEVICE).getGroups("", "1").GROUPS[index];
    }

    @Test
    public void failedFirstFetchRetriesToGroupsWhoseSearchOpensArticles() throws Exception {
        int port;
        // The port was free a moment ago and now has no listener, so the first fetch fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("news.api.url", "http://127.0.0.1:" + port + "/api/");
        GestionActivity a = launch();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Exit", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The stub is started on the same port the app was given, so the retry reaches it.
        NewsServer back = NewsServer.start(port);
        try {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            await(() -> shown(a) instanceof GroupListFragment && rows(a).equals("Political parties,Parliament,Government"));
            TextView search = find(a, R.id.et_search);
            search.setText("budget");
            // Searching from the group list opens an article list with the single match.
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            await(() -> shown(a) instanceof ArticleListFragment && ids(a).equals("a4"));
        } finally {
            // This stub is stopped here because tearDown stops only the main one.
            back.stop();
        }
    }

    @Test
    public void articleListPagesToEmptyPageRefreshesSearchesAndFilters() throws Exception {
        GestionActivity a = launchWithoutGroups();
        RecyclerView list = find(a, R.id.listView_articles);
        // page 2 fails (twice two tries); scrolling to the end again asks it again. No view cache,
        // so the last row is bound again on each scroll, as in a list longer than the screen.
        page2Failures.set(4);
        list.setItemViewCacheSize(0);
        // The counter is kept in an array so the lambda can change it; even turns scroll to the
        // last item and odd turns back to the top.
        int[] scrolls = {0};
        await(() -> {
            list.scrollToPosition(scrolls[0]++ % 2 == 0 ? list.getAdapter().getItemCount() - 1 : 0);
            return pages.contains("4");
        });
        // After page 4 has been asked for, the list holds ten articles, a1 to a10.
        assertEquals("a1,a2,a3,a4,a5,a6,a7,a8,a9,a10", ids(a));
        // This is SwipeRefreshLayout's private mListener, read by reflection so the refresh runs
        // as a pull would, without a gesture.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(find(a, R.id.swipe), "mListener");
        reload(a, pull::onRefresh);
        // The order is page 1 first, page 2 five times (four failures, then success), then pages 3
        // and 4, and page 1 again for the refresh.
        assertEquals("1,2,2,2,2,2,3,4,1", String.join(",", pages));
        // The refresh keeps only the first page.
        assertEquals("a1,a2,a3,a4", ids(a));
        TextView search = find(a, R.id.et_search);
        search.setText("partij");
        reload(a, () -> search.onEditorAction(EditorInfo.IME_ACTION_SEARCH));
        assertEquals("a3,a6", ids(a));
        // The day mode narrows the search result further, to a3.
        reload(a, find(a, R.id.tv_mode_day)::performClick);
        assertEquals("a3", ids(a));
    }

    @Test
    public void bookmarkSavesAndUnsavesWithTheBarCountShareSendsLinkTapOpensLink() throws Exception {
        GestionActivity a = launchWithoutGroups();
        String link = server.baseUrl() + "/page/a1";
        row(a, 0).findViewById(R.id.iv_save).performClick();
        // The save completes in the background, so the test waits on the count held by the
        // activity's store.
        await(() -> a.dataManager.getSavedCount().equals("1"));
        row(a, 0).findViewById(R.id.iv_share).performClick();
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(link, sent.getStringExtra(Intent.EXTRA_TEXT));
        // Pausing and resuming refreshes the bar, which then shows the saved count.
        controller.pause().resume();
        assertEquals("1", ((TextView) find(a, R.id.tv_menu_saved)).getText().toString());
        // Tapping a row opens the article link itself with ACTION_VIEW.
        row(a, 0).performClick();
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(link, opened.getDataString());
        find(a, R.id.tv_menu_saved).performClick();
        // The saved list shows only a1, and the row check waits for that row to be laid out.
        await(() -> ids(a).equals("a1") && row(a, 0) != null);
        row(a, 0).findViewById(R.id.iv_save).performClick();
        await(() -> a.dataManager.getSavedCount().equals("0"));
        // Going back updates the bar count to 0 without a resume.
        a.onBackPressed();
        assertEquals("0", ((TextView) find(a, R.id.tv_menu_saved)).getText().toString());
    }

    @Test
    public void removeAdsPurchaseKeepsAdsOutOfTheList() throws Exception {
        // The purchase flag is global, so it is reset in finally for the other tests.
        Billing.setPurchased(InAppManager.SKU_REMOVE_ADS, true);
        try {
            GestionActivity a = launchWithoutGroups();
            // Four items means the list holds only the four articles of the first page, with no
            // other rows.
            assertEquals(4, ((ArticleListFragment) shown(a)).articleAdapter.items.size());
        } finally {
            Billing.setPurchased(InAppManager.SKU_REMOVE_ADS, false);
        }
    }

    @Test
    public void groupFollowAndFeedNotificationReachServerRowsOpenFeedsThenArticles() throws Exception {
        GestionActivity a = launch();
        await(() -> shown(a) instanceof GroupListFragment && rows(a).equals("Political parties,Parliament,Government"));
        // The follow toggle is clicked, and the wait reads the group back from the server until it
        // is followed.
        row(a, 0).findViewById(R.id.toggle_action).performClick();
        await(() -> group(0).FOLLOWED);
        row(a, 0).performClick();
        await(() -> shown(a) instanceof FluxListFragment && rows(a).equals("Liberal Party,Green Party,Labour Party"));
        // The notification toggle of the group's first feed is checked the same way.
        row(a, 0).findViewById(R.id.toggle_notif).performClick();
        await(() -> group(0).FLUX[0].NOTIF);
        row(a, 0).performClick();
        // The first feed lists a1 and a8.
        await(() -> shown(a) instanceof ArticleListFragment && ids(a).equals("a1,a8"));
    }

    @Test
    public void sideMenuSwitchTurnsNotificationsOff() throws Exception {
        GestionActivity a = launch();
        // a switch that has no listener yet still flips
        new ComposantOnOffComplet(a, null).switchImage.performClick();
        a.findViewById(R.id.switch_notif).findViewById(R.id.iv_on_off).performClick();
        // Both the server's flag for this device and app and the local setting must be off.
        await(() -> !server.notificationsOn(DEVICE, APP) && !a.dataManager.isNotificationsEnabled());
    }
}
