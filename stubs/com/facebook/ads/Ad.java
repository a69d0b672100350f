// Stand-in for the ad network's SDK, which no registry here serves: what the listeners receive.
package com.facebook.ads;

/**
 * Empty, unlike the SDK's Ad, which declares destroy and getPlacementId.
 */
public interface Ad {
}
