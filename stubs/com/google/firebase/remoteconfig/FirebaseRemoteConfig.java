// Stand-in for the remote config service, which no registry here serves: nothing is ever fetched,
// so every value is the empty string, as in a config with no fetched values.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Ignores the settings and returns nothing, where the SDK returns a Task.
     */
    public void setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
    }

    public String getString(String key) {
        return "";
    }
}
