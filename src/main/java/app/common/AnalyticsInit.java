package app.common;

import android.content.Context;

import com.flurry.android.FlurryAgent;

public class AnalyticsInit {

    /**
     * Démarre Flurry avec la clé donnée, sauf si elle est vide.
     */
    public static void init(Context context, String key) {
        if (!key.equals("")) {
            new FlurryAgent.Builder().build(context, key);
        }
    }
}
