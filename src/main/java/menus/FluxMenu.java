/*
 * Reuses the menu_bar layout for a group or feed screen. It hides the saved count and the side
 * menu icon, shows the given title and subtitle, and makes the back icon call the activity's
 * onBackPressed, as the system back key would.
 */
package menus;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.AssetHelper;
import app.news.SettingsStore;
import info.quavono.netherlandspolitics.R;

/**
 * Barre du haut d'un groupe ou d'un flux : retour, titre, sous-titre.
 */
public class FluxMenu {

    public FluxMenu(final Activity activity, LinearLayout container, SettingsStore prefs, AssetHelper assetHelper, String title, String subtitle) {
        // Inflated with attachToRoot true, so the lookups below find the bar's views inside the
        // container.
        LayoutInflater.from(activity).inflate(R.layout.menu_bar, container, true);
        AssetHelper.applyTypeface(container, assetHelper.getBoldTypeface());
        container.findViewById(R.id.tv_menu_saved).setVisibility(View.GONE);
        container.findViewById(R.id.iv_menu_side).setVisibility(View.GONE);
        ((TextView) container.findViewById(R.id.tv_menu_title)).setText(title);
        ((TextView) container.findViewById(R.id.tv_menu_subtitle)).setText(subtitle);
        container.findViewById(R.id.iv_menu_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }
}
