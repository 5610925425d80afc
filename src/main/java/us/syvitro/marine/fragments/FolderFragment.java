/*
 * Browses the device's folders in a list whose rows run parallel to the folders list. show fills
 * both lists and stores the folder as the next start. A tap on a row navigates into that folder if
 * it has shown subfolders, and otherwise opens its tracks in BrowseTrackActivity. A tap on the
 * header opens the current folder's tracks.
 */
package us.syvitro.marine.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ankit.musicplayer.xenon.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import us.syvitro.marine.activities.BrowseTrackActivity;
import us.syvitro.prefs.Settings;

/**
 * A folder browser: the current folder above its parent and subfolders. A folder with subfolders
 * opens in the list; one without, or a tap on the current folder, opens its tracks.
 */
public class FolderFragment extends ListFragment {

    /**
     * Index i matches list row i; index 0 is the parent whenever the folder has one.
     */
    private final List<File> folders = new ArrayList<>();
    private File current;
    private TextView header;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.cloneInContext(RowAdapter.themed(getActivity())).inflate(R.layout.fragment_folder, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        header = (TextView) view.findViewById(R.id.folders_current_directory_text);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                open(current);
            }
        });
        setListAdapter(new RowAdapter(getActivity(), new ArrayList<RowAdapter.Row>()));
        // Starts from the folder stored by the last show call.
        show(new File(Settings.getInitialDir(getActivity())));
    }

    /** Lists the folders of dir; the browser starts there next time. */
    private void show(File dir) {
        current = dir;
        // Every navigation is stored, so reopening the page returns to this folder.
        Settings.setInitialDir(getActivity(), dir.getPath());
        header.setText(dir.getPath());
        folders.clear();
        RowAdapter adapter = (RowAdapter) getListAdapter();
        adapter.clear();
        // The root has no parent and gets no "up" row, so its first subfolder is row 0.
        if (dir.getParentFile() != null) {
            folders.add(dir.getParentFile());
            adapter.add(new RowAdapter.Row(0, getString(R.string.folder_up), null, R.drawable.library_row_icon));
        }
        List<File> subfolders = subfolders(dir);
        folders.addAll(subfolders);
        for (File folder : subfolders) {
            adapter.add(new RowAdapter.Row(0, folder.getName(), null, R.drawable.library_row_icon));
        }
    }

    /** The shown folders under dir, by name: not hidden and not excluded. */
    private List<File> subfolders(File dir) {
        List<File> found = new ArrayList<>();
        List<String> excluded = Settings.getExcludedList(getActivity());
        // listFiles gives null for an unreadable path, which leaves the list empty.
        File[] files = dir.listFiles();
        if (files != null) {
            // Files compare by path, so within one folder this sorts by name.
            Arrays.sort(files);
            for (File file : files) {
                // Exclusions match full paths exactly; a null list excludes nothing.
                if (file.isDirectory() && !file.isHidden() && (excluded == null || !excluded.contains(file.getPath()))) {
                    found.add(file);
                }
            }
        }
        return found;
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        File folder = folders.get(position);
        // Subfolders are listed again here, so the "up" row also navigates up when the parent has
        // subfolders.
        if (subfolders(folder).isEmpty()) {
            open(folder);
        } else {
            show(folder);
        }
    }

    private void open(File folder) {
        // Passes both the full path and the bare folder name to the track browser.
        startActivity(new Intent(getActivity(), BrowseTrackActivity.class)
                .putExtra("folder_path", folder.getPath()).putExtra("folder", folder.getName()));
    }
}
