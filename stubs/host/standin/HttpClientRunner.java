// Test runner for the Android host (Robolectric). On a device of the app's era the whole of org.apache.http is one
// library; android-all holds only a few of its classes (SSLSocketFactory among them), older than the app's
// httpclient, and the sandbox would mix the two. This runner takes the package whole from the test classpath.
package standin;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class HttpClientRunner extends RobolectricTestRunner {

	public HttpClientRunner(Class<?> test) throws InitializationError {
		super(test);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.").build();
	}
}
