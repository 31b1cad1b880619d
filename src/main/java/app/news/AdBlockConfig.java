/*
 * Ad configuration that passes an empty string to the AdConfig constructor and maps the primary,
 * secondary and tertiary ad slots all to the same main_ad view.
 */
package app.news;

import ads.AdConfig;
import info.quavono.netherlandspolitics.R;

public class AdBlockConfig extends AdConfig {
    public AdBlockConfig() {
        super("");
    }

    @Override
    public int getPrimaryAdViewId() {
        return R.id.main_ad;
    }

    @Override
    public int getSecondaryAdViewId() {
        return R.id.main_ad;
    }

    @Override
    public int getTertiaryAdViewId() {
        return R.id.main_ad;
    }
}
