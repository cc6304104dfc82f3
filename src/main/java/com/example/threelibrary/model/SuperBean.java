/*
 * A plain data holder: every accessor shown reads or writes its field directly, with no checks,
 * defaults or derived values. String and list fields stay null until they are set, and numeric
 * fields stay 0. ImgListBean rows hang off imgList in the same way. A bean filled for one purpose
 * only makes sense for the fields that purpose sets, so a reader must not expect fields from
 * another endpoint to be filled in.
 */
package com.example.threelibrary.model;

import java.util.List;

/**
 * General-purpose content item (article, village, folder, book, app card, user card…) parsed from
 * many endpoints; each screen reads only the fields its endpoint sends. Also used locally as a
 * small carrier (location fix, read-aloud position, folder rows, dialog requests from web pages).
 * Lists of it are cached and copied with fastjson, so every field has a getter and a setter.
 */
public class SuperBean {
    /**
     * mId, name, title, coverImg and checked are public and also have accessors below, so a direct
     * write and a setter call change the same field, and nothing else happens on either path.
     */
    public String mId;
    public String name;
    public String title;
    public String coverImg;
    /**
     * checked is an int rather than a boolean, so any value can be stored here; it starts at 0.
     */
    public int checked;
    /**
     * The six dialog_ fields are public and have no getter or setter, so code reads and writes
     * them directly; each starts null.
     */
    public String dialog_title;
    public String dialog_content;
    public String dialog_cancelBtnText;
    public String dialog_confirmBtnText;
    public String dialog_confirmMethod;
    public String dialog_confirmData;
    /**
     * id is a numeric field kept apart from the string mId; neither one is derived from or checked
     * against the other.
     */
    private int id;
    private String uuid;
    private String summary;
    private String avatar;
    /**
     * articleType, coverImgId and coverImgColor are plain ints with no range check, and each
     * starts at 0.
     */
    private int articleType;
    private int coverImgId;
    private int coverImgColor;
    private String address;
    private String chapterMId;
    private String chapterTitle;
    private String bookMId;
    private String detailType;
    private int fun;
    private String contactName;
    private String cityName;
    /**
     * imgList starts null; the setter stores the list object it is given and the getter hands back
     * that same object, so adding or removing rows through either one changes this bean.
     */
    private List<ImgListBean> imgList;
    private String mysql;
    private String package_name;
    private String downUrl;
    private int down_type;
    private String appId;
    private int total;
    /**
     * lat, lng and adcode are kept as text, so nothing here parses them or checks their range; a
     * caller that needs numbers must convert them and handle bad text itself.
     */
    private String lat;
    private String lng;
    private String adcode;
    private String auth;
    private String create_title;
    private String des;
    private String fromWhere;
    /**
     * index is a plain int with no bounds check against any list; it starts at 0, which is also a
     * valid first position, so an unset index cannot be told apart from position 0.
     */
    private int index;

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public int getChecked() {
        return checked;
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }

    /**
     * Returns 0 when id was never set, because int fields default to 0.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getArticleType() {
        return articleType;
    }

    public void setArticleType(int articleType) {
        this.articleType = articleType;
    }

    public int getCoverImgId() {
        return coverImgId;
    }

    public void setCoverImgId(int coverImgId) {
        this.coverImgId = coverImgId;
    }

    public int getCoverImgColor() {
        return coverImgColor;
    }

    public void setCoverImgColor(int coverImgColor) {
        this.coverImgColor = coverImgColor;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getChapterMId() {
        return chapterMId;
    }

    public void setChapterMId(String chapterMId) {
        this.chapterMId = chapterMId;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public void setChapterTitle(String chapterTitle) {
        this.chapterTitle = chapterTitle;
    }

    public String getBookMId() {
        return bookMId;
    }

    public void setBookMId(String bookMId) {
        this.bookMId = bookMId;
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

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public List<ImgListBean> getImgList() {
        return imgList;
    }

    /**
     * Passing null clears the list; no copy is made of a non-null argument.
     */
    public void setImgList(List<ImgListBean> imgList) {
        this.imgList = imgList;
    }

    public String getMysql() {
        return mysql;
    }

    public void setMysql(String mysql) {
        this.mysql = mysql;
    }

    /**
     * The accessors keep the field's own spelling (getPackage_name, getDown_type, getCreate_title,
     * getmId), so renaming a field means renaming its getter and setter to match.
     */
    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public int getDown_type() {
        return down_type;
    }

    public void setDown_type(int down_type) {
        this.down_type = down_type;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * total is returned as stored; nothing here computes it from imgList or any other field.
     */
    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getAdcode() {
        return adcode;
    }

    public void setAdcode(String adcode) {
        this.adcode = adcode;
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getCreate_title() {
        return create_title;
    }

    public void setCreate_title(String create_title) {
        this.create_title = create_title;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getFromWhere() {
        return fromWhere;
    }

    public void setFromWhere(String fromWhere) {
        this.fromWhere = fromWhere;
    }

    /**
     * The value is returned unchanged, so a caller using it as a list position must check it
     * against that list's size.
     */
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * One screenshot of a recommended app: image url and its caption.
     */
    public static class ImgListBean {
        /**
         * Both fields start null; ImgListBean is a static nested class, so its instances do not
         * depend on any SuperBean.
         */
        private String url;
        private String text;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
