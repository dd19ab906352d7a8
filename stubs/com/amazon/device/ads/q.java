// Stand-in: the Amazon ads SDK's ad listener under its obfuscated name. No ad network is here.
package com.amazon.device.ads;

public interface q {

    void a(e ad);

    /** The ad loaded. */
    void a(e ad, x properties);

    /** The ad failed to load. */
    void a(e ad, m error);

    void b(e ad);
}
