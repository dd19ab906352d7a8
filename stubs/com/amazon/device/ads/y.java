// Stand-in: the Amazon ads SDK's app registration under its obfuscated name. No ad network is here.
package com.amazon.device.ads;

public class y {

    /** Registers the app key: there is no ad network here to register with. */
    public static void a(String key) {
    }
}
