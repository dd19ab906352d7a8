// Stand-in: the AdMob SDK's set-up, which no registry here serves. It serves no ad.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /** Sets the SDK up: there is no ad network here to set up for. */
    public static void initialize(Context context, String id) {
    }
}
