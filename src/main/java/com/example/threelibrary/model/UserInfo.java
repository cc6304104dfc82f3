package com.example.threelibrary.model;

/**
 * User profile as the account endpoints send it: ids (uuid, WeChat openid, QQ unionID), nickname,
 * avatar, phone, sex, birthday, follow state, creation time, whether an app update is offered, and
 * superAdmin (1 for a super admin, read by TrStatic.isAdminUser).
 * Kept in preferences with fastjson, so every field has a getter and a setter.
 */
public class UserInfo {
    private String uuid;
    private String nickname;
    private String avatar;
    private String tel;
    private int sex;
    private String birthday;
    private String unionID;
    private String openid;
    private boolean canUpdate;
    private boolean hasGuanzhu;
    private String created_at;
    private long createTime;
    private int superAdmin;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getUnionID() {
        return unionID;
    }

    public void setUnionID(String unionID) {
        this.unionID = unionID;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public boolean isCanUpdate() {
        return canUpdate;
    }

    public void setCanUpdate(boolean canUpdate) {
        this.canUpdate = canUpdate;
    }

    public boolean isHasGuanzhu() {
        return hasGuanzhu;
    }

    public void setHasGuanzhu(boolean hasGuanzhu) {
        this.hasGuanzhu = hasGuanzhu;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getSuperAdmin() {
        return superAdmin;
    }

    public void setSuperAdmin(int superAdmin) {
        this.superAdmin = superAdmin;
    }
}
