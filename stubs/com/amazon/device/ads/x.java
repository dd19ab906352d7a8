// Stand-in: the Amazon ads SDK's ad properties under their obfuscated name. No ad network is here.
package com.amazon.device.ads;

public class x {
}
