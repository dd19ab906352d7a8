// Stand-in: the Amazon ads SDK's load error under its obfuscated name. No ad network is here.
package com.amazon.device.ads;

public class m {
}
