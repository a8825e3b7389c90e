/*
 * Screen contract for the pending list: it takes a new record list and receives a record's submit
 * tap.
 */
package com.brilalin.review.question.detail;

import com.brilalin.review.appframe.base.BaseView;
import com.brilalin.review.d.InspectionRecord;

import java.util.List;

public interface WaitSubmitView extends BaseView {

    void onItemClick(InspectionRecord record);

    void setSubmitDatas(List<InspectionRecord> datas);

}
