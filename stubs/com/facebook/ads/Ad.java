// Stand-in for the ad SDK (com.facebook.ads), an ad service not rebuilt here: an ad the listener is told about.
package com.facebook.ads;

public interface Ad {
}
