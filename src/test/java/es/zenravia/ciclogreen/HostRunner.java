/*
 * Runs tests under Robolectric, but before each test it uses reflection to tell the sandbox's test
 * environment to install the manifest's content providers.
 */
package es.zenravia.ciclogreen;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Robolectric as the app's host, doing one more part of Android's: the content providers of the manifest are
 * created before the application, as a device does (the SDK init providers of Facebook and Firebase).
 */
public class HostRunner extends RobolectricTestRunner {

    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        // The setter is looked up by name at run time, so the test fails with
        // NoSuchMethodException if it is absent.
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        // The flag has to be set before super.beforeTest, which sets up the application state that
        // the providers are installed into.
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
