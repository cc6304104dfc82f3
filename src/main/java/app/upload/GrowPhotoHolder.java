package app.upload;

import com.example.threelibrary.model.GrowPhotoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of the upload being composed, shared by the compose screens (each rebuilds the
 * list from its own paths).
 */
public class GrowPhotoHolder {
    private static GrowPhotoHolder instance;
    private final List<GrowPhotoBean> photos = new ArrayList<>();

    public static synchronized GrowPhotoHolder getInstance() {
        if (instance == null) {
            instance = new GrowPhotoHolder();
        }
        return instance;
    }

    public List<GrowPhotoBean> getPhotos() {
        return photos;
    }
}
