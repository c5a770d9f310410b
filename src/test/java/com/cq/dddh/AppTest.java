package com.cq.dddh;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cq.dddh.server.Backend;

import org.junit.runner.RunWith;

import java.util.function.BooleanSupplier;

/** Base of the app's tests: the shared backend stand-in and waiting for asynchronous answers. */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

	protected static final Backend backend = Backend.shared();

	/** Runs the main looper until cond holds (network answers arrive on worker threads), or fails after 10 s. */
	protected static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
