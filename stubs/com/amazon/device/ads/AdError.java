// Stand-in: the Amazon ads SDK's load error. No ad network is here.
package com.amazon.device.ads;

public class AdError {
}
