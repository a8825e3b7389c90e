/*
 * Backs the questionnaire RecyclerView and provides a Filter for search. It keeps two lists:
 * mQuestions holds the rows currently shown, and copyQuestions holds the full list from the last
 * load. setQuestionDatas fills both lists, while the filter finds matches on a worker thread and
 * publishResults then replaces mQuestions on the UI thread. Each row is a QuestionListViewHolder
 * that reports clicks to the QuestionListView given to the constructor.
 */
package com.brilalin.review.question.list;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.brilalin.review.R;
import com.brilalin.review.d.Shop;

import java.util.ArrayList;
import java.util.List;

/**
 * 问卷列表Adapter
 */
public class QuestionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements Filterable {

    private Context mContext;
    /**
     * The rows currently displayed; the filter narrows this list by clearing and refilling it.
     */
    private List<Shop> mQuestions = new ArrayList<>();
    /**
     * The full last-loaded list, kept so that the search can widen again after it has narrowed
     * mQuestions.
     */
    private List<Shop> copyQuestions = new ArrayList<>();
    private QuestionListView mIQuestionListView;
    private QuestionListFilter mQuestionListFilter;

    public QuestionListAdapter(QuestionListView iQuestionListView) {
        mIQuestionListView = iQuestionListView;
        mContext = mIQuestionListView.getCtx();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_question_list_layout, parent, false);
        return new QuestionListViewHolder(view, mIQuestionListView);
    }

    /**
     * The cast in the next line holds because onCreateViewHolder builds a QuestionListViewHolder
     * for every viewType.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((QuestionListViewHolder) holder).setData(mQuestions.get(position));
    }

    @Override
    public int getItemCount() {
        return mQuestions.size();
    }

    /**
     * Both lists are replaced together so that clearing the search restores exactly the loaded
     * data. The lock keeps a filter's copy from being taken while the lists change.
     */
    public synchronized void setQuestionDatas(List<Shop> datas) {
        mQuestions.clear();
        mQuestions.addAll(datas);
        copyQuestions.clear();
        copyQuestions.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        // The filter is created once and then reused. It is given the live mQuestions list, not a
        // copy, so it sees later changes to the shown rows.
        if (mQuestionListFilter == null) {
            mQuestionListFilter = new QuestionListFilter(mQuestions);
        }
        return mQuestionListFilter;
    }

    private class QuestionListFilter extends Filter {

        private List<Shop> sourceQuestions = null;

        public QuestionListFilter(List<Shop> questions) {
            sourceQuestions = questions;
        }

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {//在子线程中执行
            FilterResults filterResults = new FilterResults();
            if (sourceQuestions == null) {
                sourceQuestions = new ArrayList<>();
            }
            // A null or empty keyword returns the whole copyQuestions list, which undoes any
            // earlier narrowing.
            if (charSequence == null || charSequence.length() == 0) {
                filterResults.values = copyQuestions;
                filterResults.count = copyQuestions.size();
            } else {
                // sourceQuestions is the live shown list, so an earlier search may have shrunk it.
                // When the full list is larger, matching switches to copyQuestions. For example,
                // with 10 loaded and 3 left by a previous search, 10 > 3, so the new keyword is
                // checked against all 10.
                if (copyQuestions.size() > sourceQuestions.size()) {
                    sourceQuestions = copyQuestions;
                }
                String filterString = charSequence.toString();
                // Filtering runs on a worker thread, so it reads a copy taken under the lock.
                List<Shop> questions;
                synchronized (QuestionListAdapter.this) {
                    questions = new ArrayList<>(sourceQuestions);
                }
                int count = questions.size();
                List<Shop> outputQuestions = new ArrayList<>();
                Shop question;
                for (int i = 0; i < count; i++) {
                    question = questions.get(i);
                    // A row matches when its name contains the keyword anywhere, or when one of
                    // its space-separated words starts with it. The comparison is case-sensitive.
                    if (question.name.contains(filterString)) {
                        outputQuestions.add(question);
                    } else {
                        String[] words = question.name.split(" ");
                        for (String word : words) {
                            if (word.startsWith(filterString)) {
                                outputQuestions.add(question);
                                break;
                            }
                        }
                    }
                }
                filterResults.values = outputQuestions;
                filterResults.count = outputQuestions.size();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // 在UI线程中执行
            synchronized (QuestionListAdapter.this) {
                // The shown list is cleared and refilled under the same adapter lock that
                // setQuestionDatas and the copy in performFiltering use.
                mQuestions.clear();
                if (filterResults.values != null) {
                    mQuestions.addAll((List<Shop>) filterResults.values);
                }
            }
            // Any non-empty result only needs a refresh. When nothing matched, an empty keyword
            // goes through setQuestionDatas with copyQuestions, and otherwise the now-empty list
            // is displayed.
            if (filterResults.count > 0) {
                notifyDataSetChanged();
            } else {
                if (charSequence.length() == 0) {
                    setQuestionDatas(copyQuestions);
                } else {
                    notifyDataSetChanged();
                }
            }
        }
    }

}
