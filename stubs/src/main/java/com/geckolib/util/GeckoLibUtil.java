/* Stand-in for the host class com.geckolib.util.GeckoLibUtil: only what the mod calls. */
package com.geckolib.util;

public class GeckoLibUtil {
}
