/*
 * Binds one image URL into a row with an image view and a delete icon; an empty or null URL hides
 * the whole row container. A delete click passes the position from the last bind to the adapter's
 * listener.
 */
package com.brilalin.review.question.detail;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.brilalin.review.R;
import com.brilalin.review.appframe.widget.imageloader.ImageLoaderView;
import com.brilalin.review.widget.IconFont;

public class DetailImageViewHolder extends RecyclerView.ViewHolder {
    private final RelativeLayout image_container;
    private final ImageLoaderView questionDetailImage;
    private final IconFont deleteImage;

    public DetailImageViewHolder(@NonNull View itemView) {
        super(itemView);
        image_container = itemView.findViewById(R.id.image_container);
        questionDetailImage = itemView.findViewById(R.id.questionDetailImage);
        deleteImage = itemView.findViewById(R.id.deleteImage);
    }

    public void setData(String item, final int position, final DetailImageAdapter.OnImageDeleteListener listener) {
        // An empty row collapses through its container and returns before the image or the click
        // listener is set.
        if (TextUtils.isEmpty(item)) {
            image_container.setVisibility(View.GONE);
            return;
        }
        image_container.setVisibility(View.VISIBLE);

        // Loads the image from the URL through ImageLoaderView.
        questionDetailImage.setImageByUrl(item);
        // The position is captured at bind time, so it stays correct only because the adapter
        // rebinds every row after each delete.
        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onImageDelete(position);
                }
            }
        });
    }
}
