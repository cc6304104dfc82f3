package com.example.threelibrary.util;

import com.example.threelibrary.AppApplication;
import com.example.threelibrary.database.history.History;
import com.jgl.baselibrary.model.RemenBean;

import org.xutils.ex.DbException;

/**
 * Keeps the watched videos (RemenBean) in the local history table as rows of hType 1, the rows
 * VideoHistoryActivity lists and turns back into RemenBeans. A hidden row stays with status 0; a
 * removed one is deleted.
 */
public class RemenUtils {

    public static void addRemen(RemenBean remen) {
        History history = new History();
        history.setmId(remen.getmId());
        history.setTitle(remen.getTitle());
        history.setParentMId(remen.getParentMId());
        history.setvIndex(remen.getvIndex());
        history.setCoverImg(remen.getCoverImg());
        history.setUuid(TrStatic.getUuid());
        history.sethType(1);
        history.setStatus(1);
        history.setUpdated_at(TrStatic.getCurrentTimeSeconds());
        try {
            AppApplication.historyDb.saveOrUpdate(history);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static void hideRemen(RemenBean remen) {
        try {
            History history = AppApplication.historyDb.findById(History.class, remen.getmId());
            if (history != null) {
                history.setStatus(0);
                AppApplication.historyDb.update(history, "status");
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static void removeRemen(RemenBean remen) {
        try {
            AppApplication.historyDb.deleteById(History.class, remen.getmId());
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
