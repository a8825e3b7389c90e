/*
 * Binds one InspectionRecord into a pending-list row showing the store, the questionnaire name and
 * the local answer time, with a submit button that reports the record back to WaitSubmitView.
 */
package com.brilalin.review.question.detail;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilalin.review.R;
import com.brilalin.review.d.InspectionRecord;

public class WaitSubmitViewHolder extends RecyclerView.ViewHolder {

    private RelativeLayout item_container;
    private TextView store_name;
    private TextView question_name;
    private TextView answerTime;
    private Button submit;
    private WaitSubmitView mIWaitSubmitView;

    public WaitSubmitViewHolder(@NonNull View itemView, WaitSubmitView view) {
        super(itemView);
        this.mIWaitSubmitView = view;

        item_container = itemView.findViewById(R.id.item_container);
        store_name = itemView.findViewById(R.id.store_name);
        question_name = itemView.findViewById(R.id.question_name);
        answerTime = itemView.findViewById(R.id.answerTime);
        submit = itemView.findViewById(R.id.submit);
    }

    public void setData(InspectionRecord record) {
        if (record == null) {
            // A null record hides the row.
            item_container.setVisibility(View.GONE);
            return;
        }
        item_container.setVisibility(View.VISIBLE);

        // The store name collapses when empty so it takes no space in the row. Both branches set
        // visibility because holders are recycled between records.
        if (TextUtils.isEmpty(record.store_name)) {
            store_name.setVisibility(View.GONE);
        }
        else {
            store_name.setVisibility(View.VISIBLE);
            store_name.setText(record.store_name);
        }

        question_name.setText(TextUtils.isEmpty(record.questionnaire_name) ? "" :
                record.questionnaire_name);
        answerTime.setText(TextUtils.isEmpty(record.getLocalAnswerTime()) ? "" :
                record.getLocalAnswerTime());

        // The listener is replaced on every bind, so a recycled row submits the record it now
        // shows and not an earlier one.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIWaitSubmitView.onItemClick(record);
            }
        });
    }
}
