/*
 * Binds one Shop to a list row, showing its name, its state text, and a background chosen by
 * isEnable. setData stores the bound Shop in model, so a click on the item area forwards that Shop
 * to the view's onItemClick.
 */
package com.brilalin.review.question.list;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilalin.review.R;
import com.brilalin.review.d.Shop;

/**
 * 问卷的ViewHolder
 */

public class QuestionListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final LinearLayout question_container;
    private final LinearLayout question_item;
    private final TextView question_name;
    private final TextView question_state;
    private QuestionListView mIQuestionListView;
    /**
     * Overwritten on every bind of a non-null Shop, so a recycled holder always reports the Shop
     * it currently shows.
     */
    private Shop model;

    public QuestionListViewHolder(@NonNull View itemView,
                                  QuestionListView iQuestionListView) {
        super(itemView);
        mIQuestionListView = iQuestionListView;
        question_container = itemView.findViewById(R.id.question_container);
        question_item = itemView.findViewById(R.id.question_item);
        question_name = itemView.findViewById(R.id.question_name);
        question_state = itemView.findViewById(R.id.question_state);
    }

    public void setData(Shop question) {
        if (question == null) {
            // A null entry hides the whole row instead of showing blank text.
            question_container.setVisibility(View.GONE);
        } else {
            model = question;
            question_container.setVisibility(View.VISIBLE);
            // An empty name is shown as "", so the TextView never receives null.
            question_name.setText(TextUtils.isEmpty(question.name) ? "" : question.name);
            question_state.setText(question.getState());
            if (question.isEnable()) {
                question_state.setBackgroundResource(R.drawable.bg_question_enable);
            } else {
                question_state.setBackgroundResource(R.drawable.bg_question_disable);
            }
            // The click listener is set on each bind, and only for non-null entries.
            question_item.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Only clicks on the item area are forwarded; any other view using this listener is
        // ignored.
        if (v == question_item) {
            mIQuestionListView.onItemClick(model);
        }
    }
}
