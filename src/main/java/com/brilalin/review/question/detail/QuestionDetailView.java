/*
 * Screen contract for showing a questionnaire list and starting a photo capture for one entry.
 */
package com.brilalin.review.question.detail;

import com.brilalin.review.appframe.base.BaseView;
import com.brilalin.review.d.Questionnaire;

import java.util.List;

public interface QuestionDetailView extends BaseView {

    void setDetailsData(List<Questionnaire> datas);

    void takePhoto(Questionnaire data);
}
