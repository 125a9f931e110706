/*
 * Turns on content-provider installation for each test this Robolectric runner runs. beforeTest
 * finds setInstallContentProviders on the sandbox's test environment by reflection, calls it with
 * true, and only then runs super.beforeTest, which sets up the application for the test.
 */
package io.ubt.alaeat.customer;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

/** Creates the manifest's content providers (Firebase, Facebook) before Application.onCreate, as Android does. */
public class ProviderTestRunner extends RobolectricTestRunner {
    public ProviderTestRunner(Class<?> c) throws InitializationError {
        super(c);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrapped) throws Throwable {
        Object env = ((AndroidSandbox) sandbox).getTestEnvironment();
        env.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(env, true);
        super.beforeTest(sandbox, method, bootstrapped);
    }
}
