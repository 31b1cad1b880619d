/*
 * A full-screen web reader for one Article, passed as JSON in the OBJ_ART extra. onCreate opens
 * settings storage and API clients, configures the WebView and wires the toolbar buttons. It then
 * reports the view to analytics and the server, and asks AmpLinkFinder for an AMP link: if one is
 * found it loads, and on error the article's LIEN loads. The translate button appears only when
 * the article's base language differs from the device's two-letter language. It switches between a
 * Google Translate proxy URL and LIEN. Back first walks the WebView history before leaving the
 * activity.
 */
package info.quavono.netherlandspolitics;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import app.fetch.AmpLinkFinder;
import app.fetch.ApiRunner;
import app.fetch.DiversCountLoader;
import app.fetch.DiversLoader;

import app.news.DatabaseHelper;
import app.news.NewsApiClient;
import app.news.SettingsStore;

import info.quavono.objet.Article;
import info.quavono.utils.DMWebVideoView;

import java.net.URLEncoder;
import java.util.Locale;

import app.common.AnalyticsInit;
import app.common.AssetHelper;

public class ViewActivity extends AppCompatActivity {

    /**
     * Rebuilt from the intent in onCreate; its SAVED flag is flipped locally each time the save
     * button is pressed.
     */
    Article article;
    SettingsStore prefs;
    ImageView backButton,shareButton,rateButton,saveButton,refreshButton,openExternalButton,translateButton;
    ApiRunner articleViewTracker;
    DiversCountLoader savedArticlesManager;
    AmpLinkFinder pageLoader;
    NewsApiClient requestManager;
    private DMWebVideoView webView;
    private ProgressBar progressBar;
    private Tracker tracker;
    /**
     * Two-letter lowercase device language, which is compared with the article's LANGUE_BASE and
     * used as the translation target.
     */
    String language="";
    /**
     * Holds the AMP URL once one is found; otherwise it stays "".
     */
    String url ="";
    int textZoom;
    /**
     * True while the WebView shows the translated proxy page; the translate button flips it.
     */
    boolean translated = false;
    AssetHelper assetHelper;

    @Override
    public void onBackPressed() {

        // Back steps through pages opened inside the WebView first. Only when there is no history
        // does it blank the page and close the activity.
        if (webView.canGoBack()) {

            webView.goBack();
        } else {

            webView.loadData("", "text/html", "UTF-8");
            super.onBackPressed();

        }
    }

    /**
     * Creates the tracker lazily, and only when the analytics string resource is non-empty;
     * otherwise it returns null, so callers must check. It is synchronized so that concurrent
     * callers create at most one tracker.
     */
    public synchronized Tracker getTracker() {

        String token = getString(R.string.analytics);

        if (tracker == null && !token.equals("")) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

            tracker = analytics.newTracker(token);
        }

        return tracker;
    }

    void updateSaveIcon() {

        saveButton.setImageResource(article.SAVED ? R.mipmap.bookmark_on : R.mipmap.bookmark_off);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view);
        GestionActivity.styleStatusBar(this, getWindow(),getResources().getBoolean(R.bool.light_bar));
        // Example: a "nl_NL" locale becomes "nl_nl" and is cut to "nl"; a bare "nl" is left as it
        // is.
        language = Locale.getDefault().toString().toLowerCase();
        if (language.length()>2)
            language = language.substring(0,2);
        assetHelper = new AssetHelper(getAssets());
        prefs = new SettingsStore(new DatabaseHelper(this).getDatabase());
        // requestManager serves the view report and the save and unsave actions;
        // savedArticlesManager gets a separate NewsApiClient built the same way.
        requestManager = new NewsApiClient(this, getString(R.string.code_app), prefs.getDeviceId(this));

        articleViewTracker = new ApiRunner(requestManager);
        savedArticlesManager = new DiversCountLoader(prefs, new NewsApiClient(this, getString(R.string.code_app), prefs.getDeviceId(this)));

        Bundle bundle = getIntent().getExtras();


        // Requires the launching intent to have extras containing OBJ_ART; otherwise this throws
        // before any view is set up.
        article = new Gson().fromJson(bundle.getString("OBJ_ART"), Article.class);
        openExternalButton = findViewById(R.id.iv_open_ext);
        refreshButton = findViewById(R.id.iv_refresh);
        backButton = findViewById(R.id.iv_retour);
        shareButton = findViewById(R.id.iv_share);
        rateButton = findViewById(R.id.iv_rate);
        saveButton = findViewById(R.id.iv_save);
        translateButton = findViewById(R.id.iv_translate);
        progressBar = findViewById(R.id.progressBar_wv);
        webView = findViewById(R.id.webView);

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSaveFormData(true);
        webView.setAllowAutomaticNativeFullscreen(true);
        webView.getSettings().setSupportZoom(true);

        webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // These plain clients are replaced by the custom ones set just below, since a WebView
        // keeps only the last client set.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        textZoom = prefs.getTextZoom(webView.getSettings().getTextZoom());
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url)
            {



                // Defers to the default WebViewClient, which returns false, so links the user taps
                // open inside this WebView.
                return super.shouldOverrideUrlLoading(view, url);

            }

        });
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // The bar stays visible while a page loads and is hidden once progress reaches
                // 100.
                if(progress == 100){
                    progressBar.setVisibility(View.INVISIBLE);
                }else{
                    progressBar.setVisibility(View.VISIBLE);

                }
                progressBar.setProgress(progress);
            }

        });
        // http resources also load inside https pages.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        pageLoader = new AmpLinkFinder(this);
        pageLoader.setListener(new AmpLinkFinder.AmpListener() {

            @Override
            public void onError(String error) {
                // If no AMP link can be found, the article's original link is loaded instead.
                webView.loadUrl(article.LIEN);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onAmpLink(String url) {

                // Keeps the AMP URL that was loaded.
                ViewActivity.this.url = url;
                webView.loadUrl(ViewActivity.this.url);
                progressBar.setVisibility(View.GONE);
            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.reload();
            }
        });
        openExternalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the WebView's current URL, so it opens whatever is shown, including the AMP
                // page, the translated page or any page navigated to.
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webView.getUrl()));
                startActivity(myIntent);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        AnalyticsInit.init(this,getString(R.string.flurry));

        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");

                // Shares the current WebView URL, not necessarily the article's original link.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, webView.getUrl());
                startActivity(sharingIntent);
            }
        });

        rateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GestionActivity.showRatingDialog(ViewActivity.this, assetHelper, prefs);

            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {




                // Saved articles are removed through DiversLoader, and unsaved ones are added
                // through a new DiversCountLoader. The flag and icon flip right after the call
                // returns, without waiting on any result.
                if (article.SAVED) {
                    new DiversLoader(prefs, requestManager).unsaveArticle(article.ID);
                    Toast.makeText(ViewActivity.this, R.string.removed, Toast.LENGTH_SHORT).show();
                } else {
                    new DiversCountLoader(prefs, requestManager).saveArticle(article.ID);
                    Toast.makeText(ViewActivity.this, R.string.saved, Toast.LENGTH_SHORT).show();
                }
                article.SAVED = !article.SAVED;
                updateSaveIcon();
            }
        });
        tracker = getTracker();

        if (tracker != null) {
            tracker.setScreenName("Ecran view");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        // Reports the article view to the server on every onCreate, separately from the analytics
        // screen hit.
        articleViewTracker.sendArticleView(article.ID);

        // Example: LANGUE_BASE "fr" on an "nl" device shows the button. With "" or "nl" the button
        // keeps its layout visibility and gets no click handler.
        if (!article.LANGUE_BASE.equals("") && !article.LANGUE_BASE.equals(language)) {

            translateButton.setVisibility(View.VISIBLE);
            translateButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {
                        // The flag flips first. When it is true, the current URL is URL-encoded
                        // and sent to the proxy with tl set to the device language. When it is
                        // false, LIEN is loaded again rather than the AMP URL. Any exception, such
                        // as from encoding or a null current URL, is printed and the toggle stays
                        // flipped.
                        translated = !translated;
                        if (translated)
                            webView.loadUrl("https://translate.google.com/translate?js=n&sl=auto&tl=" + language + "&u=" + URLEncoder.encode(webView.getUrl(), "UTF-8"));
                        else
                            webView.loadUrl(article.LIEN);


                        translateButton.setImageResource(translated ? R.mipmap.translation_on : R.mipmap.translation_off);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }

        // The icon is set from the incoming SAVED state. The AMP lookup starts last, after every
        // listener it may trigger has been wired.
        updateSaveIcon();
        pageLoader.findAmpLink(article.LIEN);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    // Pauses and resumes the WebView through reflection
    public void onPause() {
        super.onPause();
        // Any failure in the reflective call is printed and ignored, so the activity still pauses
        // normally.
        try {
            Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webView, (Object[]) null);
        } catch(Exception e) {
            e.printStackTrace();
        }

    }

    public void onResume() {
        super.onResume();
        try {
            // As in onPause, a failed reflective call is printed and ignored.
            Class.forName("android.webkit.WebView").getMethod("onResume", (Class[]) null).invoke(webView, (Object[]) null);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
