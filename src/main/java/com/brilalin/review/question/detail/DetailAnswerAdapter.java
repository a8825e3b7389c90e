/*
 * Shows a single-choice answer list for one Questionnaire item, one row per entry in its answer
 * list, and keeps the chosen answer on the item itself in selectAnswer. Rows report a touch
 * through one shared listener, which writes the new selection and refreshes every row, so the old
 * choice unchecks and the new one checks. No rows appear until setAnswerDatas is called, since the
 * count is zero before then.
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

public class DetailAnswerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;

    private Questionnaire mItemModel;

    public DetailAnswerAdapter(Context context) {
        this.mContext = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_detail_answer_layout, parent, false);
        return new DetailAnswerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final DetailAnswerViewHolder answerViewHolder = (DetailAnswerViewHolder) holder;
        // Called only for positions below getItemCount, which is zero while mItemModel or its
        // answer list is null, so both are non-null here.
        final Questionnaire.Answer answer = mItemModel.answer.get(position);
        answerViewHolder.setData(mItemModel.selectAnswer, answer, mOnSelectAnswerListener);
    }

    @Override
    public int getItemCount() {
        if (mItemModel == null) {
            return 0;
        }

        // A null or empty answer list gives no rows.
        if (mItemModel.answer == null || mItemModel.answer.size() <= 0) {
            return 0;
        }
        return mItemModel.answer.size();
    }

    public void setAnswerDatas(Questionnaire itemModel) {
        mItemModel = itemModel;
        notifyDataSetChanged();
    }

    interface OnAnswerSelectListener{
        void onAnswerSelected(Questionnaire.Answer answer);
    }

    /**
     * One listener instance is shared by every row; a full refresh is needed because the row that
     * was checked before also changes.
     */
    private OnAnswerSelectListener mOnSelectAnswerListener = new OnAnswerSelectListener() {
        @Override
        public void onAnswerSelected(Questionnaire.Answer answer) {
            // Ignores a selection while no item is set.
            if (mItemModel != null) {
                mItemModel.selectAnswer = answer;
                notifyDataSetChanged();
            }
        }
    };
}
