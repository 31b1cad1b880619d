/*
 * Inflates the sub_banner layout and keeps four mode buttons, a translation toggle and an ad slot.
 * Tapping a mode recolors the buttons so only the chosen one is highlighted, then tells the
 * listener. Tapping the translation icon flips translationOn, swaps its image and reports the new
 * state. The listener is optional and may be set later; taps made before then only change the
 * views.
 */
package menus;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.common.AssetHelper;
import app.news.SettingsStore;
import info.quavono.netherlandspolitics.R;
import info.quavono.objet.Param;

/**
 * Sous-bandeau des listes d'articles : choix de la fenêtre de temps, bouton de traduction et
 * emplacement de publicité.
 */
public class FeedSource {

    /**
     * Fenêtre de temps des articles : direct, jour, semaine, mois.
     */
    public enum FeedMode { LIVE, DAY, WEEK, MONTH }

    public interface FeedListener {
        void onFeedSelected(FeedMode mode);
        void onTranslationChanged(boolean on);
    }

    public View adView;
    Activity activity;
    /**
     * Indexed by FeedMode ordinal, with one slot per enum constant.
     */
    TextView[] modeViews = new TextView[FeedMode.values().length];
    ImageView translationView;
    boolean translationOn = false;
    FeedListener listener = null;

    public FeedSource(Activity activity, LinearLayout container, SettingsStore prefs, AssetHelper assetHelper, Param param) {
        this.activity = activity;
        LayoutInflater.from(activity).inflate(R.layout.sub_banner, container, true);
        AssetHelper.applyTypeface(container, assetHelper.getTypeface());
        // The ids are listed in enum order, so ids[mode.ordinal()] pairs each mode with its view.
        // A new mode needs its id at the same position here.
        int[] ids = {R.id.tv_mode_live, R.id.tv_mode_day, R.id.tv_mode_week, R.id.tv_mode_month};
        for (final FeedMode mode : FeedMode.values()) {
            modeViews[mode.ordinal()] = container.findViewById(ids[mode.ordinal()]);
            modeViews[mode.ordinal()].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(mode);
                    if (listener != null) {
                        listener.onFeedSelected(mode);
                    }
                }
            });
        }
        // Highlights LIVE at start without calling the listener, which is still null here.
        select(FeedMode.LIVE);
        translationView = container.findViewById(R.id.iv_translation);
        translationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTranslation(!translationOn);
                if (listener != null) {
                    listener.onTranslationChanged(translationOn);
                }
            }
        });
        // Exposed for the caller to fill; this class does not touch the slot again.
        adView = container.findViewById(R.id.ad_sub_banner);
    }

    public void setListener(FeedListener listener) {
        this.listener = listener;
    }

    /**
     * For example, selecting WEEK gives WEEK the banner background with white text. The other
     * three modes get white backgrounds with the text color.
     */
    private void select(FeedMode selected) {
        for (FeedMode mode : FeedMode.values()) {
            boolean on = mode == selected;
            modeViews[mode.ordinal()].setBackgroundColor(ContextCompat.getColor(activity, on ? R.color.colorBanniere : R.color.coul_blanc));
            modeViews[mode.ordinal()].setTextColor(ContextCompat.getColor(activity, on ? R.color.coul_blanc : R.color.coul_texte));
        }
    }

    private void setTranslation(boolean on) {
        translationOn = on;
        translationView.setImageResource(on ? R.mipmap.translation_on : R.mipmap.translation_off);
    }

    /**
     * Montre le bouton de traduction, éteint.
     */
    public void reset() {
        // Unlike a tap, this does not notify the listener.
        setTranslation(false);
        translationView.setVisibility(View.VISIBLE);
    }
}
