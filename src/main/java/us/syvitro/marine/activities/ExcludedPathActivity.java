/*
 * Edits the excluded folders held by Settings. The field starts at the initial directory, the
 * button adds what the field holds, and tapping a listed folder removes it. After each change the
 * list is rebuilt from Settings, so it shows the stored state rather than a local copy.
 */
package us.syvitro.marine.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.ankit.musicplayer.xenon.R;

import java.util.List;

import us.syvitro.prefs.Settings;

/** The excluded folders: a folder typed in is excluded, a tap on a listed folder brings it back. */
public class ExcludedPathActivity extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private EditText pathText;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_list);
        setTitle(R.string.excluded_folders);
        pathText = (EditText) findViewById(R.id.input);
        pathText.setHint(R.string.folder_path);
        pathText.setText(Settings.getInitialDir(this));
        final Button button = (Button) findViewById(R.id.input_button);
        button.setText(R.string.add_folder);
        button.setOnClickListener(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        final ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        showFolders();
    }

    private void showFolders() {
        // Clears the list and refills it from Settings; a null list from Settings leaves it empty.
        adapter.clear();
        final List<String> folders = Settings.getExcludedList(this);
        if (folders != null) {
            adapter.addAll(folders);
        }
    }

    @Override
    public void onClick(View view) {
        final String path = pathText.getText().toString();
        // An empty entry would match every path and hide the whole library.
        if (path.length() > 0) {
            // The field is not cleared after adding, so the same text can be added again.
            Settings.addExcludedFolder(path, this);
            showFolders();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Entries are stored as "path%," and removed by "path%".
        Settings.removeExcludedFolder(adapter.getItem(position) + "%", this);
        showFolders();
    }
}
