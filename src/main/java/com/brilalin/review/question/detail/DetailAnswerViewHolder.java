/*
 * Binds one answer to a radio button, checks it when its answerId matches the item's current
 * selection, and reports touches to the adapter's listener. A null answer hides the row.
 */
package com.brilalin.review.question.detail;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;

import com.brilalin.review.R;
import com.brilalin.review.d.Questionnaire;

public class DetailAnswerViewHolder extends RecyclerView.ViewHolder {

    private final RadioButton answerContent;

    public DetailAnswerViewHolder(@NonNull View itemView) {
        super(itemView);
        answerContent = itemView.findViewById(R.id.answerContent);
    }

    public void setData(Questionnaire.Answer selectAnswer, final Questionnaire.Answer answer, final DetailAnswerAdapter.OnAnswerSelectListener listener) {
        if (answer == null) {
            answerContent.setVisibility(View.GONE);
            return;
        }
        answerContent.setVisibility(View.VISIBLE);

        // Matches by answerId rather than by object, so a different Answer instance with an equal
        // id still checks the row. selectAnswer.answerId must be non-null whenever a selection
        // exists.
        boolean itemChecked = selectAnswer != null
                && selectAnswer.answerId.equals(answer.answerId);
        answerContent.setChecked(itemChecked);
        // Null or empty content shows as blank text.
        answerContent.setText(TextUtils.isEmpty(answer.content) ? "" : answer.content);

        // Reports the selection on the first touch down. Returning false in every case leaves the
        // touch to the RadioButton's own handling, so its normal press and click behaviour still
        // run. Each bind sets a new touch listener, replacing the one from the answer this holder
        // showed before.
        answerContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (listener != null) {
                        listener.onAnswerSelected(answer);
                    }
                    return false;
                }
                return false;
            }
        });
    }
}
