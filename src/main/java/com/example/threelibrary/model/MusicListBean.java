package com.example.threelibrary.model;

/**
 * Background-music list of the post editor; ResultBean is one track of it.
 */
public class MusicListBean {

    /**
     * One background track: name and url, plus the list state (checked, prepared for playing).
     */
    public static class ResultBean {
        private String bgmName;
        private String bgmUrl;
        private boolean check;
        private boolean prepareOK;

        public String getBgmName() {
            return bgmName;
        }

        public String getBgmUrl() {
            return bgmUrl;
        }

        public boolean isCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }

        public boolean isPrepareOK() {
            return prepareOK;
        }

        public void setPrepareOK(boolean prepareOK) {
            this.prepareOK = prepareOK;
        }
    }
}
