/*
 * Wires the side menu's buttons to the activity and its notification switch to the stored setting.
 * The constructor applies the regular font to the whole panel, then sets the click and toggle
 * handlers. It exposes the ad slot view and ends with reset, so the switch starts from the saved
 * flag.
 */
package app.menu;

import android.view.View;

import app.common.AssetHelper;
import app.fetch.BooleanUpdater;
import app.news.SettingsStore;
import info.quavono.composant.ComposantOnOffComplet;
import info.quavono.netherlandspolitics.GestionActivity;
import info.quavono.netherlandspolitics.R;

/**
 * Panneau du menu latéral : articles sauvegardés, partage de l'app, notifications, fermeture.
 */
public class SideMenu {
    public View adView;
    SettingsStore prefs;
    ComposantOnOffComplet notifSwitch;

    public SideMenu(final GestionActivity activity, View rootView, final SettingsStore prefs, AssetHelper assetHelper) {
        this.prefs = prefs;
        AssetHelper.applyTypeface(rootView, assetHelper.getTypeface());
        // Saved articles are shown before the menu is closed.
        rootView.findViewById(R.id.tv_side_saved).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showSavedArticles();
                activity.closeSideMenu();
            }
        });
        rootView.findViewById(R.id.tv_side_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.shareApp();
            }
        });
        rootView.findViewById(R.id.tv_side_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.closeSideMenu();
            }
        });
        notifSwitch = rootView.findViewById(R.id.switch_notif);
        notifSwitch.setFont(assetHelper);
        // Each toggle sends the new state through a BooleanUpdater built with the app code string,
        // the device id and the settings store.
        notifSwitch.setOnEvent(new ComposantOnOffComplet.ToggleListener() {
            @Override
            public void onToggle(boolean onOff) {
                new BooleanUpdater(activity, activity.getString(R.string.code_app), prefs.getDeviceId(activity), prefs).update(onOff);
            }
        });
        // Public field holding the ad_side view for use outside this class.
        adView = rootView.findViewById(R.id.ad_side);
        reset();
    }

    /**
     * Remet l'interrupteur des notifications sur la valeur enregistrée.
     */
    public void reset() {
        notifSwitch.setEnabled(prefs.isNotificationsEnabled());
    }
}
