/*
 * Contract for the store list screen: a small loading indicator, the list data and row clicks, on
 * top of BaseView.
 */
package com.brilalin.review.store;

import com.brilalin.review.appframe.base.BaseView;
import com.brilalin.review.d.NearbyStore;

import java.util.List;

public interface StoreListView extends BaseView {

    void showSmallLoading();

    void hideSmallLoading();

    void setStoreListData(List<NearbyStore> stores);

    void onItemClick(NearbyStore model);
}
