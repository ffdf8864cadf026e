/*
 * Scaffolding shared by the tests. It runs the StandIn server on the port of the app's server_url
 * resource and empties the song table. It then builds MainActivity through Robolectric and drives
 * the main looper and the AsyncTask pool, so tests can wait for background work. sServer is
 * static, so one server is shared by every test in the JVM. Tests that stop it are expected to
 * call startServer again afterwards. launch is prepare followed by start. waitFor, waitForTasks
 * and idle are how tests let posted work run.
 */
package com.obdebex.vmt;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;

import com.obdebex.vmt.activity.MainActivity;
import com.obdebex.vmt.db.DataHandler;
import com.obdebex.vmt.util.Constant;

import java.io.File;
import java.net.BindException;
import java.net.URI;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/**
 * What the tests share: the stand-in server of stubs/, on the port of the app's server_url
 * setting, and the app started as Android starts it.
 */
public class StandIn {
	/**
	 * The stand-in's media files and feed.
	 */
	public static final File DATA = new File(System.getProperty("stubs.dir"), "data");

	/**
	 * Null while stopped; stopServer and startServer switch it, and every test class in the run
	 * sees the same value.
	 */
	private static StandInServer sServer;

	public static String serverUrl() {
		return RuntimeEnvironment.getApplication().getString(R.string.server_url);
	}

	/**
	 * Stops the server, as when it can't be reached; startServer starts it again.
	 */
	public static void stopServer() {
		if (sServer != null) {
			sServer.stop();
			sServer = null;
		}
	}

	/**
	 * Starts the server once and points the promotion part at it, as runs do before MainActivity.
	 */
	public static void startServer() throws Exception {
		if (sServer == null) {
			try {
				sServer = new StandInServer(DATA, URI.create(serverUrl()).getPort());
				sServer.start();
			} catch (BindException alreadyServing) {
			}
		}
		// Set on every call, even when the server was already running, so PROMOTE_URL always
		// follows server_url.
		Constant.PROMOTE_URL = serverUrl() + "promote/";
	}

	/**
	 * Starts the server and empties the song table, which DataHandler, a process-wide singleton,
	 * keeps open from an earlier test's application.
	 */
	public static void prepare() throws Exception {
		startServer();
		// Needed because the singleton outlives each test's application; without the reset, songs
		// from an earlier test would appear in the lists.
		DataHandler.getInstance(RuntimeEnvironment.getApplication()).resetDB();
	}

	public static ActivityController<MainActivity> launch() throws Exception {
		prepare();
		return start();
	}

	/**
	 * Starts MainActivity on the songs that the table holds.
	 */
	public static ActivityController<MainActivity> start() throws Exception {
		startServer();
		// AppCompat's TintResources loads framework drawables through the JVM's system class
		// loader, which under Robolectric is not the framework's; a ProgressBar made through the
		// application's own resources first leaves the spinner's constructor in DrawableInflater's
		// cache, where later inflations find it.
		new ProgressBar(RuntimeEnvironment.getApplication());
		// setup drives the activity through its creation and resume steps, so the tabs and their
		// views exist when this returns.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Runs what the activity posted to the main looper during startup, for example the first
		// list loads it triggers.
		idle();
		return controller;
	}

	/**
	 * The view of the tab at that position.
	 */
	public static View tab(MainActivity activity, int position) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// Reads the fragment straight from the adapter's list, so the view exists only once the
		// pager has created that fragment.
		return ((MainActivity.SectionsPagerAdapter) pager.getAdapter()).getFragments().get(position).getView();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * How many AsyncTasks have ended so far.
	 */
	public static long endedTasks() {
		// Counts every task the shared pool has finished, including tasks a test created itself,
		// so callers compare against a snapshot rather than an absolute number.
		return ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getCompletedTaskCount();
	}

	/**
	 * Waits until that many more AsyncTasks have ended, then runs what they posted to the UI thread.
	 */
	public static void waitForTasks(final long endedBefore, final int count) throws Exception {
		// The snapshot must be taken before the work is started. For example, endedBefore 5 and
		// count 2 wait until the pool reports 7 finished tasks.
		waitFor(() -> endedTasks() >= endedBefore + count);
	}

	/**
	 * Lets background work and the UI thread run until the condition holds.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls every 20 ms for up to 10 seconds. Idling before each check lets UI-thread
		// callbacks run so the condition can change. Idling again after success runs whatever was
		// posted as the condition became true.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			idle();
			if (condition.call()) {
				idle();
				return;
			}
		}
		// Ends the test with an AssertionError once the 10 seconds have passed without the
		// condition holding.
		fail("timed out");
	}
}
