/*
 * Runs the main screen of the app, with one container (include_fragment_main) that is swapped
 * among article, saved-article, feed and group list fragments. Each show method pushes a fragment
 * onto the back stack and counts it in backStackCount, and onBackPressed finishes the activity
 * once that count drops to zero. onCreate builds the shared helpers (SettingsStore, NewsApiClient,
 * SideMenu, ParamFetcher, InAppManager, AppController), and fragments reach them through public
 * fields. On a first launch the start screen waits for ParamFetcher to deliver a Param; otherwise
 * the stored Param is used at once and the fetched one replaces it later. Notification intents
 * arriving in onCreate or onNewIntent open an article in TransitionActivity.
 */
package info.quavono.netherlandspolitics;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.ravencorp.ravenesslibrary.gestionapp.autopromo.objet.Campagne;
import com.ravencorp.ravenesslibrary.gestionapp.objet.ObjRecyclerViewAbstract;
import com.ravencorp.ravenesslibrary.gestionapp.objet.ParamGestionApp;

import app.common.AnalyticsInit;
import app.common.AssetHelper;
import app.common.InAppManager;
import app.common.RatingCallback;
import app.fetch.ParamFetcher;
import app.menu.SideMenu;
import app.news.AppController;
import app.news.DatabaseHelper;
import app.news.NewsApiClient;
import app.news.SettingsStore;
import appmanager.AppManager;
import info.quavono.gcm.GcmInstanceIDListenerService;
import info.quavono.objet.Article;
import info.quavono.objet.Flux;
import info.quavono.objet.Group;
import info.quavono.objet.Param;

import java.util.List;

public class GestionActivity extends AppCompatActivity {
    /**
     * Fetches the Param for this app code and device id; its listener is set in onCreate before
     * the first fetchParam call.
     */
    ParamFetcher launchChecker;
    public List items;
    public DrawerLayout drawerLayout;
    public SettingsStore dataManager;
    public NewsApiClient requestManager;
    public SideMenu sideMenu;
    public AppController campaignManager;
    private Tracker tracker;
    public AssetHelper fontManager;
    ProgressBar progressBar;
    Param param;
    Bundle savedState;
    /**
     * Only the fragment tagged articlesTag is refreshed; lists shown under savedArticlesTag or
     * articlesFromGroupTag are not found by this lookup. The isAdded check keeps it from touching
     * a fragment that is no longer attached.
     */
    public void refreshArticleList(){
        ArticleListFragment fragment = (ArticleListFragment) getSupportFragmentManager().findFragmentByTag(articlesTag);
        if (fragment != null && fragment.isAdded()) {
            fragment.baseMenu.refresh();
        }
    }
    void reloadCampaign(){
        campaignManager.reload();
    }
    /**
     * The visibility check stops a second identical list from being stacked while one is already
     * on screen. If the tagged fragment exists but is hidden behind another, a new one still
     * replaces the container. showStartScreen calls this with an empty string when the Param has
     * no groups.
     */
    public void showSearchArticles(String search) {
        ArticleListFragment fragment = (ArticleListFragment) getSupportFragmentManager().findFragmentByTag(articlesTag);
        if (fragment == null || !fragment.isVisible()) {
            ArticleListFragment fragArticle = new ArticleListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("SEARCH", search);
            fragArticle.setArguments(bundle);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.include_fragment_main, fragArticle, articlesTag);
            transaction.addToBackStack(null);
            transaction.commit();
            // The counter is raised only when a transaction is actually committed with
            // addToBackStack, so each decrement in onBackPressed matches one pushed entry.
            backStackCount++;
        }
    }
    /**
     * The Flux and Group travel as Gson JSON strings under OBJ_FLUX and OBJ_GROUP, so the
     * receiving fragment must read them back with the same classes. Because of its own tag, this
     * list is not reached by refreshArticleList or the ad callbacks, which look only for
     * articlesTag.
     */
    public void showFluxArticles(Group group, Flux flux) {
        ArticleListFragment fragment = (ArticleListFragment) getSupportFragmentManager().findFragmentByTag(articlesFromGroupTag);
        if (fragment == null || !fragment.isVisible()) {
            ArticleListFragment fragArticle = new ArticleListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("OBJ_FLUX", new Gson().toJson(flux));
            bundle.putString("OBJ_GROUP", new Gson().toJson(group));
            fragArticle.setArguments(bundle);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.include_fragment_main, fragArticle, articlesFromGroupTag);
            transaction.addToBackStack(null);
            transaction.commit();
            backStackCount++;
        }
    }
    /**
     * The list is marked with IS_FOR_ARTICLES_SAVED and has its own tag, so it can be told apart
     * from the search list.
     */
    public void showSavedArticles() {
        ArticleListFragment fragment = (ArticleListFragment) getSupportFragmentManager().findFragmentByTag(savedArticlesTag);
        if (fragment == null || !fragment.isVisible()) {
            ArticleListFragment fragArticle = new ArticleListFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("IS_FOR_ARTICLES_SAVED", true);
            fragArticle.setArguments(bundle);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.include_fragment_main, fragArticle, savedArticlesTag);
            transaction.addToBackStack(null);
            transaction.commit();
            backStackCount++;
        }
    }

    /**
     * The group position is handed on as INDEX_LIST_GROUP.
     */
    public void showFluxList(int index) {
        FluxListFragment fragment = (FluxListFragment) getSupportFragmentManager().findFragmentByTag(fluxTag);
        if (fragment == null || !fragment.isVisible()) {
            FluxListFragment fragFluxList = new FluxListFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("INDEX_LIST_GROUP", index);
            fragFluxList.setArguments(bundle);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.include_fragment_main, fragFluxList, fluxTag);
            transaction.addToBackStack(null);
            transaction.commit();
            backStackCount++;
        }
    }

    /**
     * Group list needs no arguments; it is the start screen when param.IS_WITH_GROUP is set.
     */
    public void showGroupList() {
        GroupListFragment fragment = (GroupListFragment) getSupportFragmentManager().findFragmentByTag(groupTag);
        if (fragment == null || !fragment.isVisible()) {
            GroupListFragment fragGroupList = new GroupListFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.include_fragment_main, fragGroupList, groupTag);
            transaction.addToBackStack(null);
            transaction.commit();
            backStackCount++;
        }
    }
    /**
     * Each kind of list has its own tag so findFragmentByTag can tell which kind is currently in
     * the container.
     */
    String articlesTag = "TAG_FRAGMENT_LIST_ARTICLES";
    String savedArticlesTag = "TAG_FRAGMENT_LIST_ARTICLES_SAVED";
    String fluxTag = "TAG_FRAGMENT_LIST_FLUX";
    String articlesFromGroupTag = "TAG_FRAGMENT_LIST_ARTICLES_FROM_GROUP";
    String groupTag = "TAG_FRAGMENT_LIST_GROUP";
    String nosAppsTag = "TAG_FRAGMENT_NOS_APPS";
    /**
     * Static so TransitionActivity can show the same dialog. Yes calls onRatingYes first and then
     * opens the store page through a market URI; if starting that activity throws, a toast is
     * shown instead. The dialog is dismissed in both cases, and No only dismisses it.
     */
    public static void showRatingDialog(final Context context, AssetHelper fontManager, final RatingCallback rateCallback) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layer_rating);
        try {
            // getWindow can return null, so the background change is guarded and a failure only
            // leaves the default background.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The whole dialog gets the bold typeface first; the title and the yes button are then set
        // back to the regular one, while the no button keeps bold.
        AssetHelper.applyTypeface(dialog.getWindow().getDecorView(), fontManager.getBoldTypeface());
        TextView titreTextView = dialog.findViewById(R.id.tv_titre);
        titreTextView.setTypeface(fontManager.getTypeface());
        Button rateYes = dialog.findViewById(R.id.rating_button_yes);
        SpannableStringBuilder yesLabel = new SpannableStringBuilder("  " + rateYes.getText()); // space added before text for convenience
        Drawable yesImage = ContextCompat.getDrawable(context, R.mipmap.smiley_yes);
        // ImageSpan draws the drawable within its bounds, so without setBounds the icon would have
        // zero size. The span covers index 0 to 1, the first of the two added spaces, leaving the
        // second as a gap before the label.
        yesImage.setBounds(0, 0, yesImage.getIntrinsicWidth(), yesImage.getIntrinsicHeight());
        ImageSpan yesImageSpan = new ImageSpan(yesImage, ImageSpan.ALIGN_CENTER);
        yesLabel.setSpan(yesImageSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        rateYes.setText(yesLabel, TextView.BufferType.SPANNABLE);
        rateYes.setTypeface(fontManager.getTypeface());
        rateYes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    rateCallback.onRatingYes();
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
                    context.startActivity(browserIntent);
                } catch (Exception ex) {
                    Toast.makeText(context, "Could not open play google, please install the play google.", Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });
        Button rateNo = dialog.findViewById(R.id.rating_button_no);
        SpannableStringBuilder noLabel = new SpannableStringBuilder("  " + rateNo.getText()); // space added before text for convenience
        Drawable noImage = ContextCompat.getDrawable(context, R.mipmap.smiley_no);
        noImage.setBounds(0, 0, noImage.getIntrinsicWidth(), noImage.getIntrinsicHeight());
        ImageSpan noImageSpan = new ImageSpan(noImage, ImageSpan.ALIGN_CENTER);
        noLabel.setSpan(noImageSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        rateNo.setText(noLabel, TextView.BufferType.SPANNABLE);
        rateNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * Counts fragments pushed by the show methods. Example: the start screen pushes the group list
     * (1), a feed list is opened (2), back pops it (1), and a second back brings the count to 0
     * and finishes the activity.
     */
    int backStackCount = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
        setContentView(R.layout.activity_gestion);
        // The light_bar resource decides whether the status bar uses dark icons.
        GestionActivity.styleStatusBar(this, getWindow(), getResources().getBoolean(R.bool.light_bar));
        progressBar = findViewById(R.id.progressBar_gestion);
        fontManager = new AssetHelper(getAssets());
        AssetHelper.applyTypeface(getWindow().getDecorView(), fontManager.getBoldTypeface());
        setupDrawer();
        dataManager = new SettingsStore(new DatabaseHelper(this).getDatabase());
        // First launch is decided before load runs; the progress bar stays visible until onParam
        // hides it.
        if (dataManager.isFirstLaunch()) {
            firstLaunch = true;
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
        // Must run before getParam and getDeviceId below, which read the loaded values.
        dataManager.load();
        requestManager = new NewsApiClient(this,getString(R.string.code_app),dataManager.getDeviceId(this));
        sideMenu = new SideMenu(this,findViewById(R.id.include_menu_side),dataManager,fontManager);
        param = dataManager.getParam();
        launchChecker = new ParamFetcher(this,getString(R.string.code_app),dataManager.getDeviceId(this));
        launchChecker.setListener(new ParamFetcher.ParamListener() {
            @Override
            public void onError(String error) {
                Log.i("DEBUG", "OnError:firstLaunch=" + firstLaunch);
                if (firstLaunch) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(GestionActivity.this);
                    builder
                            .setMessage(R.string.une_erreur_est_survenue)
                            .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    launchChecker.fetchParam();
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }

            @Override
            public void onParam(Param param) {
                // The cache is cleared before the new Param is stored, so cached data from the old
                // Param is dropped.
                dataManager.clearCache();
                dataManager.setParam(param);
                GestionActivity.this.param = param;
                // On a first launch the start screen was skipped in onCreate and is shown here,
                // now that param is set.
                if (firstLaunch) {
                    showStartScreen();
                    progressBar.setVisibility(View.GONE);
                }
                // Push registration failure is caught so it cannot stop onParam;
                // refreshRegistration receives the token only when the token task succeeds.
                try {
                    GcmInstanceIDListenerService gcmListener = new GcmInstanceIDListenerService();
                    gcmListener.initClients(GestionActivity.this);
                    FirebaseMessaging.getInstance().getToken().addOnSuccessListener(gcmListener::refreshRegistration);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // The tracker stays null when the analytics id string is empty, hence the null check.
        tracker = getTracker();
        if (tracker != null) {
            tracker.setScreenName("Ecran principal");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
        AnalyticsInit.init(this, getString(R.string.flurry));
        // A first launch always syncs, whatever needsSync reports.
        if (dataManager.needsSync() || firstLaunch) {
            dataManager.sync();
        }
        // Runs on every creation, so the stored Param is refreshed each time the activity starts.
        launchChecker.fetchParam();
        if (!firstLaunch) {
            showStartScreen();
        }
        openArticleFromIntent(getIntent());
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Removes the notification posted with id 0 once the main screen is opened.
        notificationManager.cancel(0);
        // onAdsRemoved stores the flag, refreshes the promotion, removes ads from the article list
        // and hides both banners. campaignManager is checked for null because it is only assigned
        // after this InAppManager is built.
        inAppManager = new InAppManager(this, new InAppManager.InAppListener() {
            @Override
            public void onAdsRemoved() {
                Log.i("DEBUG_MY_INAPP", "hasAdsRemoved called");
                Log.i("DEBUG_MY_INAPP", "myInApp.setOnEventListenerInApp.hasAdsRemoved");
                dataManager.setAdsRemoved(true);
                if(campaignManager != null){
                    campaignManager.refreshPromo();
                }
                ArticleListFragment fragment = (ArticleListFragment) getSupportFragmentManager().findFragmentByTag(articlesTag);
                if (fragment != null) {
                    fragment.articleAdapter.removeAds();
                    fragment.subBanner.adView.setVisibility(View.GONE);
                }
                sideMenu.adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdsRestored() {
            }
        });
        // The listener below drives the promotion items and banner visibility in the article list
        // and side menu.
        campaignManager = new AppController(getApplication(),GestionActivity.this,dataManager.getDeviceId(GestionActivity.this),false,getString(R.string.link_api_gestion_app),dataManager,new AssetHelper(getAssets()), new AppManager.EventListener() {
            @Override
            public void onItemClicked(ObjRecyclerViewAbstract item) {
                // Promo items are added only to the list under articlesTag, and only if it exists.
                ArticleListFragment fragment = (ArticleListFragment) getSupportFragmentManager().findFragmentByTag(articlesTag);
                if (fragment != null) {
                    fragment.articleAdapter.addPromoItems(campaignManager.getPromoItems(), campaignManager);
                }
            }

            @Override
            public void onItemLongClicked(ObjRecyclerViewAbstract item) {
            }

            @Override
            public void onAppInfo(ParamGestionApp info) {
                ArticleListFragment fragment = (ArticleListFragment) getSupportFragmentManager().findFragmentByTag(articlesTag);
                // Banners are shown only when no purchase has removed ads and info.REMOVE_ADS is
                // true; in every other case both banners are hidden.
                if (!GestionActivity.this.dataManager.isAdsRemoved() && info.REMOVE_ADS) {
                    if (fragment != null) {
                        fragment.subBanner.adView.setVisibility(View.VISIBLE);
                    }
                    sideMenu.adView.setVisibility(View.VISIBLE);
                } else {
                    if (fragment != null) {
                        fragment.subBanner.adView.setVisibility(View.GONE);
                    }
                    sideMenu.adView.setVisibility(View.GONE);
                }
            }
            @Override
            public void onHidden() {
            }
            @Override
            public void onCampaign(Campagne c) {
            }

            @Override
            public void onEmpty() {
            }
            @Override
            public void onRateRequested() {
                // dataManager serves as the RatingCallback, so a Yes answer is reported to
                // SettingsStore.
                showRatingDialog(GestionActivity.this, getFontManager(), dataManager);
            }
            @Override
            public void onLoaded() {
            }
            @Override
            public void onClickNative() {
            }
            @Override
            public void onFlag(boolean b) {
            }
        },null);
        // Started only after the listener and all fields it uses are in place.
        campaignManager.start();
    }
    /**
     * Static so TransitionActivity styles its bar the same way. The translucent flag is cleared
     * and system bar backgrounds enabled because setStatusBarColor has no effect otherwise; dark
     * status icons need API 23, so older devices keep light icons.
     */
    public static void styleStatusBar(Context context,Window window,boolean needLightStatus){
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//Pour enlever le status translucide
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(context,R.color.colorBanniere));
        if(needLightStatus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
    /**
     * Only an extra TYPE equal to NEW_ARTICLE opens an article; missing ID, URL or LANGUE_BASE
     * become empty strings. The Article is rewrapped as JSON under OBJ_ART, which
     * TransitionActivity reads. Returns whether that activity was started.
     */
    boolean openArticleFromIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        boolean openedArticle = false;
        if (bundle != null){
            Log.i("DEBUG","bundle != null");
            Log.i("DEBUG","bundle.getInt(\"NOTIF\")="+String.valueOf(bundle.getInt("NOTIF")));
            if(!bundle.isEmpty()){
                if(bundle.getString("TYPE","").equals("NEW_ARTICLE")){
                    Article article = new Article();
                    article.ID = bundle.getString("ID","");
                    article.LIEN = bundle.getString("URL","");
                    article.LANGUE_BASE = bundle.getString("LANGUE_BASE","");
                    bundle = new Bundle();
                    bundle.putString("OBJ_ART", new Gson().toJson(article));
                    Intent intentArticle = new Intent(GestionActivity.this, TransitionActivity.class);
                    intentArticle.putExtras(bundle);
                    startActivity(intentArticle);
                    openedArticle = true;
                }
            }
        }else{
            Log.i("DEBUG","bundle == null");
        }
        return openedArticle;
    }

    /**
     * Requires param to be set; on a first launch it is called from onParam only after param has
     * been assigned.
     */
    public void showStartScreen(){
        if(param.IS_WITH_GROUP){
            showGroupList();
        }else{
            showSearchArticles("");
        }
    }
    boolean firstLaunch = false;
    /**
     * Created lazily once and reused; with an empty analytics id it returns null.
     */
    public synchronized Tracker getTracker() {
        String analyticsId = getString(R.string.analytics);
        if (tracker == null && !analyticsId.equals("")) {
            GoogleAnalytics mGaInstance = GoogleAnalytics.getInstance(this);
            tracker = mGaInstance.newTracker(analyticsId);
        }
        return tracker;
    }
    /**
     * The drawer is attached at the right edge, and the menu is reset after closing.
     */
    public void closeSideMenu(){
        drawerLayout.closeDrawer(Gravity.RIGHT);
        sideMenu.reset();
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent() should always return the most recent
        Log.i("DEBUG","onNewIntent");
        // The new intent is handled before setIntent, so a notification tapped while the activity
        // is running opens its article.
        openArticleFromIntent(intent);
        setIntent(intent);
    }

    public AssetHelper getFontManager() {
        return fontManager;
    }
    /**
     * A transparent scrim keeps the content behind the open drawer from being dimmed.
     */
    public void setupDrawer() {
        drawerLayout = findViewById(R.id.drawer_layout);
        try {
            drawerLayout.setScrimColor(android.graphics.Color.TRANSPARENT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    @Override
    public void onBackPressed() {
        // The counter is lowered before super pops the back stack, and finish is requested when it
        // reaches zero. The article list is refreshed afterwards because it may be visible again.
        backStackCount--;
        if (backStackCount <= 0) {
            finish();
        }
        super.onBackPressed();
        refreshArticleList();
    }


    /**
     * Shares the store page link for this package as plain text through the system chooser.
     */
    public void shareApp() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    public InAppManager inAppManager = null;
    @Override
    public void onPause() {
        super.onPause();
        campaignManager.pause();
    }
    @Override
    public void onResume() {
        super.onResume();
        campaignManager.resume();
        refreshArticleList();
    }

}
