/*
 * Runs the app through StandIn.launch and prints the tab strip, then the view tree of the music
 * tab. Each visible view gets one indented line with its class, resource entry name, text and a
 * disabled marker. Hidden views and everything under them are left out.
 */
package com.obdebex.vmt;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdebex.vmt.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric as Android starts it (the Application and MainActivity made
 * from the manifest), against the stand-in server of stubs/, and prints what the first screen
 * holds. Run it with: mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	@Test
	public void run() throws Exception {
		MainActivity activity = StandIn.launch().get();
		System.out.println("Started " + activity.getApplication().getClass().getName() + " and " + activity.getLocalClassName());
		System.out.println("Tabs:");
		print(activity.findViewById(R.id.titles), "  ");
		System.out.println("Music tab, on screen:");
		print(StandIn.tab(activity, 0), "  ");
	}

	/**
	 * Depth-first walk that adds two spaces of indent per level; a view that is not VISIBLE ends
	 * the walk for its whole subtree.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Views without an id report View.NO_ID, which is -1, so only positive ids are looked up
		// as resource names.
		String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		// For example, a disabled search button prints as `  Button #searchButton "Search"
		// (disabled)`, with two spaces per level of nesting.
		System.out.println(indent + view.getClass().getSimpleName() + id + text + (view.isEnabled() ? "" : " (disabled)"));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
