package com.jalroza.fivestar;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;

/**
 * Lists the files in the app's external "recordings" folder; a tap plays one.
 */
public class RecordingsActivity extends ListActivity {
    private File[] recordings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File folder = getExternalFilesDir("recordings");
        recordings = (folder == null || folder.listFiles() == null) ? new File[0] : folder.listFiles();
        String[] names = new String[recordings.length];
        for (int i = 0; i < recordings.length; i++) {
            names[i] = recordings[i].getName();
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(this, VlcVideoActivity.class);
        intent.putExtra("MOVIE_URL", recordings[position].getAbsolutePath());
        intent.putExtra("IS_RECORDING", 1);
        startActivity(intent);
    }
}
