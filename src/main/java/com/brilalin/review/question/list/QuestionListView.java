/*
 * Contract linking the list screen to its presenter and row holders: the store id goes out, list
 * data comes in, and row clicks come back.
 */
package com.brilalin.review.question.list;

import com.brilalin.review.appframe.base.BaseView;
import com.brilalin.review.d.Shop;

import java.util.List;

/**
 * 问卷列表接口类
 */
public interface QuestionListView extends BaseView {

    String getStoreId();

    void setQuestionListData(List<Shop> datas);

    void onItemClick(Shop question);
}
