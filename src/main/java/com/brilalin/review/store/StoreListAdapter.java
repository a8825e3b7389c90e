/*
 * Shows nearby stores in a RecyclerView from a list owned by the adapter, which setStoreListData
 * replaces in full. Every row is a StoreListViewHolder wired to the same StoreListView, so row
 * clicks go back to that view.
 */
package com.brilalin.review.store;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brilalin.review.R;
import com.brilalin.review.d.NearbyStore;

import java.util.ArrayList;
import java.util.List;

public class StoreListAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The adapter's own list; setStoreListData copies into it rather than keeping the caller's
     * list.
     */
    private List<NearbyStore> mStores = new ArrayList<>();
    private StoreListView mIStoreListView;
    private Context mContext;
    private LayoutInflater inflater;

    public StoreListAdapter(StoreListView iStoreListView) {
        mIStoreListView = iStoreListView;
        // The context and inflater are taken once, when the adapter is constructed, so getCtx must
        // return a live context at that point.
        mContext = mIStoreListView.getCtx();
        inflater = LayoutInflater.from(mContext);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.item_store_list_layout, viewGroup, false);
        return new StoreListViewHolder(view, mIStoreListView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ((StoreListViewHolder) viewHolder).setData(mStores.get(position));
    }

    @Override
    public int getItemCount() {
        return mStores.size();
    }

    public void setStoreListData(List<NearbyStore> stores) {
        // stores must be non-null, because addAll throws NullPointerException on null; an empty
        // list clears the rows.
        mStores.clear();
        mStores.addAll(stores);
        // A full refresh is used because the whole list is replaced, not individual items.
        notifyDataSetChanged();
    }
}
