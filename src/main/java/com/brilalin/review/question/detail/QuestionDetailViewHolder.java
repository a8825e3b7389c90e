/*
 * Binds one Questionnaire into a list row: a title numbered from its position, the creation time,
 * a state label whose background follows isEnable(), and two nested lists for answers and images.
 * The constructor wires both nested RecyclerViews once, with adapters built from the view's
 * context, so setData only has to hand the model to those adapters. The row keeps the last bound
 * model so that a tap on the add-image area can pass it back to QuestionDetailView.takePhoto.
 */
package com.brilalin.review.question.detail;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilalin.review.R;
import com.brilalin.review.d.Questionnaire;

public class QuestionDetailViewHolder  extends RecyclerView.ViewHolder implements View.OnClickListener{
    private final LinearLayout questionDetailContainer;
    private final RelativeLayout detail_item;
    private final TextView detail_title;
    private final TextView question_state;
    private final TextView detail_createTime;
    private final RecyclerView detail_answer;
    private final LinearLayout addImage;
    private DetailAnswerAdapter mAnswerAdapter;
    private QuestionDetailView mIQuestionDetailView;
    private final RecyclerView addImageRecycler;
    private DetailImageAdapter mImageAdapter;
    /**
     * Model from the latest setData call; it stays null until a non-null model is bound, and a
     * null bind leaves the previous value in place.
     */
    private Questionnaire model;

    public QuestionDetailViewHolder(@NonNull View itemView,QuestionDetailView view) {
        super(itemView);
        this.mIQuestionDetailView = view;
        questionDetailContainer = itemView.findViewById(R.id.questionDetailContainer);
        detail_item = itemView.findViewById(R.id.detail_item);
        detail_title = itemView.findViewById(R.id.detail_title);
        question_state = itemView.findViewById(R.id.question_state);
        detail_createTime = itemView.findViewById(R.id.detail_createTime);
        detail_answer = itemView.findViewById(R.id.detail_answer);
        addImage = itemView.findViewById(R.id.addImage);
        addImageRecycler = itemView.findViewById(R.id.addImageRecycler);

        // Answers are laid out four per row, while the image list below scrolls horizontally in a
        // single line.
        detail_answer.setLayoutManager(new GridLayoutManager(view.getCtx(),4));
        mAnswerAdapter = new DetailAnswerAdapter(view.getCtx());
        detail_answer.setAdapter(mAnswerAdapter);

        LinearLayoutManager layoutmanager = new LinearLayoutManager(view.getCtx());
        layoutmanager.setOrientation(LinearLayoutManager.HORIZONTAL);
        addImageRecycler.setLayoutManager(layoutmanager);
        mImageAdapter = new DetailImageAdapter(view.getCtx());
        addImageRecycler.setAdapter(mImageAdapter);

        // The holder itself handles clicks, and onClick tells the clicked views apart by identity.
        addImage.setOnClickListener(this);
    }

    public void setData(Questionnaire questionModel,int index) {
        if(questionModel == null){
            // A null model hides the whole row instead of showing empty fields.
            questionDetailContainer.setVisibility(View.GONE);
            return;
        }
        this.model = questionModel;
        questionDetailContainer.setVisibility(View.VISIBLE);
        // Numbering is 1-based: position 0 shows as "1. " followed by the title, or as just "1. "
        // when the title is empty.
        detail_title.setText((index+1) +". "+(TextUtils.isEmpty(questionModel.title)?"":questionModel.title));
        detail_createTime.setText("创建时间："+(TextUtils.isEmpty(questionModel.createTime)?"":questionModel.createTime));
        question_state.setText(questionModel.getState());
        //根据状态显示不同的状态颜色
        if (questionModel.isEnable()) {
            question_state.setBackgroundResource(R.drawable.bg_question_enable);
        } else {
            question_state.setBackgroundResource(R.drawable.bg_question_disable);
        }
        // Both nested adapters are given the whole model rather than a sub-list taken from it.
        mAnswerAdapter.setAnswerDatas(questionModel);
        mImageAdapter.setImageData(questionModel);
    }

    @Override
    public void onClick(View v) {
        if(v == addImage){
            // Passes the model from the latest non-null bind, or null if none has happened yet.
            mIQuestionDetailView.takePhoto(model);
        }
    }
}
