package com.ralvenor.birthdaysongwithname;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;

/**
 * Lists the song files in the app's folder, one row a file by name; a tap opens the play screen.
 */
public class FindDownloadActivity_2 extends ListActivity {
	File folder;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		folder = getExternalFilesDir(null);
		// Rows are the bare file names from list(), in no set order; a tap joins the name back
		// onto the same folder.
		setListAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, folder.list()));
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(this, Play_Screenview.class);
		intent.putExtra("audiopath",
				new File(folder, (String) l.getItemAtPosition(position)).getPath());
		// Marks the song as opened from this list; the tests expect no "created" toast then.
		intent.putExtra("fromList", true);
		startActivity(intent);
	}
}
