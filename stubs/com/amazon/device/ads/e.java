// Stand-in: the Amazon ads SDK's ad view under its obfuscated name. No ad network is here, so
// every load reports failure to its listener, after the call returns, as a network answer would.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class e extends FrameLayout {

    private q listener;

    public e(Context context) {
        super(context);
    }

    public void setListener(q listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(e.this, new m());
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
