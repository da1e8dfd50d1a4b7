// Stand-in for the ad SDK (com.facebook.ads), an ad service not rebuilt here: the error a failed ad reports.
package com.facebook.ads;

public class AdError {
}
