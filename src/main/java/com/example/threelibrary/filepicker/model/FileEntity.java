package com.example.threelibrary.filepicker.model;

import java.io.File;

/**
 * One file offered by the picker: media id, name and path, size in bytes (as text), MIME type,
 * kind, and whether it is selected. Two entities are equal when they have the same path, so the
 * shared selection list recognises a file however it was found.
 */
public class FileEntity {
    private final int id;
    private final String name;
    private final String path;
    private String size;
    private String mimeType;
    private FileType fileType;
    private boolean selected;

    public FileEntity(int id, String name, String path) {
        this.id = id;
        this.name = name;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public File getFile() {
        return new File(path);
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The picked file, as handed back when the picker returns: its path.
     */
    public String onPickResult() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FileEntity)) {
            return false;
        }
        FileEntity other = (FileEntity) o;
        return path == null ? other.path == null : path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
