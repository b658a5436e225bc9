// Stand-in for the ad network's banner sizes: the ad SDK is not rebuilt here.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50(50);

    final int height;

    AdSize(int height) {
        this.height = height;
    }
}
