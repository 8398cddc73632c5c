/*
 * Tests the bundle activator in a running platform. Restarting it must still create a contributed
 * external API object after an earlier contribution fails, and must print that failure to standard
 * error. A debug option set through the DebugOptions service must show up in Utils, and removing
 * it must clear it again.
 */
package com.st.stellar.component.model.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.stellar.component.API.Utils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.eclipse.osgi.service.debug.DebugOptions;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;

class ActivatorTest {

	/**
	 * Contributed by fragment.xml after a contribution whose class does not exist.
	 */
	public static class ExternalAPI {
		/**
		 * Counts instances made by the extension registry, so the test can see whether the
		 * contribution after the failing one ran.
		 */
		static int created;

		public ExternalAPI() {
			created++;
		}
	}

	@Test
	void startCreatesTheExternalAPIsPastAFailingOne() throws Exception {
		Activator activator = Activator.getDefault();
		BundleContext context = activator.getBundle().getBundleContext();
		// Stops the running activator so that start runs again. The counter is reset after stop,
		// so only objects created by this start are counted.
		activator.stop(context);
		ExternalAPI.created = 0;
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Standard error goes to an autoflushing buffer so the failure message can be read. The
		// finally block restores the real stream even if start throws.
		System.setErr(new PrintStream(printed, true));
		try {
			activator.start(context);
		} finally {
			System.setErr(err);
		}
		assertSame(activator, Activator.getDefault());
		// Exactly one instance shows that the failing contribution did not end the loop over later
		// contributions.
		assertEquals(1, ExternalAPI.created);
		assertTrue(printed.toString().contains("External API registering failed. Error is: "));
	}

	@Test
	void theDebugOptionReachesUtils() {
		BundleContext context = Activator.getDefault().getBundle().getBundleContext();
		DebugOptions options = context.getService(context.getServiceReference(DebugOptions.class));
		options.setDebugEnabled(true);
		options.setOption(Activator.PLUGIN_ID + "/debug", "true");
		// Asserted right after setOption, so the option change must reach Utils synchronously.
		assertTrue(Utils.isDebugOption());
		assertNotNull(Activator.trace);
		options.removeOption(Activator.PLUGIN_ID + "/debug");
		assertFalse(Utils.isDebugOption());
	}
}
