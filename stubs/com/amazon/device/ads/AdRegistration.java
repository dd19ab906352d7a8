// Stand-in: the Amazon ads SDK's app registration. No ad network is here.
package com.amazon.device.ads;

public class AdRegistration {

    /** Registers the app key: there is no ad network here to register with. */
    public static void setAppKey(String key) {
    }
}
