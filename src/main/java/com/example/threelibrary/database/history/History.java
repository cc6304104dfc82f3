/*
 * Maps one history row to the history table through xUtils annotations, with getters and setters
 * per column. getList handles queries run as raw SQL: it walks a Cursor and copies each column by
 * name into a new History. The method uses no state of the object it is called on, and it consumes
 * the cursor, closing it once every row has been read.
 */
package com.example.threelibrary.database.history;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Row of the xUtils "history" table: what was played, watched or read and when (updated_at, in
 * seconds). mId is the primary key and is not generated. hType tells the kind (1 video, 4 audio,
 * 1204 book page, …); historyTime is the resume position in ms; yuliu1–yuliu4 are spare columns the
 * callers use for detail type, fun, book id and the page's JSON.
 */
@Table(name = "history")
public class History {
    /**
     * Not generated, so the caller must set mId before saving; rows with equal mId address the
     * same row.
     */
    @Column(name = "mId", isId = true, autoGen = false)
    public String mId;
    @Column(name = "parentMId")
    public String parentMId;
    @Column(name = "uuid")
    public String uuid;
    @Column(name = "title")
    public String title;
    @Column(name = "summary")
    public String summary;
    @Column(name = "coverImg")
    public String coverImg;
    @Column(name = "url")
    public String url;
    @Column(name = "cateGory")
    public String cateGory;
    @Column(name = "duration")
    public String duration;
    @Column(name = "fromWhere")
    public String fromWhere;
    /**
     * The resume position is kept as text, so a caller parses it; for example, "90000" gives 90000
     * ms, a minute and a half in.
     */
    @Column(name = "historyTime")
    public String historyTime;
    /**
     * hType, status and vIndex read 0 when never set.
     */
    @Column(name = "hType")
    public int hType;
    @Column(name = "status")
    public int status;
    @Column(name = "vIndex")
    public int vIndex;
    @Column(name = "yuliu1")
    public String yuliu1;
    @Column(name = "yuliu2")
    public String yuliu2;
    @Column(name = "yuliu3")
    public String yuliu3;
    @Column(name = "yuliu4")
    public String yuliu4;
    @Column(name = "created_at")
    public int created_at;
    @Column(name = "updated_at")
    public int updated_at;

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

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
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

    public String getCateGory() {
        return cateGory;
    }

    public void setCateGory(String cateGory) {
        this.cateGory = cateGory;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getFromWhere() {
        return fromWhere;
    }

    public void setFromWhere(String fromWhere) {
        this.fromWhere = fromWhere;
    }

    public String getHistoryTime() {
        return historyTime;
    }

    public void setHistoryTime(String historyTime) {
        this.historyTime = historyTime;
    }

    public int gethType() {
        return hType;
    }

    public void sethType(int hType) {
        this.hType = hType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getvIndex() {
        return vIndex;
    }

    public void setvIndex(int vIndex) {
        this.vIndex = vIndex;
    }

    public String getYuliu1() {
        return yuliu1;
    }

    public void setYuliu1(String yuliu1) {
        this.yuliu1 = yuliu1;
    }

    public String getYuliu2() {
        return yuliu2;
    }

    public void setYuliu2(String yuliu2) {
        this.yuliu2 = yuliu2;
    }

    public String getYuliu3() {
        return yuliu3;
    }

    public void setYuliu3(String yuliu3) {
        this.yuliu3 = yuliu3;
    }

    public String getYuliu4() {
        return yuliu4;
    }

    public void setYuliu4(String yuliu4) {
        this.yuliu4 = yuliu4;
    }

    public int getCreated_at() {
        return created_at;
    }

    public void setCreated_at(int created_at) {
        this.created_at = created_at;
    }

    /**
     * The int field is boxed on return, so the result is never null despite the Integer type; the
     * setter takes a plain int.
     */
    public Integer getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(int updated_at) {
        this.updated_at = updated_at;
    }

    /**
     * Builds one History per row, starting from the cursor's current position, and closes the
     * cursor afterwards. A null cursor gives an empty list. Every column of the history table must
     * be in the cursor (the callers select *).
     */
    public List<History> getList(Cursor rs) {
        // Each call makes a new list, and a cursor that is empty or null gives it back empty
        // rather than null.
        List<History> list = new ArrayList<History>();
        if (rs != null) {
            // moveToNext starts from wherever the cursor stands: a fresh cursor sits before row 0,
            // so with three rows the loop runs three times before moveToNext returns false, while
            // a cursor already moved to row 1 yields only the third row.
            while (rs.moveToNext()) {
                History history = new History();
                // Each column is found by name with getColumnIndex, so the SELECT may list the
                // columns in any order.
                history.mId = rs.getString(rs.getColumnIndex("mId"));
                history.parentMId = rs.getString(rs.getColumnIndex("parentMId"));
                history.uuid = rs.getString(rs.getColumnIndex("uuid"));
                history.title = rs.getString(rs.getColumnIndex("title"));
                history.summary = rs.getString(rs.getColumnIndex("summary"));
                history.coverImg = rs.getString(rs.getColumnIndex("coverImg"));
                history.url = rs.getString(rs.getColumnIndex("url"));
                history.cateGory = rs.getString(rs.getColumnIndex("cateGory"));
                history.duration = rs.getString(rs.getColumnIndex("duration"));
                history.fromWhere = rs.getString(rs.getColumnIndex("fromWhere"));
                history.historyTime = rs.getString(rs.getColumnIndex("historyTime"));
                history.hType = rs.getInt(rs.getColumnIndex("hType"));
                history.status = rs.getInt(rs.getColumnIndex("status"));
                history.vIndex = rs.getInt(rs.getColumnIndex("vIndex"));
                history.yuliu1 = rs.getString(rs.getColumnIndex("yuliu1"));
                history.yuliu2 = rs.getString(rs.getColumnIndex("yuliu2"));
                history.yuliu3 = rs.getString(rs.getColumnIndex("yuliu3"));
                history.yuliu4 = rs.getString(rs.getColumnIndex("yuliu4"));
                history.created_at = rs.getInt(rs.getColumnIndex("created_at"));
                history.updated_at = rs.getInt(rs.getColumnIndex("updated_at"));
                list.add(history);
            }
            // Closing here makes getList the owner of the cursor, so the caller must not read it
            // afterwards; a null cursor is left alone.
            rs.close();
        }
        return list;
    }
}
