/*
 * Provides the Firebase Remote Config instance with a zero minimum fetch interval and in-app XML
 * defaults, plus an app-wide holder for an ad config JSON object that other code sets and reads.
 */
package io.ubt.alaeat.customer.component.fragment;

import com.alaeat.customer.android.mochinut.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import com.alibaba.fastjson.JSONObject;

/**
 * Holds the shared remote config instance and a single ad config through a lazily created
 * singleton.
 */
public class RemoteConfigHelper {

    private static FirebaseRemoteConfig remoteConfig;
    private static RemoteConfigHelper instance;
    /**
     * Null until setAdConfig is called on the shared instance.
     */
    private JSONObject adConfig;

    public static FirebaseRemoteConfig getRemoteConfig() {
        // Each call fetches the instance again and reapplies settings and defaults; both setters
        // return tasks that are not awaited, so they may still be pending when the instance is
        // returned.
        remoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings =
                new FirebaseRemoteConfigSettings.Builder()
                        .setMinimumFetchIntervalInSeconds(0L)
                        .build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        return remoteConfig;
    }

    public static RemoteConfigHelper getInstance() {
        if (instance == null) {
            instance = new RemoteConfigHelper();
        }
        return instance;
    }

    public JSONObject getAdConfig() {
        return adConfig;
    }

    public void setAdConfig(JSONObject adConfig) {
        this.adConfig = adConfig;
    }
}
