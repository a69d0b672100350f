// Stand-in for the ad network's SDK, which no registry here serves. There is no ad network: every
// load succeeds at once, and show() logs the placement that it would show.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd implements Ad {
    private final String placementId;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    /** The listener hears onAdLoaded(this) from the main looper, as after a network load. */
    public void loadAd(LoadConfig config) {
        new Handler(Looper.getMainLooper()).post(() -> config.listener.onAdLoaded(this));
    }

    /**
     * Calls no listener method, whereas the SDK reports onInterstitialDisplayed once the ad shows.
     */
    public void show() {
        Log.i("InterstitialAd", "show " + placementId);
    }

    /** Holds nothing to free. */
    public void destroy() {
    }

    public static class LoadConfig {
        private final InterstitialAdListener listener;

        LoadConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }

    public class LoadConfigBuilder {
        private InterstitialAdListener listener;

        public LoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Ignores the flag, which the SDK uses to choose what it caches.
         */
        public LoadConfigBuilder withCacheFlags(CacheFlag cacheFlag) {
            return this;
        }

        public LoadConfig build() {
            return new LoadConfig(listener);
        }
    }
}
