// Stand-in: the Amazon ads SDK's ad properties. No ad network is here.
package com.amazon.device.ads;

public class AdProperties {
}
