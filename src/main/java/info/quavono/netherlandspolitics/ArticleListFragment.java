/*
 * Builds the article list screen and keeps it for reuse. On the first onCreateView it reads
 * optional arguments: a saved-only flag, an initial search, and a Flux/Group pair sent as JSON. It
 * then connects an ArticleFeedAdapter to the RecyclerView and the swipe-to-refresh layout. The
 * menus and the feed banner pass user actions into the adapter, and the adapter calls back to
 * reset the banner when it becomes translatable. The inflated view is stored in rootView, so later
 * calls return it without building a new adapter.
 */
package info.quavono.netherlandspolitics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.news.SettingsStore;
import app.news2.ArticleFeedAdapter;

import menus.BaseMenu;
import menus.FeedSource;
import menus.FluxMenu;
import menus.SearchMenu;

import com.google.gson.Gson;

import info.quavono.objet.Flux;
import info.quavono.objet.Group;
import info.quavono.objet.Param;

import app.common.AssetHelper;

public class ArticleListFragment extends Fragment {

    private RecyclerView recyclerView;
    BaseMenu baseMenu=null;
    FluxMenu fluxMenu=null;
    SearchMenu searchMenu=null;
    FeedSource subBanner;
    public ArticleFeedAdapter articleAdapter;
    SettingsStore prefs;
    Param param;
    boolean savedOnly = false;
    boolean isFlux = false;
    Flux flux = null;
    Group group = null;
    View rootView;
    AssetHelper helper;
    SwipeRefreshLayout swipeRefresh;

    /**
     * The cast requires the hosting activity to be a GestionActivity; any other host throws
     * ClassCastException here and in every call that uses it.
     */
    public GestionActivity getMainActivity() {
        return (GestionActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only the first call builds the screen; later calls return the cached rootView with its
        // existing adapter and listeners unchanged.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.fragment_list_articles, container, false);
            Bundle extras = getArguments();
            String search = "";


            if (extras != null) {


                // Every argument is optional, so missing keys leave the defaults: savedOnly false,
                // search "", and flux and group null.
                if (extras.containsKey("IS_FOR_ARTICLES_SAVED"))
                    savedOnly = extras.getBoolean("IS_FOR_ARTICLES_SAVED");

                if (extras.containsKey("SEARCH"))
                    search = extras.getString("SEARCH", "");


                // Flux mode needs both keys; with only one, the fragment stays in base mode and a
                // null flux is passed to the adapter.
                if (extras.containsKey("OBJ_FLUX") && extras.containsKey("OBJ_GROUP")) {
                    isFlux = true;
                    flux = new Gson().fromJson(extras.getString("OBJ_FLUX"), Flux.class);
                    group = new Gson().fromJson(extras.getString("OBJ_GROUP"), Group.class);


                }


            }

            helper = getMainActivity().getFontManager();
            AssetHelper.applyTypeface(rootView, helper.getTypeface());
            prefs = getMainActivity().dataManager;
            param = prefs.getParam();

                recyclerView = rootView.findViewById(R.id.listView_articles);
                swipeRefresh = rootView.findViewById(R.id.swipe);
                // The adapter gets savedOnly, flux and the initial search at construction, before
                // any menu or banner exists, so its first load follows the arguments alone.
                articleAdapter = new ArticleFeedAdapter(getMainActivity(), swipeRefresh,getMainActivity().requestManager, helper, savedOnly, flux, search, prefs.getGestionAppParam(getMainActivity()), recyclerView);
                if (prefs.isAdsRemoved()) articleAdapter.removeAds();


                if (isFlux) {
                    // In flux mode both flux and its CATEGORY are dereferenced, so the JSON must
                    // contain them or this throws NullPointerException.
                    fluxMenu = new FluxMenu(getMainActivity(), rootView.findViewById(R.id.menu_base), prefs, helper, flux.LIBELLE, flux.CATEGORY.LIBELLE);
                } else baseMenu = new BaseMenu(getMainActivity(), rootView.findViewById(R.id.menu_base), prefs, helper);


                // The feed banner is created only for normal lists; for saved articles subBanner
                // stays null, which the translation listener below checks for.
                if (!savedOnly) {
                    subBanner = new FeedSource(getMainActivity(), rootView.findViewById(R.id.sous_bandeau), prefs, helper, param);
                    subBanner.setListener(new FeedSource.FeedListener() {
                        @Override
                        public void onFeedSelected(FeedSource.FeedMode filter) {

                            // Scrolling to the top before the reload makes the newly filtered list
                            // start at its first item instead of the old scroll offset.
                            recyclerView.scrollToPosition(0);
                            articleAdapter.setFilter(filter);
                            articleAdapter.reload();
                        }

                        @Override
                        public void onTranslationChanged(boolean on) {
                            articleAdapter.setTranslationEnabled(on);

                        }
                    });

                }


                searchMenu = new SearchMenu(getMainActivity(), rootView.findViewById(R.id.menu_search), helper, search);
                searchMenu.setListener(new SearchMenu.SearchListener() {
                    @Override
                    public void onSearchClosed() {
                        // Closing search switches translation back on in the adapter.
                        articleAdapter.setTranslationEnabled(true);
                    }

                    @Override
                    public void onSearchChanged(String query, boolean quit) {

                        // When quit is true the query is ignored and the adapter keeps its
                        // previous search.
                        if (!quit)
                            articleAdapter.setSearchQuery(query);
                    }
                });




            swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_dark, android.R.color.holo_blue_light,
                    android.R.color.holo_green_light, android.R.color.holo_green_light);
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    articleAdapter.reload();
                }
            });

            recyclerView.setAdapter(articleAdapter);


            LinearLayoutManager layoutManager = new LinearLayoutManager(getMainActivity());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView view, int dx, int dy) {
                    super.onScrolled(view, dx, dy);
                    // Example: after scrolling down, the first visible row's top is -40, so
                    // refresh is turned off and a downward drag scrolls the list. At 0 it is
                    // turned on again. An empty list counts as 0.
                    int topRowVerticalPosition = (view == null || view.getChildCount() == 0) ?
                            0 : view.getChildAt(0).getTop();

                    swipeRefresh.setEnabled((topRowVerticalPosition >= 0));
                }
            });

            articleAdapter.setTranslationListener(new ArticleFeedAdapter.TranslatableListener() {
                @Override
                public void onTranslatable() {
                    // subBanner is null on the saved-articles screen, so there is nothing to reset
                    // there.
                    if (subBanner!=null) {
                        subBanner.reset();
                    }
                }
            });

            // Runs after every listener is attached, so an argument-supplied search is applied to
            // the adapter once the whole screen is connected.
            if (!search.equals(""))
                articleAdapter.setSearchQuery(search);




        }
        return rootView;
    }
}
