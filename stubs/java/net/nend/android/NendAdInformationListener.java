// Stand-in for the nend ad SDK's banner listener, not the real SDK (no network); only the
// callbacks the app implements.
package net.nend.android;

public interface NendAdInformationListener {
    void onReceiveAd(NendAdView nendAdView);

    void onFailedToReceiveAd(NendAdView nendAdView);

    void onClick(NendAdView nendAdView);

    void onDismissScreen(NendAdView nendAdView);

    void onInformationButtonClick(NendAdView nendAdView);
}
