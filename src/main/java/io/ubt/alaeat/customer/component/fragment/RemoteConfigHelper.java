package io.ubt.alaeat.customer.component.fragment;

import com.alaeat.customer.android.mochinut.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import e.a.a.e_2;

/**
 * Holds the shared remote config instance and a single listener through a lazily created
 * singleton.
 */
public class RemoteConfigHelper {

    private static FirebaseRemoteConfig remoteConfig;
    private static RemoteConfigHelper instance;
    private e_2 listener;

    /**
     * Applies settings and the XML defaults to the shared instance each call; the defaults cover
     * keys before any fetch.
     */
    public static FirebaseRemoteConfig initRemoteConfig() {
        remoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings =
                new FirebaseRemoteConfigSettings.Builder()
                        .d(0L)
                        .build();
        remoteConfig.o(configSettings);
        remoteConfig.p(R.xml.remote_config_defaults);

        return remoteConfig;
    }

    /**
     * Lazy creation without synchronization; calls from several threads could create separate
     * instances.
     */
    public static RemoteConfigHelper getInstance() {
        if (instance == null) {
            instance = new RemoteConfigHelper();
        }
        return instance;
    }

    public e_2 getListener() {
        return listener;
    }

    public void setListener(e_2 listener) {
        this.listener = listener;
    }
}
