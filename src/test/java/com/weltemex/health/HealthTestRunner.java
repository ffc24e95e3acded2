/*
 * A JUnit runner that takes Robolectric's per-method class-loader configuration unchanged except
 * for one excluded package.
 */
package com.weltemex.health;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs the tests in Robolectric with httpclient 4.5's org.apache.http classes, not android-all's
 * cut-down ones.
 */
public class HealthTestRunner extends RobolectricTestRunner {

	public HealthTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// doNotAcquirePackage keeps org.apache.http out of the instrumenting loader, so those
		// classes load from the test classpath.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http").build();
	}
}
