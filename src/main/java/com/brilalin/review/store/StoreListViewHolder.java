/*
 * Binds one NearbyStore to a row that shows its name and distance. Clicks on the row's store_item
 * view are reported to the StoreListView together with the bound store.
 */
package com.brilalin.review.store;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilalin.review.R;
import com.brilalin.review.d.NearbyStore;

public class StoreListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final LinearLayout store_container;

    private final LinearLayout store_item;
    private final TextView store_name;
    private final TextView store_distance;

    /**
     * The store from the last non-null bind; it is read when the row is clicked.
     */
    private NearbyStore model;
    private StoreListView mIStoreListView;

    public StoreListViewHolder(@NonNull View itemView, StoreListView iStoreListView) {
        super(itemView);
        mIStoreListView = iStoreListView;

        store_container = itemView.findViewById(R.id.store_container);

        store_item = itemView.findViewById(R.id.store_item);
        store_name = itemView.findViewById(R.id.store_name);
        store_distance = itemView.findViewById(R.id.store_distance);

    }

    public void setData(NearbyStore model) {
        if(model == null) {
            // A null entry hides the whole row container instead of showing empty fields.
            store_container.setVisibility(View.GONE);
            return;
        }
        this.model = model;
        // Visibility is restored on every bind because a recycled holder may have been hidden by
        // an earlier null entry.
        store_container.setVisibility(View.VISIBLE);

        // A null or empty name is shown as an empty string.
        String name = TextUtils.isEmpty(model.store_name) ? "" : model.store_name;
        store_name.setText(name);
        store_distance.setText(model.getDistance());

        // The holder itself is the listener, so setting it again on every bind just replaces it
        // with the same object.
        store_item.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Only clicks on store_item are forwarded, and they carry the last bound model.
        if(v == store_item) {
            mIStoreListView.onItemClick(model);
        }
    }
}
