/*
 * clean() works depth-first: it empties each sub-folder before calling delete on it, because
 * File.delete does not remove a folder that still has contents.
 */
package com.calmeza.whatsad;

import java.io.File;

/**
 * Deletes every file inside a folder, sub-folders included; the folder itself stays.
 */
public class DirectoryCleaner {

    private final File directory;

    public DirectoryCleaner(File directory) {
        this.directory = directory;
    }

    public void clean() {
        File[] files = directory.listFiles();
        // listFiles returns null when the path is not a folder or cannot be read, and clean then
        // does nothing.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                new DirectoryCleaner(file).clean();
            }
            file.delete();
        }
    }
}
