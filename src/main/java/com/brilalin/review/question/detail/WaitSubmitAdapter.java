/*
 * Backs the pending-record list and filters it by questionnaire name. Two lists are kept: mDatas
 * holds the rows on screen, and copyDatas holds the full set from the last setSubmitDatas call.
 * The filter computes matches on a worker thread from a snapshot taken under the adapter lock.
 * publishResults then rewrites mDatas under the same lock and refreshes the list. An empty query
 * brings back the full set.
 */
package com.brilalin.review.question.detail;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.brilalin.review.R;
import com.brilalin.review.d.InspectionRecord;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WaitSubmitAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Rows currently shown; the filter holds this same list object, and publishResults replaces
     * its contents.
     */
    private List<InspectionRecord> mDatas = new ArrayList<>();
    /**
     * Full set from the last load, used when the query is empty or when the shown list has been
     * narrowed.
     */
    private List<InspectionRecord> copyDatas = new ArrayList<>();
    private WaitSubmitFilter mWaitSubmitFilter;
    private WaitSubmitView mIWaitSubmitView;
    private Context mContext;

    public WaitSubmitAdapter(WaitSubmitView view) {
        this.mIWaitSubmitView = view;
        mContext = this.mIWaitSubmitView.getCtx();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_wait_submit_layout, parent, false);
        // Each row holder gets the view, so its submit button can report clicks directly.
        return new WaitSubmitViewHolder(itemView, mIWaitSubmitView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((WaitSubmitViewHolder)holder).setData(mDatas.get(position));
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Both lists get their own copy of the contents, so later filtering of mDatas leaves copyDatas
     * whole. The lock keeps a filter's copy from being taken while the lists change.
     */
    public synchronized void setSubmitDatas(List<InspectionRecord> datas) {
        this.mDatas.clear();
        this.mDatas.addAll(datas);

        this.copyDatas.clear();
        this.copyDatas.addAll(datas);

        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        if (mWaitSubmitFilter == null) {
            // Created lazily once and then reused; it holds a reference to the mDatas list itself,
            // not a copy of it.
            mWaitSubmitFilter = new WaitSubmitFilter(mDatas);
        }
        return mWaitSubmitFilter;
    }

    private class WaitSubmitFilter extends Filter {

        private List<InspectionRecord> datas = null;

        public WaitSubmitFilter(List<InspectionRecord> allDatas) {
            this.datas = allDatas;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();

            if (datas == null) {
                datas = new ArrayList<>();
            }

            // An empty or null query returns the full set unfiltered.
            if (constraint == null || constraint.length() == 0) {
                filterResults.values = copyDatas;
                filterResults.count = copyDatas.size();
                return filterResults;
            } else {
                // 当前数据少于完整数据时，在完整数据中匹配
                if (copyDatas.size() > datas.size()) {
                    // When the shown list is a narrowed result, searching switches to the full
                    // set. For example, if 10 loaded records are showing as 3 after an earlier
                    // query, the next query searches all 10.
                    datas = copyDatas;
                }

                String prefixString = constraint.toString(); // 搜索文本
                // Filtering runs on a worker thread, so it reads a copy taken under the lock.
                final List<InspectionRecord> records;
                synchronized (WaitSubmitAdapter.this) {
                    records = new ArrayList<>(datas);
                }
                final int count = records.size();

                List<InspectionRecord> items = new ArrayList<>();

                for (int i = 0; i < count; i++) {
                    InspectionRecord value = records.get(i);
                    String questionnaire_name = value.questionnaire_name;

                    // A record matches if the query appears anywhere in its name; for example,
                    // "ook" matches "Kitchen book".
                    if (questionnaire_name.contains(prefixString)) {
                        items.add(value);
                    } else {
                        final String[] words = questionnaire_name.split(" ");
                        for (String word : words) {
                            if (word.startsWith(prefixString)) {
                                // The break keeps a record from being added twice when several of
                                // its words match.
                                items.add(value); break;
                            }
                        }
                    }
                }
                filterResults.values = items;
                filterResults.count = items.size();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The swap happens under the adapter lock, so a snapshot taken in performFiltering at
            // the same moment never sees a half-filled list.
            synchronized (WaitSubmitAdapter.this) {
                mDatas.clear();

                if (results.values != null) {
                    mDatas.addAll((Collection<? extends InspectionRecord>) results.values);
                }
            }
            // Any non-empty result redraws the list. An empty result for a non-empty query redraws
            // an empty list, and an empty result for an empty query reloads the full set.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                if (constraint.length() != 0) {
                    notifyDataSetChanged();
                } else {
                    setSubmitDatas(copyDatas);
                }
            }
        }
    }

}
