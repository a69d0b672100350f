// Stand-in for the remote config service, which no registry here serves: its settings, of which
// the app sets none.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    /**
     * Has no setters, unlike the SDK's Builder.
     */
    public static class Builder {
        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
