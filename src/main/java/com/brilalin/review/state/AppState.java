/*
 * A lazily created single instance whose waiting-submission flag is recomputed on every call from
 * PendingRecordCache.hasRecords() and never cached.
 */
package com.brilalin.review.state;

import com.brilalin.review.e.PendingRecordCache;

/**
 * 应用状态
 */
public class AppState {

    private static AppState instance;

    public static AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }

    private AppState() {
    }

    /**
     * 有待提交的问卷时显示待提交入口
     */
    public boolean isWaitSubmitVisible() {
        return PendingRecordCache.getInstance().hasRecords();
    }
}
