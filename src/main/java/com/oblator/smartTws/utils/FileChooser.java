/*
 * The constructor puts one ListView inside a Dialog, and refresh fills it with the names in a
 * folder, remembering that folder in currentPath. A click resolves the name against currentPath: a
 * folder calls refresh again, a file dismisses the dialog and reaches the listener. refresh must
 * run before any click, since clicks read currentPath.
 */
package com.oblator.smartTws.utils;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A dialog that browses the storage for a file: ".." goes up, a folder opens, a file is handed
 * to the FileSelectedListener and closes the dialog.
 */
public class FileChooser {
    /**
     * Shown as the first row whenever the folder has a parent; a click on it moves to that parent.
     */
    private static final String PARENT_DIR = "..";

    private final Activity activity;
    private final ListView list;
    private final Dialog dialog;
    private File currentPath;
    private FileSelectedListener fileListener;

    public interface FileSelectedListener {
        void fileSelected(File file);
    }

    public FileChooser(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(activity);
        list = new ListView(activity);
        list.setOnItemClickListener((parent, view, which, id) -> {
            String name = (String) list.getItemAtPosition(which);
            File chosen = PARENT_DIR.equals(name) ? currentPath.getParentFile() : new File(currentPath, name);
            if (chosen.isDirectory()) {
                refresh(chosen);
            } else {
                dialog.dismiss();
                // A null listener is allowed: the dialog still closes on a file.
                if (fileListener != null) {
                    fileListener.fileSelected(chosen);
                }
            }
        });
        dialog.setContentView(list);
    }

    public FileChooser setFileListener(FileSelectedListener fileListener) {
        this.fileListener = fileListener;
        return this;
    }

    /**
     * Lists a folder: folders first, then files, each by name.
     */
    public void refresh(File path) {
        currentPath = path;
        List<String> names = new ArrayList<>();
        // The filesystem root has no parent, so it gets no ".." row.
        if (path.getParentFile() != null) {
            names.add(PARENT_DIR);
        }
        File[] children = path.listFiles();
        // listFiles gives null for an unreadable folder, which is then listed with at most the
        // ".." row.
        if (children != null) {
            // Folders sort before files; within each group names compare without case, so "b"
            // comes after "A".
            Arrays.sort(children, (a, b) -> a.isDirectory() != b.isDirectory()
                    ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
            for (File child : children) {
                names.add(child.getName());
            }
        }
        dialog.setTitle(path.getPath());
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
    }
}
