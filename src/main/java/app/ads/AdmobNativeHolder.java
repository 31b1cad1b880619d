/*
 * Holds the views of one native ad cell and fills them on each bind. bindAd asks NativeAd.next for
 * an ad under the pub_id string resource. With none, the row is hidden and given zero height.
 * Otherwise the fonts, headline and body are set and the ad is handed to the NativeAdView.
 */
package app.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import app.common.AssetHelper;
import info.quavono.netherlandspolitics.R;

/**
 * Cellule de publicité native : demande une publicité au service ; sans publicité, la cellule se
 * replie.
 */
public abstract class AdmobNativeHolder extends AdViewHolder {
    protected Activity host;
    protected ImageView iconView;
    protected TextView titleView;
    protected TextView descriptionView;
    protected TextView sponsoredView;
    protected View callToActionView;
    protected MediaView mediaView;
    protected NativeAdView nativeAdView;

    public AdmobNativeHolder(Activity activity, View view, ImageView iconView, TextView titleView, TextView descriptionView, TextView sponsoredView, View callToActionView, MediaView mediaView, NativeAdView nativeAdView) {
        super(view);
        this.host = activity;
        this.iconView = iconView;
        this.titleView = titleView;
        this.descriptionView = descriptionView;
        this.sponsoredView = sponsoredView;
        this.callToActionView = callToActionView;
        this.mediaView = mediaView;
        this.nativeAdView = nativeAdView;
    }

    @Override
    public void bindAd(int position, AssetHelper fonts) {
        NativeAd ad = NativeAd.next(host, host.getString(R.string.pub_id));
        // Both branches set visibility and height, because a recycled holder may carry the
        // collapsed or expanded state of a previous bind.
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        if (ad == null) {
            itemView.setVisibility(View.GONE);
            params.height = 0;
        } else {
            AssetHelper.applyTypeface(itemView, fonts.getTypeface());
            titleView.setText(ad.getHeadline());
            descriptionView.setText(ad.getBody());
            // Registers the ad with the NativeAdView that wraps this cell.
            nativeAdView.setNativeAd(ad);
            itemView.setVisibility(View.VISIBLE);
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        // Setting the params again makes the height change take effect on the view.
        itemView.setLayoutParams(params);
    }
}
