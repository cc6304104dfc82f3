package pickerutil;

import com.example.threelibrary.filepicker.model.FileEntity;
import com.example.threelibrary.filepicker.model.FileType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import app.filepicker.ExtensionFileFilter;
import app.filepicker.FilePickerConfig;

/**
 * Reads folders for the file picker.
 */
public class FileScanner {

    /**
     * The entries of the folder at path that the filter accepts, hidden ones (name starting with
     * ".") left out: folders first, then files, each by name ignoring case. Files carry their size
     * in bytes and their type; entries already in the picker's selection are marked selected. A
     * path that is not a readable folder gives an empty list.
     */
    public static List<FileEntity> getFileList(String path, ExtensionFileFilter filter) {
        List<FileEntity> result = new ArrayList<>();
        File[] files = new File(path).listFiles(filter);
        if (files == null) {
            return result;
        }
        List<File> sorted = new ArrayList<>();
        for (File file : files) {
            if (!file.getName().startsWith(".")) {
                sorted.add(file);
            }
        }
        Collections.sort(sorted, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        List<FileEntity> selected = FilePickerConfig.getInstance().selectedFiles;
        for (File file : sorted) {
            FileEntity entity = new FileEntity(0, file.getName(), file.getAbsolutePath());
            if (!file.isDirectory()) {
                entity.setSize(String.valueOf(file.length()));
                entity.setFileType(getFileType(FilePickerConfig.getInstance().getFileTypes(), file.getName()));
            }
            entity.setSelected(selected.contains(entity));
            result.add(entity);
        }
        return result;
    }

    /**
     * The first type one of whose suffixes ends path (after a "."), ignoring case; null when none
     * does.
     */
    public static FileType getFileType(ArrayList<FileType> fileTypes, String path) {
        if (fileTypes == null || path == null) {
            return null;
        }
        String lower = path.toLowerCase(Locale.ROOT);
        for (FileType type : fileTypes) {
            if (type.getSuffixes() == null) {
                continue;
            }
            for (String suffix : type.getSuffixes()) {
                if (lower.endsWith("." + suffix.toLowerCase(Locale.ROOT))) {
                    return type;
                }
            }
        }
        return null;
    }
}
