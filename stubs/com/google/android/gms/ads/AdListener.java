// Stand-in: the AdMob SDK's ad listener, which no registry here serves. It serves no ad.
package com.google.android.gms.ads;

public class AdListener {

    /** The ad was opened. */
    public void onAdOpened() {
    }
}
