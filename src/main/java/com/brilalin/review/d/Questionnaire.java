/*
 * Models a questionnaire with its title, creation time, state code and selectable answers, and
 * travels between components as a Parcelable whose nested Answer type is parcelled through its own
 * CREATOR. State is stored as the raw server code and only "1" counts as enabled; getState and
 * isEnable apply that same rule. The selected answer and image list are not parcelled, so after a
 * round trip selectAnswer is null and imgs is a fresh empty list from its initialiser.
 */
package com.brilalin.review.d;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.brilalin.review.appframe.corehttp.bean.KeepAttr;

import java.util.ArrayList;
import java.util.List;

/**
 * 问卷相关数据模型
 */

public class Questionnaire implements Parcelable, KeepAttr {
    /**
     * 问卷ID
     */
    public String id;
    /**
     * 问卷标题
     */
    public String title;
    /**
     * 填写日期
     */
    public String createTime;

    /**
     * 状态
     */
    public String state;

    /**
     * 获取状态
     */
    public String getState() {
        // Only "1" maps to the enabled label 启用; null, empty, "0" and any other code all show 关闭.
        if(TextUtils.isEmpty(state)) return "关闭";
        if(state.equals("0")) return "关闭";
        if(state.equals("1")) return "启用";
        return "关闭";
    }

    /**
     * 是否启用
     */
    public boolean isEnable() {
      // Kept in step with getState: true exactly when the label would be 启用.
      if(TextUtils.isEmpty(state)) return false;
      if(state.equals("0")) return false;
      if(state.equals("1")) return true;
      return false;
    }

    /**
     * 多项选择问题的答案
     */
    public List<Answer> answer;

    /**
     * 选中的答案
     */
    public Answer selectAnswer;

    /**
     * 图片地址
     */
    public List<String> imgs = new ArrayList<>();

    /**
     * Reads fields in the same order writeToParcel writes them; a null answer list written by
     * writeTypedList reads back as null.
     */
    protected Questionnaire(Parcel in) {
        id = in.readString();
        title = in.readString();
        createTime = in.readString();
        state = in.readString();
        answer = in.createTypedArrayList(Answer.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(createTime);
        dest.writeString(state);
        dest.writeTypedList(answer);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Questionnaire> CREATOR = new Creator<Questionnaire>() {
        @Override
        public Questionnaire createFromParcel(Parcel in) {
            return new Questionnaire(in);
        }

        @Override
        public Questionnaire[] newArray(int size) {
            return new Questionnaire[size];
        }
    };

    /**
     * 答案
     */
    public static class Answer implements Parcelable, KeepAttr {
        /**
         * 答案ID
         */
        public String answerId;
        /**
         * 答案文字描述
         */
        public String content;

        /**
         * Reads answerId then content, matching the order writeToParcel uses.
         */
        protected Answer(Parcel in) {
            answerId = in.readString();
            content = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(answerId);
            dest.writeString(content);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Answer> CREATOR = new Creator<Answer>() {
            @Override
            public Answer createFromParcel(Parcel in) {
                return new Answer(in);
            }

            @Override
            public Answer[] newArray(int size) {
                return new Answer[size];
            }
        };
    }
}
