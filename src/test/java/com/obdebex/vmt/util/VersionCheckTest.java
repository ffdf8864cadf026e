/*
 * Checks Utils.checkNewVersion. checkAgainst writes a version JSON to a temp file, points
 * AppConfig's update URL at that file's URI, runs the check and waits for one background task to
 * end. A version code of 1 gives no dialog. A version code of 2 gives a dialog that shows the
 * content text, and its positive button opens the app's store page.
 */
package com.obdebex.vmt.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.obdebex.vmt.StandIn;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

	private static void checkAgainst(Activity activity, int versionCode) throws Exception {
		File versionContent = File.createTempFile("version", ".json");
		// The file holds version_code and content, the two fields that are read. The content text
		// is what the dialog shows as its message.
		Files.write(versionContent.toPath(), ("{\"version_code\": " + versionCode + ", \"content\": \"Faster downloads\"}").getBytes("UTF-8"));
		AppConfig.getInstance().setUpdateUrl(versionContent.toURI().toString());
		// The count is taken before the check, so waitForTasks waits for exactly one more task to
		// end after it.
		long ended = StandIn.endedTasks();
		Utils.checkNewVersion(activity);
		StandIn.waitForTasks(ended, 1);
	}

	@Test
	public void offersANewerVersionAndOpensTheStorePageButNotTheSameVersion() throws Exception {
		Activity activity = Robolectric.setupActivity(Activity.class);

		checkAgainst(activity, 1);
		// Version 1 is not newer than the app's own, so no dialog appears.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		checkAgainst(activity, 2);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Faster downloads", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// AlertDialog button clicks go through a posted message, so the looper must run before the
		// started activity can be read.
		StandIn.idle();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
	}
}
