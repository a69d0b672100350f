// Stand-in for the ad network's SDK, which no registry here serves: a failed load.
package com.facebook.ads;

/**
 * Has no error code or message, unlike the SDK's AdError.
 */
public class AdError {
}
