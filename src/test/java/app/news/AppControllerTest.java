/*
 * Tests AppController's start sequence against a NewsServer stub that is started once for the
 * whole class. setUp points gestion.api.url at the stub, gives the activity a content view holding
 * the loading and update-app blocks, and loads a SettingsStore. controller() wires these to a
 * dynamic-proxy listener that records each callback name in events and keeps the ParamGestionApp
 * passed to onAppInfo. The tests cover a fresh fetch, a start from stored parameters with the
 * rating request, and a failed fetch retried from the loading block.
 */
package app.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static support.Await.await;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ravencorp.ravenesslibrary.gestionapp.objet.ParamGestionApp;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import app.common.AssetHelper;
import appmanager.AppManager;
import info.quavono.netherlandspolitics.R;
import stubs.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class AppControllerTest {
    private static NewsServer server;
    private final List<String> events = new ArrayList<>();
    private ParamGestionApp info;
    private Activity activity;
    private SettingsStore store;

    @BeforeClass
    public static void startServer() {
        // The stub is shared by every test in the class, and each test reads its address through
        // baseUrl.
        server = NewsServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        // This is reset before each test, so the closed-port address set by the retry test does
        // not carry into the next test.
        System.setProperty("gestion.api.url", server.baseUrl() + "/gestion/");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        View loading = LayoutInflater.from(activity).inflate(R.layout.block_loading, root, false);
        // The block is inflated with attachToRoot false and added by hand so it can get the id an
        // include tag would give it, and findViewById can then find it by that id.
        loading.setId(R.id.include_page_loading);
        root.addView(loading);
        View update = LayoutInflater.from(activity).inflate(R.layout.block_update_app, root, false);
        update.setId(R.id.include_block_page_update_app);
        root.addView(update);
        activity.setContentView(root);
        store = new SettingsStore(new DatabaseHelper(activity).getDatabase());
        // This load already counts one launch, which the rating test builds on.
        store.load();
    }

    private AppController controller() {
        // Every listener call returns null, so this proxy works only while the listener's methods
        // return void or an object type; a primitive return type would make the proxied call
        // throw.
        AppManager.EventListener listener = (AppManager.EventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{AppManager.EventListener.class}, (proxy, method, args) -> {
                    events.add(method.getName());
                    if (method.getName().equals("onAppInfo")) info = (ParamGestionApp) args[0];
                    return null;
                });
        return new AppController(activity.getApplication(), activity, "device", false,
                activity.getString(R.string.link_api_gestion_app), store, new AssetHelper(activity.getAssets()), listener, null);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startFetchesBehindLoadingBlockAndShowsUpdate() throws Exception {
        AppController controller = controller();
        controller.start();
        View block = activity.findViewById(R.id.include_page_loading);
        // start sets the loading block and its text synchronously, before the fetch ends.
        assertEquals(View.VISIBLE, block.getVisibility());
        assertEquals(activity.getString(R.string.loading), text(R.id.tv_loading_value));
        await(() -> events.contains("onLoaded"));
        assertEquals(View.GONE, block.getVisibility());
        assertEquals(3, info.ADS_INTERVAL);
        assertTrue(events.contains("onCampaign"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.include_block_page_update_app).getVisibility());
        assertEquals("A new version is out", text(R.id.tv_update_title));
        assertEquals(1, controller.getPromoItems().size());
        assertFalse(events.contains("onRateRequested"));
        // The fetched parameters are stored, so the store no longer asks for a sync.
        assertFalse(store.needsSync());
    }

    /**
     * setUp loaded the store once, so the first start sees one launch, below RATING_LAUNCHES 2,
     * and asks nothing. After a second load the count reaches 2 and the request comes, and after
     * the yes answer it stops. Storing parameters makes needsSync false, so this test needs no
     * await.
     */
    @Test
    public void storedDataForInstalledVersionAsksRatingFromThresholdUntilYes() {
        ParamGestionApp param = new ParamGestionApp();
        param.VERSION_CODE = 1;
        param.RATING_LAUNCHES = 2;
        store.setGestionAppParam(param);
        AppController controller = controller();
        controller.start();
        assertEquals(View.GONE, activity.findViewById(R.id.include_block_page_update_app).getVisibility());
        assertFalse(events.contains("onRateRequested"));
        store.load();
        controller.start();
        assertTrue(events.contains("onRateRequested"));
        events.clear();
        store.onRatingYes();
        controller.start();
        assertFalse(events.contains("onRateRequested"));
    }

    @Test
    public void failedFetchOffersRetryThatSucceeds() throws Exception {
        int closedPort;
        // Binding port 0 and then closing the socket leaves a port with nothing listening on it,
        // so the first fetch is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("gestion.api.url", "http://127.0.0.1:" + closedPort + "/gestion/");
        controller().start();
        View retry = activity.findViewById(R.id.ll_button);
        await(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.loading_failed), text(R.id.tv_loading_value));
        // The address is switched back before the click, which shows that the retry reads the
        // property again.
        System.setProperty("gestion.api.url", server.baseUrl() + "/gestion/");
        retry.performClick();
        await(() -> events.contains("onLoaded"));
        assertEquals(View.GONE, activity.findViewById(R.id.include_page_loading).getVisibility());
    }
}
