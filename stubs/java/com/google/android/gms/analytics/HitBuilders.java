// Stand-in for the analytics service's hit builders.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds a screen-view hit keyed "type" in this stub, unlike the Google Analytics library, which
 * stores the hit type under "&t".
 */
public class HitBuilders {
    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("type", "screenview");
            return hit;
        }
    }
}
