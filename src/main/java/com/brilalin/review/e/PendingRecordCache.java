/*
 * Keeps inspection records that still need submitting as one JSON array under a single preference
 * key. Every operation reads the whole list back through loadRecords, changes it in memory and
 * writes the whole array again, so nothing is held in memory between calls.
 */
package com.brilalin.review.e;

import android.text.TextUtils;

import com.brilalin.review.R;
import com.brilalin.review.appframe.utils.PreferenceUtil;
import com.brilalin.review.appframe.utils.ToastUtil;
import com.brilalin.review.location.LocationHelper;
import com.brilalin.review.d.InspectionRecord;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 待提交记录缓存
 */

public class PendingRecordCache {

    /**
     * 单例
     */
    private volatile static PendingRecordCache instance;

    /**
     * 单例
     */
    public static PendingRecordCache getInstance() {
        if (instance == null) {
            synchronized (LocationHelper.class) {
                if (instance == null) {
                    instance = new PendingRecordCache();
                }
            }
        }
        return instance;
    }

    private PendingRecordCache() {
    }

    /**
     * 保存待提交问卷信息
     */
    public boolean saveRecord(InspectionRecord record) {
        // Appends without checking for a stored record with the same questionnaire_id, so
        // duplicates are kept; on success a toast is shown, and any failure returns false without
        // a toast.
        boolean ok = false;
        try {
            List<InspectionRecord> records = loadRecords();
            records.add(record);
            Gson gson = new Gson();
            String json = gson.toJson(records);
            PreferenceUtil.getInstance().putString(
                    "PRE_SUBMIT_QUESTION_DETAIL_MODEL", json);
            ToastUtil.Companion.getInstance().showToast(R.string.save_submit_req);
            ok = true;
        } catch (Exception e) {
            ok = false;
        }
        return ok;
    }

    /**
     * 从待提交信息中删除
     */
    public boolean removeRecord(InspectionRecord record) {
        boolean ok = false;
        try {
            List<InspectionRecord> records = loadRecords();
            // contains and remove use InspectionRecord.equals, so the first stored record with the
            // same questionnaire_id is removed even if it is a different object; nothing is
            // rewritten and false is returned when none matches.
            if (records.size() > 0 && records.contains(record)) {
                records.remove(record);
                Gson gson = new Gson();
                String json = gson.toJson(records);
                PreferenceUtil.getInstance().putString(
                        "PRE_SUBMIT_QUESTION_DETAIL_MODEL", json);
                ok = true;
            }
        } catch (Exception e) {
            ok = false;
        }
        return ok;
    }

    /**
     * 加载待提交的问卷
     */
    public List<InspectionRecord> loadRecords() {
        // Never returns null: a missing or empty value, a JSON null, or a parse error all yield an
        // empty mutable list, which saveRecord relies on when it appends.
        List<InspectionRecord> list = null;
        try {
            String recordsJson = PreferenceUtil.getInstance().getString(
                    "PRE_SUBMIT_QUESTION_DETAIL_MODEL");
            if (TextUtils.isEmpty(recordsJson)) {
                list = new ArrayList<>();
            }
            Gson gson = new Gson();
            if (!TextUtils.isEmpty(recordsJson)) {
                list = gson.fromJson(recordsJson,
                        new TypeToken<ArrayList<InspectionRecord>>() {
                        }.getType());
            }
            if (list == null) {
                list = new ArrayList<>();
            }
        } catch (Exception e) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * 是否有未提交的问卷信息
     */
    public boolean hasRecords() {
        return !loadRecords().isEmpty();
    }
}
