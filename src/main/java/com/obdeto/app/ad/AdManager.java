/*
 * Owns one Amazon AdLayout at a time. loadAd builds it, puts it alone in the given slot, wires the
 * listener and starts loading, and destroy releases it.
 */
package com.obdeto.app.ad;

import android.content.Context;
import android.widget.FrameLayout;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;

/**
 * アマゾン広告の読み込みと破棄
 */
public class AdManager {

    private final Context context;
    private AdLayout ad;

    public AdManager(Context context) {
        this.context = context;
    }

    /**
     * 広告スロットに広告を置いて読み込む。結果はリスナーに届く。
     */
    public void loadAd(FrameLayout slot, AdListener listener) {
        ad = new AdLayout(context);
        slot.removeAllViews();
        slot.addView(ad);
        ad.setListener(listener);
        ad.loadAd();
    }

    public void destroy() {
        if (ad != null) {
            ad.destroy();
            // Clearing the field makes a second destroy call do nothing.
            ad = null;
        }
    }
}
