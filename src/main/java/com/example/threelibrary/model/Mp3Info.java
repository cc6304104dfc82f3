/*
 * Plain holder for one track's flags, each with its own getter and setter and no checks between
 * them. Every canX flag except canGeCi has a paired canXMsg string, and collected has no message
 * either. Ints that are never set stay 0, which is neither of the documented values 1 and 2, and
 * messages that are never set stay null.
 */
package com.example.threelibrary.model;

/**
 * Per-track permissions and state from mp3detail: collected (1 = in favourites) and, for comment,
 * lyrics, share, download and collect, 1 = show the action, 2 = blocked with the matching message.
 */
public class Mp3Info {
    private int collected;
    private int canCommit;
    /**
     * This lyrics flag has no message field, so this bean gives no text for a blocked lyrics
     * action.
     */
    private int canGeCi;
    private int canShare;
    private int canDown;
    private int canCollect;
    /**
     * Messages are kept apart from their flags: setting a flag to 2 does not fill its message, so
     * a blocked action can come with a null message.
     */
    private String canCommitMsg;
    private String canShareMsg;
    private String canDownMsg;
    private String canCollectMsg;

    public int getCollected() {
        return collected;
    }

    public void setCollected(int collected) {
        this.collected = collected;
    }

    public int getCanCommit() {
        return canCommit;
    }

    public void setCanCommit(int canCommit) {
        this.canCommit = canCommit;
    }

    public int getCanGeCi() {
        return canGeCi;
    }

    public void setCanGeCi(int canGeCi) {
        this.canGeCi = canGeCi;
    }

    public int getCanShare() {
        return canShare;
    }

    public void setCanShare(int canShare) {
        this.canShare = canShare;
    }

    public int getCanDown() {
        return canDown;
    }

    public void setCanDown(int canDown) {
        this.canDown = canDown;
    }

    public int getCanCollect() {
        return canCollect;
    }

    public void setCanCollect(int canCollect) {
        this.canCollect = canCollect;
    }

    public String getCanCommitMsg() {
        return canCommitMsg;
    }

    public void setCanCommitMsg(String canCommitMsg) {
        this.canCommitMsg = canCommitMsg;
    }

    public String getCanShareMsg() {
        return canShareMsg;
    }

    public void setCanShareMsg(String canShareMsg) {
        this.canShareMsg = canShareMsg;
    }

    public String getCanDownMsg() {
        return canDownMsg;
    }

    public void setCanDownMsg(String canDownMsg) {
        this.canDownMsg = canDownMsg;
    }

    public String getCanCollectMsg() {
        return canCollectMsg;
    }

    public void setCanCollectMsg(String canCollectMsg) {
        this.canCollectMsg = canCollectMsg;
    }
}
