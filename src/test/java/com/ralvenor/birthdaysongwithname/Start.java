package com.ralvenor.birthdaysongwithname;

import android.app.Activity;
import android.app.Application;
import android.app.ListActivity;
import android.content.Intent;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The app's start, with Robolectric as its Android host: copies the song files named in -Dsongs
 * (comma-separated) into the app's folder, starts the manifest's launcher activity and prints
 * what it lists. Its name keeps it out of the test run; see README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// An unset property splits into one empty name, which the check below skips.
		for (String song : System.getProperty("songs", "").split(",")) {
			if (!song.isEmpty()) {
				// Files.copy throws if a file of that name is already in the folder.
				Files.copy(Paths.get(song), new File(app.getExternalFilesDir(null),
						new File(song).getName()).toPath());
			}
		}
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The manifest's launcher activity must be a ListActivity for this cast to work.
		ListAdapter list = ((ListActivity) Robolectric.buildActivity(Class.forName(
				launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get()).getListAdapter();
		for (int i = 0; i < list.getCount(); i++) {
			System.out.println(list.getItem(i));
		}
	}
}
