/*
 * Accepts every directory, and accepts a file when its name ends with a given extension in
 * all-lowercase or all-uppercase form, so "a.PDF" passes for "pdf" but "a.Pdf" does not; a null or
 * empty array accepts every file.
 */
package app.filepicker;

import java.io.File;
import java.io.FileFilter;

public class ExtensionFileFilter implements FileFilter {
    private String[] extensions;

    public ExtensionFileFilter(String[] extensions) {
        this.extensions = extensions;
    }

    @Override
    public boolean accept(File file) {
        if (file.isDirectory()) {
            return true;
        }
        if (extensions != null && extensions.length > 0) {
            for (int i = 0; i < extensions.length; i++) {
                if (file.getName().endsWith(extensions[i].toLowerCase()) || file.getName().endsWith(extensions[i].toUpperCase())) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }
}
