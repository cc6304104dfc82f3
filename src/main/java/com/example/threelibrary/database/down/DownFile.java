/*
 * Maps one download record to the downfile table through xUtils annotations, with bean getters and
 * setters for each column and for the two fields held only in memory. getDownFileByTaskId reads a
 * stored record back by its Aria task id through the shared AppApplication.downDb manager. It
 * reads no field of the object it runs on, so any instance, even a new empty one, can do the
 * lookup.
 */
package com.example.threelibrary.database.down;

import com.arialyy.aria.core.download.DownloadEntity;
import com.example.threelibrary.AppApplication;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.ex.DbException;

/**
 * Row of the xUtils "downfile" table: one download (audio, video or m3u8) with its source url, local
 * path, size and percent as text, the Aria task id, file type (1 audio; 3 and 4 m3u8, 4 merged by
 * the app), category, source and, for m3u8, the segment url rewrite (m3u8Type 3001 replaces m3u8Tihuan
 * by m3u8Http), the logo list to burn in and the ad clip url. mId is the primary key and is not
 * generated. downloadEntity is the live Aria state and selected the list state; neither is stored.
 */
@Table(name = "downfile")
public class DownFile implements Serializable {
    /**
     * The key is not generated, so the caller must fill mId before the record is saved, and
     * records with equal mId address the same row.
     */
    @Column(name = "mId", isId = true, autoGen = false)
    public String mId;
    @Column(name = "parentMId")
    public String parentMId;
    @Column(name = "uuid")
    public String uuid;
    @Column(name = "title")
    public String title;
    @Column(name = "coverImg")
    public String coverImg;
    @Column(name = "url")
    public String url;
    @Column(name = "path")
    public String path;
    /**
     * Size and percent are kept as text, so they must be parsed before being compared or sorted as
     * numbers; as text, "9" sorts after "10".
     */
    @Column(name = "fileSize")
    public String fileSize;
    @Column(name = "percent")
    public String percent;
    /**
     * This is the lookup key of getDownFileByTaskId; like the other int columns, it reads 0 until
     * set.
     */
    @Column(name = "taskId")
    public long taskId;
    /**
     * A record whose type was never set reads 0, which is none of the codes listed above.
     */
    @Column(name = "fileType")
    public int fileType;
    @Column(name = "cateGory")
    public String cateGory;
    @Column(name = "fromWhere")
    public String fromWhere;
    @Column(name = "detailType")
    public String detailType;
    @Column(name = "fun")
    public int fun;
    @Column(name = "vIndex")
    public int vIndex;
    @Column(name = "logoListStr")
    public String logoListStr;
    @Column(name = "m3u8Type")
    public int m3u8Type;
    @Column(name = "m3u8Tihuan")
    public String m3u8Tihuan;
    @Column(name = "m3u8Http")
    public String m3u8Http;
    @Column(name = "videoAdUrl")
    public String videoAdUrl;
    @Column(name = "created_at")
    public int created_at;
    @Column(name = "updated_at")
    public int updated_at;
    /**
     * transient keeps the Aria state out of Java serialization, so a DownFile passed on as
     * Serializable arrives with this field null and must be refilled with setDownloadEntity.
     */
    private transient DownloadEntity downloadEntity;
    /**
     * Not transient, so the selection mark survives Java serialization even though it has no
     * column.
     */
    private boolean selected;

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getParentMId() {
        return parentMId;
    }

    public void setParentMId(String parentMId) {
        this.parentMId = parentMId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getCateGory() {
        return cateGory;
    }

    public void setCateGory(String cateGory) {
        this.cateGory = cateGory;
    }

    public String getFromWhere() {
        return fromWhere;
    }

    public void setFromWhere(String fromWhere) {
        this.fromWhere = fromWhere;
    }

    public String getDetailType() {
        return detailType;
    }

    public void setDetailType(String detailType) {
        this.detailType = detailType;
    }

    public int getFun() {
        return fun;
    }

    public void setFun(int fun) {
        this.fun = fun;
    }

    public int getvIndex() {
        return vIndex;
    }

    public void setvIndex(int vIndex) {
        this.vIndex = vIndex;
    }

    public String getLogoListStr() {
        return logoListStr;
    }

    public void setLogoListStr(String logoListStr) {
        this.logoListStr = logoListStr;
    }

    public int getM3u8Type() {
        return m3u8Type;
    }

    public void setM3u8Type(int m3u8Type) {
        this.m3u8Type = m3u8Type;
    }

    public String getM3u8Tihuan() {
        return m3u8Tihuan;
    }

    public void setM3u8Tihuan(String m3u8Tihuan) {
        this.m3u8Tihuan = m3u8Tihuan;
    }

    public String getM3u8Http() {
        return m3u8Http;
    }

    public void setM3u8Http(String m3u8Http) {
        this.m3u8Http = m3u8Http;
    }

    public String getVideoAdUrl() {
        return videoAdUrl;
    }

    public void setVideoAdUrl(String videoAdUrl) {
        this.videoAdUrl = videoAdUrl;
    }

    public int getCreated_at() {
        return created_at;
    }

    public void setCreated_at(int created_at) {
        this.created_at = created_at;
    }

    public int getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(int updated_at) {
        this.updated_at = updated_at;
    }

    public DownloadEntity getDownloadEntity() {
        return downloadEntity;
    }

    public void setDownloadEntity(DownloadEntity downloadEntity) {
        this.downloadEntity = downloadEntity;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The row of the download database whose Aria task id is taskId, or null when there is none
     * or the database cannot be read.
     */
    public DownFile getDownFileByTaskId(long taskId) {
        try {
            // findFirst gives null when no row matches; with no orderBy, SQLite decides which of
            // several rows sharing a task id comes back.
            return AppApplication.downDb.selector(DownFile.class).where("taskId", "=", taskId).findFirst();
        } catch (DbException e) {
            // The exception is printed and swallowed, so a caller gets the same null for a read
            // failure as for a missing row.
            e.printStackTrace();
            return null;
        }
    }
}
