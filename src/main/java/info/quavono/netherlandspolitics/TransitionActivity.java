/*
 * Shows one article received as Gson JSON under OBJ_ART, the extra that
 * GestionActivity.openArticleFromIntent builds, with its title, description and image. Buttons
 * open the full page in a Custom Tab or a browser, share the link, show the shared rating dialog,
 * or save and unsave the article. onCreate reports a view through ApiRunner, and the save button
 * calls the loader for the current state, flips article.SAVED and redraws the bookmark icon. The
 * image is loaded with Picasso, and Glide is tried once if Picasso fails.
 */
package info.quavono.netherlandspolitics;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import app.fetch.ApiRunner;
import app.fetch.DiversCountLoader;
import app.fetch.DiversLoader;
import app.news.DatabaseHelper;
import app.news.NewsApiClient;
import app.news.SettingsStore;

import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import info.quavono.objet.Article;

import java.util.List;
import java.util.Locale;

import app.common.AnalyticsInit;
import app.common.AssetHelper;

public class TransitionActivity extends AppCompatActivity {
    DiversCountLoader savedArticlesManager;
    ApiRunner viewedArticlesManager;
    NewsApiClient requestManager;
    SettingsStore dataManager;
    AssetHelper fontManager;
    Article article;
    ImageView articleImage;
    ImageView backButton;
    ImageView shareButton;
    ImageView saveButton;
    ImageView rateButton;
    ImageView openExternalButton;
    ImageView translateButton;
    ImageView refreshButton;
    TextView readMoreText;
    TextView titleText;
    TextView descriptionText;
    boolean pendingFlag = false;
    String pendingText = "";
    String language = "";
    /**
     * Lists the activities that can handle the Custom Tab intent and pins the intent to Chrome
     * only if Chrome is among them. Otherwise the package is left unset and launchUrl uses
     * whatever handler the system picks.
     */
    public static void openInCustomTab(Activity activity, CustomTabsIntent customTabIntent, Uri uri) {
        final PackageManager pm = activity.getPackageManager();
        List<ResolveInfo> resInfo = pm.queryIntentActivities(customTabIntent.intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : resInfo) {
            if (TextUtils.equals(info.activityInfo.packageName, "com.android.chrome")) {
                customTabIntent.intent.setPackage("com.android.chrome");
            }
        }
        customTabIntent.launchUrl(activity, uri);
    }
    private Tracker tracker;
    /**
     * Lazily creates one tracker, as in GestionActivity; an empty analytics id leaves it null.
     */
    public synchronized Tracker getTracker() {
        String analyticsId = getString(R.string.analytics);
        if (tracker == null  && !analyticsId.equals("")) {
            GoogleAnalytics mGaInstance = GoogleAnalytics.getInstance(this);
            tracker = mGaInstance.newTracker(analyticsId);
        }
        return tracker;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transition);

        GestionActivity.styleStatusBar(this, getWindow(), getResources().getBoolean(R.bool.light_bar));
        // Keeps only the two-letter language part, for example a default locale of en_US becomes
        // en_us and then en.
        language = Locale.getDefault().toString().toLowerCase();
        if (language.length()>2)
            language= language.substring(0,2);
        fontManager = new AssetHelper(getAssets());
        dataManager = new SettingsStore(new DatabaseHelper(TransitionActivity.this).getDatabase());
        requestManager = new NewsApiClient(this,getString(R.string.code_app),dataManager.getDeviceId(this));
        viewedArticlesManager = new ApiRunner(requestManager);
        // The saved-articles loader gets its own NewsApiClient rather than sharing requestManager.
        savedArticlesManager = new DiversCountLoader(dataManager,new NewsApiClient(this,getString(R.string.code_app),dataManager.getDeviceId(this)));
        Bundle bundle = getIntent().getExtras();
        Gson gson = new Gson();
        // The launching intent must carry extras with OBJ_ART, and every field read below comes
        // from this parsed Article.
        article = gson.fromJson(bundle.getString("OBJ_ART"), Article.class);

        openExternalButton = findViewById(R.id.iv_open_ext);
        refreshButton = findViewById(R.id.iv_refresh);
        backButton = findViewById(R.id.iv_retour);
        shareButton = findViewById(R.id.iv_share);
        rateButton = findViewById(R.id.iv_rate);
        saveButton = findViewById(R.id.iv_save);
        translateButton = findViewById(R.id.iv_translate);
        readMoreText = findViewById(R.id.tv_read_more);
        articleImage = findViewById(R.id.iv_image);
        titleText = findViewById(R.id.tv_titre);
        descriptionText = findViewById(R.id.tv_description);
        readMoreText.setText(getString(R.string.read_more_on) + " " + article.SOURCE);
        readMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(ContextCompat.getColor(TransitionActivity.this,R.color.colorBanniere));
                CustomTabsIntent customTabsIntent = builder.build();
                // article.LIEN is the page opened here, by the external browser button and by the
                // share action.
                openInCustomTab(TransitionActivity.this, customTabsIntent, Uri.parse(article.LIEN));
            }
        });
        // The refresh control is always hidden on this screen.
        refreshButton.setVisibility(View.GONE);
        openExternalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(article.LIEN));
                startActivity(browserIntent);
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
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, article.LIEN);
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        });
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GestionActivity.showRatingDialog(TransitionActivity.this,fontManager,dataManager);
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action depends on the state before toggling. A saved article goes through
                // DiversLoader.unsaveArticle, an unsaved one through DiversCountLoader.saveArticle.
                if (article.SAVED) {
                    new DiversLoader(dataManager,requestManager).unsaveArticle(article.ID);
                    Toast.makeText(TransitionActivity.this, R.string.removed, Toast.LENGTH_SHORT).show();
                } else {
                    new DiversCountLoader(dataManager,requestManager).saveArticle(article.ID);
                    Toast.makeText(TransitionActivity.this, R.string.saved, Toast.LENGTH_SHORT).show();
                }
                article.SAVED = !article.SAVED;
                updateSaveIcon();
            }
        });

        tracker = getTracker();
        if (tracker != null) {
            tracker.setScreenName("Ecran transition");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
        // A view is reported on every onCreate, so recreating the activity reports it again.
        viewedArticlesManager.sendArticleView(article.ID);
        // The image view is hidden when there is no image URL or the article is flagged as having
        // failed to download its image.
        if (article.IMAGE.equals("")) {
            articleImage.setVisibility(View.GONE);
        } else if (article.FAILED_TO_DOWNLOAD_IMAGE) {
            articleImage.setVisibility(View.GONE);
        } else {
            articleImage.setVisibility(View.VISIBLE);
            // Picasso fills the view with a center crop and a white placeholder; on error the same
            // URL is retried once with Glide.
            Picasso.get().load(article.IMAGE).fit().centerCrop().placeholder(R.color.coul_blanc).into(articleImage, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(Exception e) {
                    Glide.with(TransitionActivity.this).load(article.IMAGE).into(articleImage);
                }
            });
        }
        titleText.setText(article.TITRE);
        descriptionText.setText(article.DESCRIPTION);
        if(!article.LANGUE_BASE.equals("")){
            article.LANGUE_BASE.equals(language);
        }
        // Sets the bookmark icon to match the SAVED state received with the article.
        updateSaveIcon();
    }
    /**
     * Called at the end of onCreate and after every toggle, so the icon always reflects
     * article.SAVED.
     */
    void updateSaveIcon(){
        if(article.SAVED){
            saveButton.setImageResource(R.mipmap.bookmark_on);
        }else{
            saveButton.setImageResource(R.mipmap.bookmark_off);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu visible.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }
}
