/*
 * Robolectric tests that run the fetchers, loaders and updaters against a local NewsServer stub,
 * whose base URL is published through the news.api.url system property. Callbacks store their
 * outcome in a shared AtomicReference. result polls with await until the reference is set, then
 * clears it. Error callbacks store strings, so a failed fetch shows its error text in the type
 * assertion. Other tests poll the server or the local SettingsStore until the background work
 * becomes visible.
 */
package app.fetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static support.Await.await;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.news.DatabaseHelper;
import app.news.NewsApiClient;
import app.news.SettingsStore;
import info.quavono.objet.Article;
import info.quavono.objet.Articles;
import info.quavono.objet.Flux;
import info.quavono.objet.Groups;
import info.quavono.objet.Param;
import menus.FeedSource.FeedMode;
import stubs.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class FetchersTest {
    private static NewsServer server;
    private final Context context = RuntimeEnvironment.getApplication();
    private final AtomicReference<Object> got = new AtomicReference<>();

    @BeforeClass
    public static void startServer() {
        server = NewsServer.start(0);
        // Set once for the class, before any test builds a NewsApiClient.
        System.setProperty("news.api.url", server.baseUrl() + "/api/");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private NewsApiClient api(String device) {
        return new NewsApiClient(context, "netherlandspolitics", device);
    }

    private Object result() throws Exception {
        await(() -> got.get() != null);
        // getAndSet(null) empties the slot, so a second call in the same test waits for a fresh
        // result instead of reading the old one.
        return got.getAndSet(null);
    }

    private Article[] fetch(ArticlesFetcher fetcher, int page) throws Exception {
        fetcher.setListener(new ArticlesFetcher.ArticlesListener() {
            public void onArticles(Articles articles) { got.set(articles); }
            public void onError(String error) { got.set("error " + error); }
        });
        // setPage is what starts a request, so the mode and query must be set on the fetcher
        // before it.
        fetcher.setPage(page);
        Object r = result();
        // r.toString() is the failure message, so an error string shows up in the report.
        assertTrue(r.toString(), r instanceof Articles);
        return ((Articles) r).ARTICLES;
    }

    private static String ids(Article[] articles) {
        return Arrays.stream(articles).map(a -> a.ID).collect(Collectors.joining(","));
    }

    @Test
    public void articlesByPageModeSearchAndFeed() throws Exception {
        ArticlesFetcher fetcher = new ArticlesFetcher(api("u"), false, null);
        fetcher.setMode(FeedMode.WEEK);
        assertEquals("a5,a6,a7", ids(fetch(fetcher, 2)));
        fetcher.setMode(FeedMode.LIVE);
        // The query is added on the same fetcher after switching back to LIVE, so both settings
        // apply to the next page request.
        fetcher.setQuery("budget");
        assertEquals("a4", ids(fetch(fetcher, 1)));
        Flux flux = new Flux();
        flux.ID = "f4";
        assertEquals("a2,a7", ids(fetch(new ArticlesFetcher(api("u"), false, flux), 1)));
    }

    @Test
    public void translateAsksForTranslatedArticles() throws Exception {
        // The default locale is fixed first because the expected translated title depends on it.
        Locale.setDefault(Locale.UK);
        ArticlesFetcher fetcher = new ArticlesFetcher(api("u"), false, null);
        fetcher.setTranslate(true);
        assertEquals("Cabinet presents new budget", fetch(fetcher, 1)[0].TITRE);
    }

    @Test
    public void savingAndUnsavingStoreTheCountAndFilterSavedArticles() throws Exception {
        SettingsStore store = new SettingsStore(new DatabaseHelper(context).getDatabase());
        NewsApiClient api = api("u-saved");
        new DiversCountLoader(store, api).saveArticle("a1");
        new DiversCountLoader(store, api).saveArticle("a3");
        // saveArticle returns before the work finishes, so the stored count is polled until it
        // reaches 2.
        await(() -> store.getSavedCount().equals("2"));
        new DiversLoader(store, api).unsaveArticle("a1");
        await(() -> store.getSavedCount().equals("1"));
        assertEquals("a3", ids(fetch(new ArticlesFetcher(api, true, null), 1)));
    }

    @Test
    public void groupsFetcherSendsQuery() throws Exception {
        GroupsFetcher fetcher = new GroupsFetcher(api("u"));
        fetcher.setListener(new GroupsFetcher.GroupsListener() {
            public void onGroups(Groups groups) { got.set(groups); }
            public void onError(String error) { got.set(error); }
        });
        // As with articles, the query is set before setPage triggers the request.
        fetcher.setQuery("par");
        fetcher.setPage(1);
        var groups = ((Groups) result()).GROUPS;
        assertEquals(2, groups.length);
        assertEquals("g2", groups[1].ID);
        assertEquals("Green Party", groups[0].FLUX[1].LIBELLE);
    }

    @Test
    public void paramFetcherDeliversParam() throws Exception {
        ParamFetcher fetcher = new ParamFetcher(context, "u", "device");
        fetcher.setListener(new ParamFetcher.ParamListener() {
            public void onParam(Param param) { got.set(param); }
            public void onError(String error) { got.set(error); }
        });
        fetcher.fetchParam();
        assertTrue(((Param) result()).IS_WITH_GROUP);
    }

    @Test
    public void articleTranslatorTranslatesOrReportsServerError() throws Exception {
        Locale.setDefault(Locale.UK);
        // Tries one known id and one unknown id. The same listener then records either the
        // translated article or the server's error text.
        for (String id : new String[] {"a3", "zz"}) {
            Article article = new Article();
            article.ID = id;
            ArticleTranslator translator = new ArticleTranslator(api("u"), article);
            translator.setListener(new ArticleTranslator.TranslationListener() {
                // TRAD_DONE and the title go into one string, so a single comparison checks both
                // the flag and the translation.
                public void onTranslated(Article a) { got.set(a.TRAD_DONE + " " + a.TITRE); }
                public void onError(String error) { got.set("error " + error); }
            });
            translator.translate();
            assertEquals(id.equals("a3") ? "true Green party wants more wind farms" : "error Unknown article zz", result());
        }
    }

    @Test
    public void ampLinkFinderFindsAbsoluteAndRelativeLinksOrNone() throws Exception {
        // a4 gives its absolute link unchanged, and a3 and a7 are expected under the stub's own
        // base URL. a2 ends in onError with an empty message.
        for (String id : new String[] {"a4", "a3", "a7", "a2"}) {
            AmpLinkFinder finder = new AmpLinkFinder(context);
            finder.setListener(new AmpLinkFinder.AmpListener() {
                public void onAmpLink(String link) { got.set(link); }
                public void onError(String error) { got.set("error '" + error + "'"); }
            });
            finder.findAmpLink(server.baseUrl() + "/page/" + id);
            // a3 and a7 (quoted with ') are relative
            assertEquals(id.equals("a4") ? "https://news.example/amp/a4" : id.equals("a2") ? "error ''"
                    : server.baseUrl() + "/amp/" + id, result());
        }
    }

    @Test
    public void apiRunnerRecordsAView() throws Exception {
        new ApiRunner(api("u")).sendArticleView("a2");
        // The view is sent in the background, so the server's count is polled until it reaches 1.
        await(() -> server.views("a2") == 1);
    }

    @Test
    public void flagSetterFollowsAndUnfollows() throws Exception {
        NewsApiClient api = api("u-flags");
        FlagSetter setter = new FlagSetter(api);
        setter.updateFlag("GROUP", "g2", true);
        // The groups are read back through the API until g2 reports followed.
        await(() -> api.getGroups("", "1").GROUPS[1].FOLLOWED);
        // both calls are made before either task runs: each sends its own flag
        CountDownLatch hold = new CountDownLatch(1);
        // Queues a blocking task on AsyncTask's serial executor. The two updateFlag tasks queued
        // next wait behind it until countDown releases them.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        setter.updateFlag("FLUX_NOTIF", "f5", true);
        setter.updateFlag("GROUP", "g2", false);
        hold.countDown();
        // Both changes must land: g2 is unfollowed and the notifications of its second feed are
        // on.
        await(() -> !api.getGroups("", "1").GROUPS[1].FOLLOWED && api.getGroups("", "1").GROUPS[1].FLUX[1].NOTIF);
    }

    @Test
    public void booleanUpdaterTurnsNotificationsOff() throws Exception {
        SettingsStore store = new SettingsStore(new DatabaseHelper(context).getDatabase());
        // update(false) must turn notifications off both on the server for this device and user
        // and in the local store.
        new BooleanUpdater(context, "u", "device", store).update(false);
        await(() -> !server.notificationsOn("device", "u") && !store.isNotificationsEnabled());
    }

    @Test
    public void stringUpdaterRegistersPushToken() throws Exception {
        SettingsStore store = new SettingsStore(new DatabaseHelper(context).getDatabase());
        new StringUpdater(context, "u", "device-2", store).update("token-1");
        // Polls until the server holds token-1 as the push token for device-2.
        await(() -> "token-1".equals(server.pushToken("device-2")));
    }
}
