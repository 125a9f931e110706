/*
 * Application subclass that, at process start, stores itself and the application context in static
 * fields, creates Firebase Analytics, starts device location through DeviceLocationHelper and
 * registers two activity lifecycle callback objects. Other code reads this shared state through
 * the getters. initGoogleSignIn reads the stored context, so it works only after onCreate has run.
 */
package io.ubt.alaeat.customer;

import android.app.Application;
import android.content.Context;

import com.facebook.CallbackManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.ubt.alaeat.customer.activity.MainActivity;
import io.ubt.alaeat.customer.common.lifecycle.ActivityTracker;
import io.ubt.alaeat.customer.util.DeviceLocationHelper;

public class App extends Application {

    /**
     * Created when the App object is constructed, before onCreate; getCallbackManager returns this
     * same instance each time.
     */
    CallbackManager callbackManager = CallbackManager.Factory.create();
    private static Context appContext;
    private static GoogleSignInClient googleSignInClient;

    public boolean enabled = true;
    private static App instance;
    private FirebaseAnalytics firebaseAnalytics;

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }
    public FirebaseAnalytics getFirebaseAnalytics() {
        return firebaseAnalytics;
    }
    public static Context getAppContext() {
        return appContext;
    }
    public static App getInstance() {
        return instance;
    }
    public GoogleSignInClient getGoogleSignInClient() {
        return googleSignInClient;
    }
    private void initFirebaseAnalytics() {
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }
    /**
     * Each call builds a new client that also requests the user's email, and it replaces the
     * static client.
     */
    public static void initGoogleSignIn() {
        GoogleSignInOptions.Builder builder
                = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        builder.requestEmail();
        GoogleSignInOptions gso = builder
                .build();
        googleSignInClient = GoogleSignIn.getClient(App.getAppContext(), gso);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before the setup steps below, so getInstance and getAppContext already return
        // values while those steps run.
        instance = this;
        appContext = getApplicationContext();

        initFirebaseAnalytics();
        registerActivityLifecycleCallbacks(new ActivityTracker());
        DeviceLocationHelper.getInstance(this).startLocation();

        registerActivityLifecycleCallbacks(MainActivity.lifecycleCallbacks);
    }
}
