/*
 * Shows the group list under a search bar and the base menu. A non-empty search hands the query to
 * the activity's article search screen. Pull-to-refresh runs the adapter's search again with the
 * current query. Unlike the other list fragments, it calls adapter.load() on every onCreateView,
 * including when it returns the cached view.
 */
package info.quavono.netherlandspolitics;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.news.SettingsStore;
import app.news2.GroupAdapter;

import menus.BaseMenu;
import menus.SearchMenu;

import info.quavono.objet.Param;

import app.common.AssetHelper;

public class GroupListFragment extends Fragment {

    private RecyclerView recyclerView;
    BaseMenu baseMenu;
    SearchMenu searchMenu;
    public GroupAdapter adapter;
    SettingsStore prefs;
    Param param;
    SwipeRefreshLayout swipeRefresh;
    View rootView;
    AssetHelper helper;

    public GestionActivity getMainActivity() {
        return (GestionActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("DEBUG","ListGroupFragment");
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.fragment_list_articles, container, false);
            helper = getMainActivity().getFontManager();
            AssetHelper.applyTypeface(rootView, helper.getTypeface());
            prefs = getMainActivity().dataManager;
            param = prefs.getParam();

            recyclerView = rootView.findViewById(R.id.listView_articles);
            swipeRefresh = rootView.findViewById(R.id.swipe);

            // Here the sous_bandeau slot holds the search menu instead of a feed banner, and it is
            // shown at once.
            searchMenu = new SearchMenu(getMainActivity(), rootView.findViewById(R.id.sous_bandeau), helper);
            searchMenu.show();

            searchMenu.setListener(new SearchMenu.SearchListener() {
                @Override
                public void onSearchClosed() {

                }

                @Override
                public void onSearchChanged(String query, boolean quit) {


                    // Empty queries and quit events are ignored. A non-empty query hides the
                    // search bar and passes the query to the activity, which shows the matching
                    // articles.
                    if (!query.equals("") && !quit)
                    {
                        searchMenu.hide();
                        getMainActivity().showSearchArticles(query);
                    }

                }
            });

             baseMenu = new BaseMenu(getMainActivity(), rootView.findViewById(R.id.menu_base), prefs, helper);

            swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_dark, android.R.color.holo_blue_light,
                    android.R.color.holo_green_light, android.R.color.holo_green_light);
            // The listener uses adapter, which is assigned a few lines below. That works because
            // onRefresh only runs on a user pull, after this method has finished.
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The indicator is cleared as soon as search() returns, so it stays visible
                    // only for the synchronous part of that call.
                    swipeRefresh.setRefreshing(true);
                    adapter.search(searchMenu.getQuery());
                    swipeRefresh.setRefreshing(false);
                }
            });

            adapter = new GroupAdapter(getMainActivity(), swipeRefresh,getMainActivity().requestManager, helper);
            recyclerView.setAdapter(adapter);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getMainActivity());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView view, int dx, int dy) {
                    super.onScrolled(view, dx, dy);
                    // Example: a first row whose top is -40 turns refresh off, so dragging scrolls
                    // the list. Refresh turns back on when the top reaches 0 or the list is empty.
                    int topRowVerticalPosition = (view == null || view.getChildCount() == 0) ?
                            0 : view.getChildAt(0).getTop();

                    swipeRefresh.setEnabled((topRowVerticalPosition >= 0));
                }
            });
            adapter.setListener(new GroupAdapter.ReloadListener() {
                @Override
                public void onReload() {
                    getMainActivity().reloadCampaign();
                }
            });
        }
        // This is outside the cache check, so every onCreateView reloads the adapter, even when
        // the existing view is reused.
        adapter.load();

        return rootView;
    }
}
