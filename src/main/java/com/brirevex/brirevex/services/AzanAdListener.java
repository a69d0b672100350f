package com.brirevex.brirevex.services;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

/**
 * Interstitial listener for CompetitionPopupService that shows the ad as soon as it loads and
 * destroys it once dismissed or failed. Other events are ignored.
 */
class AzanAdListener implements InterstitialAdListener {
    final CompetitionPopupService service;


    AzanAdListener(CompetitionPopupService competitionPopupService){
        service = competitionPopupService;
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }


    @Override
    public void onInterstitialDismissed(Ad ad) {
        service.interstitialAd.destroy();
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        service.interstitialAd.destroy();
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // service.interstitialAd must be assigned before this load completes.
        service.interstitialAd.show();
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

}
