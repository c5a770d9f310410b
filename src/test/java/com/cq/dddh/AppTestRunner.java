package com.cq.dddh;

import com.cq.dddh.server.Backend;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with the backend stand-in: the stand-in is started once per JVM before the app's
 * SystemConstant loads, and is shared with the sandbox (its package is not acquired), so tests and
 * the app reach the same server. Every test uses this runner, so there is one sandbox and the
 * native libraries load once.
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		Backend.shared();
		// DDDHApplication binds JNIServer from the manifest: bind the real service
		System.setProperty("robolectric.bindRealServices", "true");
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("com.cq.dddh.server").build();
	}
}
