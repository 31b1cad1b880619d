/*
 * Robolectric tests for the ad code. An AdRecyclerAdapter subclass with null view factories checks
 * where ads go among the articles. A promo cell bound through an anonymous AppPromoHolder checks
 * the fallback to the app's own name and the store link it opens. InAppManager is checked to
 * report restored or removed from the billing state when it is built.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ravencorp.ravenesslibrary.gestionapp.objet.AppPromo;
import com.ravencorp.ravenesslibrary.gestionapp.objet.ParamGestionApp;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.common.AssetHelper;
import app.common.InAppManager;
import app.helper.GestionAppApi;
import billing.Billing;
import info.quavono.netherlandspolitics.R;
import info.quavono.objet.Article;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Only item types and counts are checked, so every view and holder factory returns null.
     */
    private static class Adapter extends AdRecyclerAdapter {
        Adapter(ParamGestionApp param) {
            super(param, null);
        }
        public int getItemCount() { return items.size(); }
        public View createAdmobAdView(ViewGroup parent) { return null; }
        public View createAppAdView(ViewGroup parent) { return null; }
        public View createOtherAdView(ViewGroup parent) { return null; }
        public AdViewHolder createAdmobAdHolder(View view, int position) { return null; }
        public AdViewHolder createAppAdHolder(View view, int position) { return null; }
        public AdViewHolder createOtherAdHolder(View view, int position) { return null; }
    }

    @Test
    public void adsGoAfterEveryIntervalUntilRemoved() {
        ParamGestionApp param = new ParamGestionApp();
        param.ADS_INTERVAL = 3;
        Adapter adapter = new Adapter(param);
        for (int i = 0; i < 7; i++) adapter.items.add(new Article());
        // Seven articles with an interval of 3 give ads at positions 3 and 7, nine rows in all.
        // The second refresh must not add ads again, so the count stays at nine.
        adapter.refreshAds(false);
        adapter.refreshAds(false);
        assertEquals(9, adapter.items.size());
        // Article rows report type 0; the first ad is the AdMob kind and the second ad is the app
        // kind.
        assertEquals(0, adapter.getItemViewType(2));
        assertEquals(AdRecyclerAdapter.TYPE_ADMOB, adapter.getItemViewType(3));
        assertEquals(AdRecyclerAdapter.TYPE_APP, adapter.getItemViewType(7));
        List<AdItem> promo = new ArrayList<>();
        promo.add(new AdItem(AdRecyclerAdapter.TYPE_APP, new AppPromo()));
        // The one promo item adds a tenth row, which is expected at position 0.
        adapter.addPromoItems(promo, null);
        assertEquals(10, adapter.items.size());
        assertEquals(AdRecyclerAdapter.TYPE_APP, adapter.getItemViewType(0));
        // After removeAds, a refresh leaves only the seven articles, so the interval ads and the
        // promo row are all gone.
        adapter.removeAds();
        adapter.refreshAds(false);
        assertEquals(7, adapter.items.size());
    }

    /**
     * Builds a promo holder over the given cell, binds position 0, and returns the title view so
     * the caller can read what bindAd wrote.
     */
    private TextView bindPromoCell(ParamGestionApp param, View cell) {
        AppPromoHolder holder = new AppPromoHolder(activity, cell, new GestionAppApi(activity, param, ""),
                cell.findViewById(R.id.native_icon_image), (ImageView) cell.findViewById(R.id.native_cover_image),
                cell.findViewById(R.id.tv_titre), cell.findViewById(R.id.tv_description), cell.findViewById(R.id.tv_sponsored),
                cell.findViewById(R.id.native_ad_call_to_action), (RelativeLayout) cell.findViewById(R.id.rl_view),
                (RelativeLayout) cell.findViewById(R.id.rl_image)) {
            // The app's own icon and name, which the first assertion expects when the parameters
            // list no apps.
            public int getAppIcon() { return R.mipmap.ic_launcher; }
            public String getAppName() { return "This app"; }
        };
        holder.bindAd(0, new AssetHelper(activity.getAssets()));
        return cell.findViewById(R.id.tv_titre);
    }

    @Test
    public void promoCellShowsPromotedAppAndOpensItsStoreLink() {
        Robolectric.setupContentProvider(PicassoProvider.class); // the host starts the manifest's providers
        View cell = LayoutInflater.from(activity).inflate(R.layout.cell_ads, null);
        // With an empty APPS array, the title shows getAppName's value.
        assertEquals("This app", bindPromoCell(new ParamGestionApp(), cell).getText().toString());
        ParamGestionApp param = new ParamGestionApp();
        AppPromo app = new AppPromo();
        app.NOM = "Belgium Politics";
        app.LIEN = "market://details?id=be.politics";
        param.APPS = new AppPromo[]{app};
        // Rebinding the same cell with one promoted app shows that app's NOM instead.
        assertEquals("Belgium Politics", bindPromoCell(param, cell).getText().toString());
        // The call-to-action must start an ACTION_VIEW intent whose data is the app's LIEN.
        cell.findViewById(R.id.native_ad_call_to_action).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(app.LIEN, opened.getDataString());
    }

    @Test
    public void inAppReportsBoughtOnlyWhenSet() {
        List<String> calls = new ArrayList<>();
        InAppManager.InAppListener listener = new InAppManager.InAppListener() {
            public void onAdsRemoved() { calls.add("removed"); }
            public void onAdsRestored() { calls.add("restored"); }
        };
        // Built once with nothing bought, then again after the SKU is marked purchased, so the
        // expected calls are restored, then removed.
        new InAppManager(activity, listener);
        Billing.setPurchased(InAppManager.SKU_REMOVE_ADS, true);
        try {
            new InAppManager(activity, listener);
        } finally {
            // The purchase flag is global, so it is reset in finally to leave later tests unbought
            // even if the constructor throws.
            Billing.setPurchased(InAppManager.SKU_REMOVE_ADS, false);
        }
        assertEquals(List.of("restored", "removed"), calls);
    }
}
