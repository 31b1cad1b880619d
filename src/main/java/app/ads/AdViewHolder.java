/*
 * Base holder for ad cells; subclasses fill their view in bindAd from a position and fonts.
 */
package app.ads;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.common.AssetHelper;

public abstract class AdViewHolder extends RecyclerView.ViewHolder {
    public AdViewHolder(View view) {
        super(view);
    }

    public abstract void bindAd(int position, AssetHelper fonts);
}
