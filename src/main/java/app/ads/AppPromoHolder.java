/*
 * Fills a promotion cell with one of the apps listed in the management parameters held by the
 * GestionAppApi, picked by list position. With no listed app it shows this app's own icon and name
 * and hides the image and the button. A touch on the button opens the app's link and reports the
 * click to the AppManager registered for the host activity, if there is one.
 */
package app.ads;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ravencorp.ravenesslibrary.gestionapp.objet.AppPromo;
import com.squareup.picasso.Picasso;

import app.common.AssetHelper;
import app.helper.GestionAppApi;
import appmanager.AppManager;
import info.quavono.netherlandspolitics.R;

/**
 * Cellule de promotion d'une de nos apps, prise dans les paramètres de gestion. Sans app à
 * promouvoir, elle montre cette app-ci.
 */
public abstract class AppPromoHolder extends AdViewHolder {
    protected Activity host;
    protected GestionAppApi api;
    protected ImageView iconView;
    protected ImageView coverView;
    protected TextView titleView;
    protected TextView descriptionView;
    protected TextView sponsoredView;
    protected View callToActionView;
    protected RelativeLayout contentLayout;
    protected RelativeLayout imageLayout;

    public AppPromoHolder(Activity activity, View view, GestionAppApi api, ImageView iconView, ImageView coverView, TextView titleView, TextView descriptionView, TextView sponsoredView, View callToActionView, RelativeLayout contentLayout, RelativeLayout imageLayout) {
        super(view);
        this.host = activity;
        this.api = api;
        this.iconView = iconView;
        this.coverView = coverView;
        this.titleView = titleView;
        this.descriptionView = descriptionView;
        this.sponsoredView = sponsoredView;
        this.callToActionView = callToActionView;
        this.contentLayout = contentLayout;
        this.imageLayout = imageLayout;
    }

    public abstract int getAppIcon();

    public abstract String getAppName();

    @Override
    public void bindAd(int position, AssetHelper fonts) {
        // The regular font is applied to the whole cell first and the title is then switched to
        // bold, so this order matters.
        AssetHelper.applyTypeface(itemView, fonts.getTypeface());
        titleView.setTypeface(fonts.getBoldTypeface());
        sponsoredView.setText(R.string.sponsored);
        AppPromo[] apps = api.getParam().APPS;
        if (apps.length == 0) {
            iconView.setImageResource(getAppIcon());
            titleView.setText(getAppName());
            descriptionView.setText("");
            imageLayout.setVisibility(View.GONE);
            callToActionView.setVisibility(View.GONE);
            return;
        }
        // Positions wrap round the list: with 3 apps, position 5 shows apps[2] and position 3
        // shows apps[0].
        final AppPromo app = apps[position % apps.length];
        // An empty icon URL falls back to the bundled icon; otherwise Picasso loads it with that
        // icon as placeholder.
        if (app.ICONE.equals("")) {
            iconView.setImageResource(getAppIcon());
        } else {
            Picasso.get().load(app.ICONE).placeholder(getAppIcon()).into(iconView);
        }
        // The cover block is shown only when an image URL is given, and hidden otherwise, since
        // holders are reused.
        if (app.IMAGE.equals("")) {
            imageLayout.setVisibility(View.GONE);
        } else {
            imageLayout.setVisibility(View.VISIBLE);
            Picasso.get().load(app.IMAGE).placeholder(R.color.coul_blanc).into(coverView);
        }
        titleView.setText(app.NOM);
        descriptionView.setText(app.DESCRIPTION);
        // Only a TextView button gets the app's label; any other view keeps its own content.
        if (callToActionView instanceof TextView) {
            ((TextView) callToActionView).setText(app.BOUTON);
        }
        // Made visible again because the empty-list branch hides it, and that state can remain on
        // a reused holder.
        callToActionView.setVisibility(View.VISIBLE);
        callToActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.LIEN)));
                AppManager manager = AppManager.of(host);
                if (manager != null) {
                    manager.onPromoClicked(new AdItem(AdRecyclerAdapter.TYPE_APP, app));
                }
            }
        });
    }
}
