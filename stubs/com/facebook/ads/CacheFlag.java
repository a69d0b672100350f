// Stand-in for the ad network's SDK, which no registry here serves: what an ad caches.
package com.facebook.ads;

public enum CacheFlag {
    ALL
}
