/*
 * Maps one row of the friend table to an object for the xUtils database layer. mId is the primary
 * key, and callers must set it because it is not generated. A new instance stamps created_at and
 * updated_at with the current time in seconds from TrStatic. getList reads a raw Cursor into a
 * list of these objects column by column and then closes the cursor. The remaining methods are
 * plain accessors for the mapped columns.
 */
package com.example.threelibrary.database.chat;

import android.database.Cursor;

import com.example.threelibrary.util.TrStatic;
import com.jgl.baselibrary.model.BaseBean;

import java.util.ArrayList;
import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "friend")
public class DbFriend extends BaseBean {
    /**
     * An ordinary column: the table's key is mId, so this mapping neither generates id nor
     * requires it to be unique.
     */
    @Column(name = "id")
    public Integer id;
    /**
     * Primary key, supplied by the caller because autoGen is false; rows are identified by this
     * value.
     */
    @Column(autoGen = false, isId = true, name = "mId")
    public String mId;
    @Column(name = "friendName")
    public String friendName;
    @Column(name = "nickname")
    public String nickname;
    @Column(name = "tel")
    public String tel;
    @Column(name = "status")
    public String status;
    /**
     * Stored as free text, unlike created_at and updated_at, which are integer seconds.
     */
    @Column(name = "timestamp")
    public String timestamp;
    @Column(name = "avatar")
    public String avatar;
    @Column(name = "letters")
    public String letters;
    @Column(name = "nameSpelling")
    public String nameSpelling;
    @Column(name = "displayNameSpelling")
    public String displayNameSpelling;
    /**
     * Seconds, not milliseconds, as set by the constructor.
     */
    @Column(name = "created_at")
    public Integer created_at;
    @Column(name = "updated_at")
    public Integer updated_at;
    @Column(name = "region")
    public String region;
    @Column(name = "uuid")
    public String uuid;
    @Column(name = "friendType")
    public String friendType;
    @Column(name = "friendGroups")
    public String friendGroups;
    @Column(name = "friendUuid")
    public String friendUuid;
    @Column(name = "yueliu1")
    public String yueliu1;
    @Column(name = "yueliu2")
    public String yueliu2;
    @Column(name = "yueliu3")
    public String yueliu3;
    @Column(name = "yueliu4")
    public String yueliu4;


    /**
     * The time is read twice, so the two stamps can differ by one second if the clock ticks
     * between the calls.
     */
    public DbFriend() {
        this.updated_at = TrStatic.getCurrentTimeSeconds();
        this.created_at = TrStatic.getCurrentTimeSeconds();
    }

    public String getAvatar() {
        return avatar;
    }

    public Integer getCreated_at() {
        return created_at;
    }

    public String getDisplayNameSpelling() {
        return displayNameSpelling;
    }

    public String getFriendGroups() {
        return friendGroups;
    }

    public String getFriendName() {
        return friendName;
    }

    public String getFriendType() {
        return friendType;
    }

    public String getFriendUuid() {
        return friendUuid;
    }

    public Integer getId() {
        return id;
    }

    public String getLetters() {
        return letters;
    }

    /**
     * Reads each remaining row from rs, starting at the cursor's current position, and closes the
     * cursor; a null cursor gives an empty list. The instance this is called on is not used.
     * Region is not read, so it stays null in every result. Each named column must be present,
     * because getColumnIndex returns -1 for a missing one.
     */
    public List<DbFriend> getList(Cursor rs) {
        List<DbFriend> arrayList = new ArrayList();
        if (rs != null) {
            while (rs.moveToNext()) {
                // The constructor's current-time stamps are overwritten below by the row's own
                // created_at and updated_at.
                DbFriend friend = new DbFriend();
                friend.setmId(rs.getString(rs.getColumnIndex("mId")));
                friend.setId(rs.getInt(rs.getColumnIndex("id")));
                friend.setNickname(rs.getString(rs.getColumnIndex("nickname")));
                friend.setAvatar(rs.getString(rs.getColumnIndex("avatar")));
                friend.setFriendName(rs.getString(rs.getColumnIndex("friendName")));
                friend.setStatus(rs.getString(rs.getColumnIndex("status")));
                friend.setTimestamp(rs.getString(rs.getColumnIndex("timestamp")));
                friend.setTel(rs.getString(rs.getColumnIndex("tel")));
                friend.setLetters(rs.getString(rs.getColumnIndex("letters")));
                friend.setNameSpelling(rs.getString(rs.getColumnIndex("nameSpelling")));
                friend.setDisplayNameSpelling(rs.getString(rs.getColumnIndex("displayNameSpelling")));
                friend.setUpdated_at(rs.getInt(rs.getColumnIndex("updated_at")));
                friend.setCreated_at(rs.getInt(rs.getColumnIndex("created_at")));
                friend.setUuid(rs.getString(rs.getColumnIndex("uuid")));
                friend.setFriendType(rs.getString(rs.getColumnIndex("friendType")));
                friend.setFriendGroups(rs.getString(rs.getColumnIndex("friendGroups")));
                friend.setFriendUuid(rs.getString(rs.getColumnIndex("friendUuid")));
                friend.setYueliu1(rs.getString(rs.getColumnIndex("yueliu1")));
                friend.setYueliu2(rs.getString(rs.getColumnIndex("yueliu2")));
                friend.setYueliu3(rs.getString(rs.getColumnIndex("yueliu3")));
                friend.setYueliu4(rs.getString(rs.getColumnIndex("yueliu4")));
                arrayList.add(friend);
            }
            // The cursor is closed here, so callers must not use rs after this method returns.
            rs.close();
        }
        return arrayList;
    }

    public String getNameSpelling() {
        return nameSpelling;
    }

    public String getNickname() {
        return nickname;
    }

    public String getRegion() {
        return region;
    }

    public String getStatus() {
        return status;
    }

    public String getTel() {
        return tel;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public Integer getUpdated_at() {
        return updated_at;
    }

    public String getUuid() {
        return uuid;
    }

    public String getYueliu1() {
        return yueliu1;
    }

    public String getYueliu2() {
        return yueliu2;
    }

    public String getYueliu3() {
        return yueliu3;
    }

    public String getYueliu4() {
        return yueliu4;
    }

    public String getmId() {
        return mId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCreated_at(Integer created_at) {
        this.created_at = created_at;
    }

    public void setDisplayNameSpelling(String displayNameSpelling) {
        this.displayNameSpelling = displayNameSpelling;
    }

    public void setFriendGroups(String friendGroups) {
        this.friendGroups = friendGroups;
    }

    public void setFriendName(String friendName) {
        this.friendName = friendName;
    }

    public void setFriendType(String friendType) {
        this.friendType = friendType;
    }

    public void setFriendUuid(String friendUuid) {
        this.friendUuid = friendUuid;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setLetters(String letters) {
        this.letters = letters;
    }

    public void setNameSpelling(String nameSpelling) {
        this.nameSpelling = nameSpelling;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setUpdated_at(Integer updated_at) {
        this.updated_at = updated_at;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setYueliu1(String yueliu1) {
        this.yueliu1 = yueliu1;
    }

    public void setYueliu2(String yueliu2) {
        this.yueliu2 = yueliu2;
    }

    public void setYueliu3(String yueliu3) {
        this.yueliu3 = yueliu3;
    }

    public void setYueliu4(String yueliu4) {
        this.yueliu4 = yueliu4;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }
}
