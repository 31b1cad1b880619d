/*
 * Lists the flux entries of one Group, chosen from the hosting activity's items by the index given
 * in the arguments. The view is built once and cached. If the activity has no items yet, it asks
 * the activity for the start screen and returns the empty layout. Clicking a flux asks the
 * activity to reload its campaign.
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

import app.news.SettingsStore;
import app.news2.FluxListAdapter;

import menus.FluxMenu;

import info.quavono.objet.Group;
import info.quavono.objet.Param;

import java.util.Arrays;

import app.common.AssetHelper;

public class FluxListFragment extends Fragment {

    private RecyclerView recyclerView;
    FluxMenu menu;
    public FluxListAdapter adapter;
    SettingsStore prefs;
    Param param;
    Group group;
    View rootView;
    AssetHelper helper;

    public GestionActivity getMainActivity() {
        return (GestionActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("DEBUG","ListFluxFragment");
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.fragment_list_articles, container, false);
            Bundle extras = getArguments();
            // getArguments() must be non-null here; a missing INDEX_LIST_GROUP reads as 0, the
            // first group.
            int position = extras.getInt("INDEX_LIST_GROUP");

            // rootView is already assigned before this early return, so later calls skip the cache
            // check and return this empty layout without retrying.
            if (getMainActivity().items == null) {

                getMainActivity().showStartScreen();
                return rootView;
            }

            // Uses the article-list layout but turns pull-to-refresh off, because this list has no
            // refresh handler.
            rootView.findViewById(R.id.swipe).setEnabled(false);

            // The entry at position must be a Group and within range, or this throws.
            group = (Group) getMainActivity().items.get(position);

            helper = getMainActivity().getFontManager();
            AssetHelper.applyTypeface(rootView, helper.getTypeface());
            prefs = getMainActivity().dataManager;
            param = prefs.getParam();

            recyclerView = rootView.findViewById(R.id.listView_articles);

            menu = new FluxMenu(getMainActivity(), rootView.findViewById(R.id.menu_base), prefs, helper, group.LIBELLE, group.CATEGORY.LIBELLE);


            // Arrays.asList gives a fixed-size list backed by group.FLUX.
            adapter = new FluxListAdapter(getMainActivity(),getMainActivity().requestManager, helper,group, Arrays.asList(group.FLUX));
            recyclerView.setAdapter(adapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getMainActivity());
            recyclerView.setLayoutManager(layoutManager);
            adapter.setListener(new FluxListAdapter.FluxClickListener() {
                @Override
                public void onFluxClicked() {
                    getMainActivity().reloadCampaign();
                }
            });
        }
        return rootView;
    }
}
