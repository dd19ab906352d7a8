// Stand-in: the Amazon ads SDK's ad listener. No ad network is here.
package com.amazon.device.ads;

public interface AdListener {

    void onAdCollapsed(AdLayout ad);

    void onAdLoaded(AdLayout ad, AdProperties properties);

    void onAdFailedToLoad(AdLayout ad, AdError error);

    void onAdExpanded(AdLayout ad);
}
