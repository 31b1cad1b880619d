/*
 * Shows a paged feed of news articles mixed with ad rows in a RecyclerView, fetching pages through
 * an ArticlesFetcher. The constructor requests page 1, onBindViewHolder requests the next page
 * when the last row is bound, and the fetcher listener appends each result, clearing the list
 * first when the result belongs to page 1. The pageNumber, loading and endReached fields are
 * shared by these paths, and reload resets them to start over. Article rows handle opening,
 * sharing, saving and optional translation, each changing the Article in place and calling
 * notifyDataSetChanged so rows redraw.
 */
package app.news2;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ads.AdRecyclerAdapter;
import app.ads.AdViewHolder;
import app.ads.AdmobNativeHolder;
import app.ads.AppPromoHolder;
import app.fetch.ArticleTranslator;
import app.fetch.ArticlesFetcher;
import app.fetch.DiversCountLoader;
import app.fetch.DiversLoader;
import app.common.AssetHelper;
import app.helper.GestionAppApi;
import app.news.NewsApiClient;
import menus.FeedSource;

import com.bumptech.glide.Glide;
import com.ravencorp.ravenesslibrary.gestionapp.objet.ObjRecyclerViewAbstract;
import com.ravencorp.ravenesslibrary.gestionapp.objet.ParamGestionApp;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import info.quavono.netherlandspolitics.GestionActivity;
import info.quavono.netherlandspolitics.R;
import info.quavono.netherlandspolitics.TransitionActivity;
import info.quavono.objet.Article;
import info.quavono.objet.Articles;
import info.quavono.objet.Flux;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ArticleFeedAdapter  extends AdRecyclerAdapter {
    /**
     * The number of the next page to request; after each request it is one ahead of the page in
     * flight, so 2 while page 1 is loading.
     */
    int pageNumber = 1;
    /**
     * Set when a page comes back empty; stops onBindViewHolder from requesting more pages until
     * reload clears it.
     */
    boolean endReached = false;
    /**
     * Guards against a second page request while one is pending; reset by both fetcher callbacks.
     */
    boolean loading = false;
    /**
     * When true, bound article rows without a finished translation start one through
     * ArticleTranslator.
     */
    boolean translationEnabled = false;
    boolean translatableNotified = false;
    /**
     * Two-letter device language, such as "en" from a default locale string of "en_us", compared
     * with each article's LANGUE_BASE.
     */
    String language = "";
    public ArticlesFetcher loader;
    GestionActivity activity;
    AssetHelper viewStyle;
    SwipeRefreshLayout refreshLayout;
    TranslatableListener translationListener = null;

    public interface TranslatableListener{
        void onTranslatable();
    }

    public ArticleFeedAdapter(GestionActivity activity, SwipeRefreshLayout refreshLayout, NewsApiClient newsApiClient, AssetHelper viewStyle, boolean savedOnly, Flux flux, String query, ParamGestionApp paramGestionApp, RecyclerView recyclerView) {
        super(paramGestionApp, recyclerView);
        this.language = Locale.getDefault().toString().toLowerCase();
        if(this.language.length()>2){
            this.language = this.language.substring(0, 2);
        }

        this.viewStyle = viewStyle;
        this.activity = activity;
        this.refreshLayout = refreshLayout;

        loader = new ArticlesFetcher(newsApiClient, savedOnly, flux);
        loader.setListener(new ArticlesFetcher.ArticlesListener() {
            @Override
            public void onError(String msg) {
                // Stepping pageNumber back and clearing loading lets the next bind of the last item
                // request the same page again. endReached is left as it was.
                pageNumber--;
                loading = false;
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onArticles(Articles result) {
                try{
                    loading = false;
                    // a reload starts over from the first page
                    if(pageNumber==2){
                        items.clear();
                    }
                    addArticles(Arrays.asList(result.ARTICLES));
                    refreshLayout.setRefreshing(false);
                    if(result.ARTICLES.length==0){
                        endReached = true;
                    }
                    if(pageNumber==2){
                        refreshAds(true);
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        });

        this.refreshAds(true);
        loader.setQuery(query);
        // Calls setPage(1) and leaves pageNumber at 2, so the first result arrives with pageNumber
        // equal to 2 and onArticles treats it as a fresh load: it clears items and refreshes ads.
        loader.setPage(pageNumber++);
        refreshLayout.setRefreshing(true);
    }

    private void addArticles(List<? extends ObjRecyclerViewAbstract> articles) {
        // An empty page marks the end of the feed; notifyDataSetChanged runs either way so a list
        // cleared just before still redraws.
        if(articles.isEmpty()){
            endReached = true;
        }else{
            items.addAll(articles);
        }
        notifyDataSetChanged();
    }

    @Override
    public View createAdmobAdView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_ads_admob,parent, false);
    }

    @Override
    public View createAppAdView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_ads,parent, false);
    }

    @Override
    public View createOtherAdView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_ads,parent, false);
    }

    public int getItemCount() {
        return items.size();
    }

    /**
     * Every non-ad item gets view type 0, which onCreateViewHolder and onBindViewHolder map to
     * ArticleViewHolder; ad items keep the type the base adapter computes.
     */
    public int getItemViewType(int position) {
        int result = super.getItemViewType(position);
        ObjRecyclerViewAbstract obElem = (ObjRecyclerViewAbstract) items.get(position);
        if(!obElem.isAd()) {
            result = 0;
        }
        return result;
    }

    /**
     * Holds one article cell and, in bindArticle, rewires all its views and listeners for the
     * Article at that position, since holders are reused across rows.
     */
    public class ArticleViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView descriptionView;
        TextView sourceView;
        TextView dateView;
        ImageView imageView;
        ImageView shareButton;
        ImageView saveButton;
        TextView translatedView;
        View itemView;

        public ArticleViewHolder(View view, AssetHelper viewStyle) {
            super(view);
            itemView = view;
            imageView = view.findViewById(R.id.iv_image);
            shareButton = view.findViewById(R.id.iv_share);
            titleView = view.findViewById(R.id.tv_titre);
            saveButton = view.findViewById(R.id.iv_save);
            descriptionView = view.findViewById(R.id.tv_description);
            sourceView = view.findViewById(R.id.tv_source_date);
            dateView = view.findViewById(R.id.tv_date);
            translatedView = view.findViewById(R.id.tv_translated);
            // The regular typeface is applied to the whole cell first and the bold one afterwards,
            // so the title keeps bold.
            AssetHelper.applyTypeface(view, viewStyle.getTypeface());
            titleView.setTypeface(viewStyle.getBoldTypeface());
        }

        public void bindArticle(final Article article) {
            // Rows with no image URL, or whose image is flagged as failed, hide the image view so
            // reused cells show no stale picture.
            if(article.IMAGE.equals("")) {
                imageView.setVisibility(View.GONE);
            }else{
                if(article.FAILED_TO_DOWNLOAD_IMAGE){
                    imageView.setVisibility(View.GONE);
                }else{
                    imageView.setVisibility(View.VISIBLE);
                    Picasso.get()
                            .load(article.IMAGE)
                            .fit()
                            .centerCrop()
                            .placeholder(R.color.coul_blanc)
                            .into(imageView, new Callback() {
                                @Override
                                public void onSuccess() {}

                                @Override
                                public void onError(Exception e) {
                                    // fall back to Glide when Picasso fails
                                    Glide.with(activity).load(article.IMAGE).into(imageView);
                                }
                            });
                }
            }
            titleView.setText(article.TITRE);
            descriptionView.setText(article.DESCRIPTION);
            // The countdown text is HTML-formatted, so it is parsed before display.
            dateView.setText(Html.fromHtml(article.DATE_COUNTDOWN.getTextAffichage(activity)));
            dateView.setVisibility(View.VISIBLE);
            sourceView.setText(article.SOURCE);

            // Opens the article link in a custom tab tinted with the banner colour.
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(ContextCompat.getColor(activity, R.color.colorBanniere));
                    TransitionActivity.openInCustomTab(activity, builder.build(), Uri.parse(article.LIEN));
                }
            });

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Shares only the article link, as plain text, through the system share
                    // chooser flow.
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, article.LIEN);
                    activity.startActivity(sharingIntent);
                }
            });

            // The bookmark icon follows SAVED each time the row is bound.
            saveButton.setImageResource(article.SAVED ? R.mipmap.bookmark_on_gris : R.mipmap.bookmark_off_gris);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The request chosen depends on the state before the click; the flag is then
                    // flipped locally without waiting for the server, and notifyDataSetChanged
                    // redraws the icon.
                    if (article.SAVED) {
                        new DiversLoader(activity.dataManager, activity.requestManager).unsaveArticle(article.ID);
                    } else {
                        new DiversCountLoader(activity.dataManager, activity.requestManager).saveArticle(article.ID);
                    }
                    article.SAVED = !article.SAVED;
                    notifyDataSetChanged();
                }
            });

            // tell the listener once that an article in another language could be translated
            if(!article.TRAD_DONE && !translationEnabled && !article.LANGUE_BASE.equals("") && !article.LANGUE_BASE.equals(language) && !translatableNotified && !article.LANGUE_BASE.equals("--")){
                // translatableNotified is set here and is not reset anywhere in this class, so the
                // listener fires at most once per adapter. setTranslationListener must be called
                // before an eligible article is bound. Articles whose LANGUE_BASE is "" or "--"
                // never qualify.
                translatableNotified = true;
                translationListener.onTranslatable();
                Log.i("DEBUG", "onEvent.onArticleTranslable");
            }

            // The translated badge shows only for finished translations whose source language is
            // known and differs from the device language.
            if(article.TRAD_DONE && !article.LANGUE_BASE.equals("") && !article.LANGUE_BASE.equals(language) && !article.LANGUE_BASE.equals("--")){
                translatedView.setVisibility(View.VISIBLE);
            }else{
                translatedView.setVisibility(View.GONE);
            }

            // Unlike the badge test, this check does not compare LANGUE_BASE with the device
            // language. TRAD_EN_COURS is set before the request so rebinding the row while it runs
            // does not start a second translation.
            if(!article.TRAD_DONE && !article.TRAD_EN_COURS && translationEnabled && !article.LANGUE_BASE.equals("") && !article.LANGUE_BASE.equals("--")){
                article.TRAD_EN_COURS = true;
                ArticleTranslator at = new ArticleTranslator(loader.api, article);
                at.setListener(new ArticleTranslator.TranslationListener() {
                    @Override
                    public void onError(String error) {
                        // Clearing the in-progress flag lets a later bind of this row try the
                        // translation again.
                        article.TRAD_EN_COURS = false;
                    }

                    @Override
                    public void onTranslated(Article translatedArticle) {
                        // Only title and description are copied into the shown Article; the
                        // adapter then rebinds so the new text and the translated badge appear.
                        article.TITRE = translatedArticle.TITRE;
                        article.DESCRIPTION = translatedArticle.DESCRIPTION;
                        article.TRAD_EN_COURS = false;
                        article.TRAD_DONE = true;
                        notifyDataSetChanged();
                    }
                });
                at.translate();
            }
        }
    }

    /**
     * Builds the AdMob native holder from the ad cell's views and binds the ad at once; a binding
     * failure is shown as a toast and printed rather than thrown.
     */
    public class NativeAdViewHolder extends AdmobNativeHolder {
        public NativeAdViewHolder(View view, int position) {
            super(activity,view, view.findViewById(R.id.native_icon_image),
                    view.findViewById(R.id.tv_titre),
                    view.findViewById(R.id.tv_description),
                    view.findViewById(R.id.tv_sponsored),
                    view.findViewById(R.id.native_ad_call_to_action),
                    view.findViewById(R.id.native_media_admob),
                    view.findViewById(R.id.una));
            try{
                this.bindAd(position, activity.fontManager);
            }catch(Exception ex){
                Toast.makeText(activity, ex.getMessage(), Toast.LENGTH_SHORT).show();
                ex.printStackTrace();
            }
        }
    }

    /**
     * Promotion ad holder built with a GestionAppApi instance made from the activity's stored
     * parameters; it binds at construction like NativeAdViewHolder.
     */
    public class AppAdViewHolder extends AppPromoHolder {
        public AppAdViewHolder(View view, int position) {
            super(activity,view,new GestionAppApi(activity, activity.dataManager.getGestionAppParam(activity), activity.getString(R.string.link_api_gestion_app)),
                    view.findViewById(R.id.native_icon_image),
                    view.findViewById(R.id.native_cover_image),
                    view.findViewById(R.id.tv_titre),
                    view.findViewById(R.id.tv_description),
                    view.findViewById(R.id.tv_sponsored),
                    view.findViewById(R.id.native_ad_call_to_action),
                    view.findViewById(R.id.rl_view),
                    view.findViewById(R.id.rl_image));

            try{
                this.bindAd(position, activity.fontManager);
            }catch(Exception ex){
                Toast.makeText(activity, ex.getMessage(), Toast.LENGTH_SHORT).show();
                ex.printStackTrace();
            }
        }

        @Override
        public int getAppIcon() {
            return R.mipmap.ic_launcher;
        }

        @Override
        public String getAppName() {
            return activity.getString(R.string.app_name);
        }
    }

    @Override
    public AdViewHolder createAdmobAdHolder(View view, int position) {
        return new NativeAdViewHolder(view, position);
    }

    @Override
    public AdViewHolder createAppAdHolder(View view, int position) {
        return new AppAdViewHolder(view, position);
    }

    /**
     * Other ad types reuse the app promotion holder, matching createOtherAdView, which inflates
     * the same cell layout.
     */
    @Override
    public AdViewHolder createOtherAdHolder(View view, int position) {
        return new AppAdViewHolder(view, position);
    }


    /**
     * The base adapter binds first; this method then triggers paging and binds article rows, while
     * ad rows need nothing further here.
     */
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        try {
            // load the next page when the last item is bound
            if(position == getItemCount()-1) {
                // Example: once page 1 has arrived pageNumber is 2, so binding the last row calls
                // setPage(2) and leaves pageNumber at 3; while that page is pending, loading
                // blocks further calls.
                if(!loading && !endReached){
                    loading = true;
                    loader.setPage(pageNumber++);
                }
            }

            ObjRecyclerViewAbstract obElem = (ObjRecyclerViewAbstract) items.get(position);
            switch (holder.getItemViewType()) {
                case 0:
                    ((ArticleViewHolder)holder).bindArticle((Article) obElem);
                    break;
            }
        }catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The base adapter creates holders for ad view types; type 0 is replaced by an article cell.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = super.onCreateViewHolder(parent, viewType);
        switch (viewType) {
            case 0:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_article,parent, false);
                viewHolder = new ArticleViewHolder(view, viewStyle);
                break;
        }
        return viewHolder;
    }

    /**
     * Tells the fetcher about the setting and rebinds visible rows so they start translating when
     * enabled; turning it off reloads the feed from page 1, so rows whose text was overwritten by
     * translation are fetched again.
     */
    public void setTranslationEnabled(boolean enabled){
        this.translationEnabled = enabled;
        loader.setTranslate(enabled);
        this.notifyDataSetChanged();
        if(!enabled){
            reload();
        }
    }

    public void reload(){
        // Ignored while any page is loading, including a pending next page, so a reload requested
        // then is dropped.
        if(!loading){
            refreshLayout.setRefreshing(true);
            endReached = false;
            loading = true;
            // start again from the first page
            pageNumber = 1;
            loader.setPage(pageNumber++);
        }
    }

    public void setSearchQuery(String query){
        // The new query takes effect through reload, which fetches from page 1.
        loader.setQuery(query);
        reload();
    }

    public void setFilter(FeedSource.FeedMode feedMode){
        // Only passes the mode to the fetcher; unlike setSearchQuery it does not call reload.
        loader.setMode(feedMode);
    }

    public void setTranslationListener(TranslatableListener listener){
        translationListener = listener;
    }
}
