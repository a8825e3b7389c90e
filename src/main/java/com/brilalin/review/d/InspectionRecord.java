/*
 * Holds one filled-in inspection questionnaire as a plain field bag that Gson serialises into the
 * pending-submission cache, with a nested type for each answered question. Equality and hashing
 * look only at questionnaire_id, so the cache's contains and remove treat any two records for the
 * same questionnaire as the same record.
 */
package com.brilalin.review.d;

import com.brilalin.review.appframe.corehttp.bean.KeepAttr;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 用户提交问卷模型
 */

public class InspectionRecord implements KeepAttr {
    /**
     * 巡检id
     */
    public String inspection_id;
    /**
     * 问卷id
     */
    public String questionnaire_id;
    /**
     * 问卷名称
     */
    public String questionnaire_name;
    /**
     * 店铺名称
     */
    public String store_name;

    /**
     * 店长
     */
    public String store_manager;
    /**
     * 登录用户
     */
    public String login_user;
    /**
     * 签名
     */
    public String sign_image;
    /**
     * 用户答题信息
     */
    public List<AnswerItem> answerData;
    /**
     * 提交时间
     */
    public long answerTime = 0;

    /**
     * 本地答题时间
     */
    public long localAnswerTime = 0;

    /**
     * Formats the local answer time as yyyy-MM-dd HH:mm:ss in the device's default time zone; the
     * 0 default means unset and yields null rather than the 1970 epoch.
     */
    public String getLocalAnswerTime() {
        if(localAnswerTime == 0) return null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(localAnswerTime);
    }
    /**
     * 提交用户token
     */
    public String token;

    /**
     * 用户回复的问题
     */
    public static class AnswerItem implements KeepAttr {
        /**
         * 问题ID
         */
        public String question_id;
        /**
         * 答案ID
         */
        public String answer_id;
        /**
         * 传文字答案是是答案的文本，传图片答案是用户上传后返回的服务器的图片URL
         */
        public String content;
        /**
         * 图片
         */
        public String image;
    }


    /**
     * Two records with different stores, users or answers but the same questionnaire_id compare
     * equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof InspectionRecord)) {
            return false;
        }
        InspectionRecord inspectionRecord = (InspectionRecord) obj;
        return (questionnaire_id.equals(inspectionRecord.questionnaire_id));
    }

    @Override
    public int hashCode() {
        return questionnaire_id.hashCode();
    }

}
