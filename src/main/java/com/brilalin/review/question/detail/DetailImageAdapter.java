/*
 * Shows the images of one Questionnaire item, one row per URL in its imgs list, each with a delete
 * control. A delete removes the URL from the item's own list, so the change shows in the same
 * Questionnaire object the caller passed to setImageData. Every row is then rebound, so each row's
 * stored position matches the shortened list.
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

public class DetailImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Questionnaire mItemModel;

    private Context mContext;

    public DetailImageAdapter(Context context) {
        this.mContext = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_question_detail_add_image, parent, false);
        return new DetailImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final DetailImageViewHolder imageViewHolder = (DetailImageViewHolder) holder;
        // Reached only when getItemCount is positive, so mItemModel and imgs are non-null here.
        String imageUrl = mItemModel.imgs.get(position);
        imageViewHolder.setData(imageUrl, position, mOnDeleteImageListener);
    }

    @Override
    public int getItemCount() {
        if (mItemModel == null) {
            return 0;
        }

        if (mItemModel.imgs == null || mItemModel.imgs.size() <= 0) {
            return 0;
        }
        return mItemModel.imgs.size();
    }

    public void setImageData(Questionnaire itemModel) {
        mItemModel = itemModel;
        notifyDataSetChanged();
    }

    interface OnImageDeleteListener{
        void onImageDelete(int position);
    }

    /**
     * Removes by index, then rebinds all rows. For example, imgs [a, b, c] with a delete at
     * position 1 leaves [a, c], and the refresh rebinds c at position 1 so its delete removes the
     * right entry.
     */
    private OnImageDeleteListener mOnDeleteImageListener = new OnImageDeleteListener() {
        @Override
        public void onImageDelete(int position) {
            mItemModel.imgs.remove(position);
            notifyDataSetChanged();
        }
    };
}
