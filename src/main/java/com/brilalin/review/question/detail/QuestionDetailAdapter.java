/*
 * Feeds the loaded questions to a RecyclerView. Each row is inflated from one layout and bound by
 * QuestionDetailViewHolder, which is also given the screen's QuestionDetailView. The screen reads
 * the same list back through getDetailData when it submits.
 */
package com.brilalin.review.question.detail;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brilalin.review.R;
import com.brilalin.review.d.Questionnaire;

import java.util.ArrayList;
import java.util.List;

public class QuestionDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;

    private QuestionDetailView mIQuestionDetailView;

    /**
     * The list object is never replaced, only cleared and refilled, so a reference returned by
     * getDetailData stays current.
     */
    private List<Questionnaire> mDetails = new ArrayList<>();

    public QuestionDetailAdapter(QuestionDetailView iQuestionDetailView) {
        mIQuestionDetailView = iQuestionDetailView;
        mContext = mIQuestionDetailView.getCtx();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies its layout params without attaching
        // the row; RecyclerView attaches it itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_question_detail_layout, parent, false);
        return new QuestionDetailViewHolder(view, mIQuestionDetailView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        QuestionDetailViewHolder questionDetailViewHolder = (QuestionDetailViewHolder) holder;
        questionDetailViewHolder.setData(mDetails.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mDetails.size();
    }

    /**
     * Returns the live list, not a copy; changes made through it show in the rows after the next
     * notify.
     */
    public List<Questionnaire> getDetailData() {
        return mDetails;
    }

    /**
     * Copies the given items into the adapter's own list; data must not be null, since addAll on
     * null throws.
     */
    public void setDetailsData(List<Questionnaire> data) {
        mDetails.clear();
        mDetails.addAll(data);
        notifyDataSetChanged();
    }

}
