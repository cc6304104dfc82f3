/*
 * Row type for one download record: Mp3DownloadDao.queryAll creates one per row of the mp3down
 * table and passes each column value to the matching setter before keeping the item.
 */
package app.download.store;

import com.jgl.baselibrary.model.BaseBean;

public class DownloadItem extends BaseBean {


    public void setId(int id) {
    }

    public void setName(String name) {
    }

    public void setUrl(String url) {
    }

    public void setPath(String path) {
    }

    public void setFromsource(String fromsource) {
    }

    public void setXiquId(String xiquId) {
    }

    public void setCoverLarge(String coverLarge) {
    }

    public void setCoverMiddle(String coverMiddle) {
    }

    public void setDuration(int duration) {
    }
}
