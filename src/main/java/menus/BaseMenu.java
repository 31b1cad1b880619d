/*
 * Inflates the shared menu_bar layout as the list header and hides the back button and subtitle.
 * It sets the title to the app name, makes the saved count open the activity's saved articles and
 * makes the side icon open the drawer. The count is read from SettingsStore once at construction;
 * refresh must be called again after the count changes.
 */
package menus;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.AssetHelper;
import app.news.SettingsStore;
import info.quavono.netherlandspolitics.GestionActivity;
import info.quavono.netherlandspolitics.R;

/**
 * Barre du haut des listes : nom de l'app, nombre d'articles sauvegardés, menu latéral.
 */
public class BaseMenu {
    SettingsStore prefs;
    TextView savedView;

    public BaseMenu(final GestionActivity activity, LinearLayout container, SettingsStore prefs, AssetHelper assetHelper) {
        this.prefs = prefs;
        // attachToRoot is true, so the bar goes straight into the container and the findViewById
        // calls below search the container.
        LayoutInflater.from(activity).inflate(R.layout.menu_bar, container, true);
        AssetHelper.applyTypeface(container, assetHelper.getBoldTypeface());
        container.findViewById(R.id.iv_menu_back).setVisibility(View.GONE);
        container.findViewById(R.id.tv_menu_subtitle).setVisibility(View.GONE);
        ((TextView) container.findViewById(R.id.tv_menu_title)).setText(R.string.app_name);
        savedView = container.findViewById(R.id.tv_menu_saved);
        savedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showSavedArticles();
            }
        });
        container.findViewById(R.id.iv_menu_side).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.drawerLayout.openDrawer(Gravity.RIGHT);
            }
        });
        refresh();
    }

    /**
     * Relit le nombre d'articles sauvegardés.
     */
    public void refresh() {
        // getSavedCount returns a String here, so setText shows it as text rather than treating it
        // as a resource id.
        savedView.setText(prefs.getSavedCount());
    }
}
