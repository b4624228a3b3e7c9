/*
 * Changes only Robolectric's class-loader setup, so that HttpClient's https scheme keeps working
 * in every test run by this runner.
 */
package com.dravelio.meit;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, with the package org.apache.http taken from the app's HttpClient jar alone.
 * android-all holds a few old classes of that package (among them conn.ssl.SSLSocketFactory), which
 * would otherwise replace HttpClient's own and leave its https scheme unusable.
 */
public class MeitTestRunner extends RobolectricTestRunner {

	public MeitTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// This starts from the default configuration and changes only one thing: classes under
		// org.apache.http. are loaded by the normal class loader instead of Robolectric's.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.").build();
	}
}
