package org.calvorio.yhjtp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TabHost;

import java.security.Permission;

import org.calvorio.android.utils.UIUtils;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

/** Starts MainActivity with the app server pointed at this machine, as every test and run does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@Before
	public void startApp() {
		// Set before the activity is built so that every URL it loads uses this address.
		UIUtils.SERVER_IP = "127.0.0.1";
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		idle();
	}

	@After
	public void clearMicrophone() {
		// Removes the source so that samples fed in one test never reach the next.
		ShadowAudioRecord.clearSource();
	}

	/** Feeds the microphone these samples, then nothing: a read past them waits a little and gives 0. */
	protected static void feedMicrophone(final short[] samples) {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			int fed;

			@Override
			public synchronized int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				int count = Math.min(size, samples.length - fed);
				// Once the samples run out, the short sleep keeps a reading loop that keeps
				// getting 0 from spinning hard.
				if (count == 0) {
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
				System.arraycopy(samples, fed, data, offset, count);
				fed += count;
				return count;
			}
		});
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The user leaves the app (home key) and comes back to it: the fragments stop and start, their views stay. */
	protected void toBackgroundAndBack() {
		controller.pause().stop().restart().resume();
		idle();
	}

	protected void showTab(int index) {
		((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(index);
		idle();
	}

	/** Runs the action and checks that it ends in System.exit(0), which is caught before the JVM ends. */
	protected static void assertExits(Runnable action) {
		class ExitCalled extends SecurityException {
			final int status;

			ExitCalled(int status) {
				this.status = status;
			}
		}
		// A security manager that allows everything except exit, which throws ExitCalled instead
		// of ending the JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				throw new ExitCalled(status);
			}
		});
		try {
			action.run();
			// Reached only if the action returns normally; the AssertionError is not an
			// ExitCalled, so it fails the test.
			Assert.fail("the app did not exit");
		} catch (ExitCalled e) {
			Assert.assertEquals(0, e.status);
		} finally {
			// Always removes the manager, so later tests can exit or set their own.
			System.setSecurityManager(null);
		}
	}
}
