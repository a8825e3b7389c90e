/*
 * Loads the stores near a Baidu location and signs the user in at a chosen store. Both are POST
 * requests that carry login_user and token from SessionManager. The store list goes to the view
 * through setStoreListData, which receives null on network failure or an unexpected code. A
 * sign-in whose response names a store shows a toast and opens QuestionListActivity. inProgress
 * allows one sign-in request at a time and is cleared in each sign-in callback.
 */
package com.brilalin.review.store;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.brilalin.review.R;
import com.brilalin.review.appframe.base.BasePresenter;
import com.brilalin.review.appframe.corehttp.entrance.CoreHttpManager;
import com.brilalin.review.appframe.corehttp.util.CoreHttpBaseModle;
import com.brilalin.review.appframe.corehttp.util.CoreHttpSubscriber;
import com.brilalin.review.appframe.corehttp.util.CoreHttpThrowable;
import com.brilalin.review.appframe.utils.ToastUtil;
import com.brilalin.review.d.NearbyStore;
import com.brilalin.review.d.StoreBrief;
import com.brilalin.review.question.list.QuestionListActivity;
import com.brilalin.review.session.SessionManager;
import com.brilalin.review.signing.ApiSigner;
import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

public class StoreListPresenter<T> extends BasePresenter<StoreListView> {

    /**
     * Set before a sign-in request is sent and cleared in each of its callbacks; while it is set,
     * further signIn calls are dropped.
     */
    private boolean inProgress;

    public StoreListPresenter() {
        inProgress = false;
    }

    public void loadStores(@NonNull BDLocation location) {
        getView().showSmallLoading();
        HashMap<String, Object> paramMap = new HashMap<>();
        // Longitude and latitude go into the map as doubles under the keys "lng" and "lat".
        paramMap.put("lng", location.getLongitude());
        paramMap.put("lat", location.getLatitude());
        paramMap.put("login_user", SessionManager.getInstance().getLoginUser());
        paramMap.put("token", SessionManager.getInstance().getAccessToken());

        CoreHttpManager.INSTANCE.postByMap(getView().getLifecycleOwner(), ApiSigner.storeListUrl, paramMap)
                .subscribe(new CoreHttpSubscriber() {
                    @Override
                    public void onSuccess(@Nullable Object o, @Nullable CoreHttpBaseModle baseModle) {
                        handleSuccess((JsonElement) o, baseModle);
                    }

                    @Override
                    public void onUnExpectCode(@Nullable Object o, @Nullable CoreHttpBaseModle baseModle) {
                        handleUnexpectedCode((JsonElement) o, baseModle);
                    }

                    @Override
                    public void onFailed(@Nullable CoreHttpThrowable coreHttpThrowable) {
                        getView().hideSmallLoading();
                        // null tells the view there is no data, unlike an empty list.
                        getView().setStoreListData(null);
                        ToastUtil.Companion.getInstance().showToast(R.string.network_error_retry_hint);
                    }

                    @Override
                    public void onFinal() {
                        getView().hideSmallLoading();
                    }

                    public void handleSuccess(JsonElement dataEl, @Nullable CoreHttpBaseModle baseModle) {
                        getView().hideSmallLoading();
                        // TypeToken keeps the List<NearbyStore> element type for Gson; parsing
                        // with List.class would produce generic maps instead of NearbyStore
                        // objects.
                        List<NearbyStore> nearbyStores = new Gson().fromJson(dataEl, new TypeToken<List<NearbyStore>>() {}.getType());
                        getView().setStoreListData(nearbyStores);
                    }

                    public void handleUnexpectedCode(JsonElement dataEl, @Nullable CoreHttpBaseModle baseModle) {
                        getView().hideSmallLoading();
                        // An unexpected code also clears the list, but unlike a network failure it
                        // shows no toast.
                        getView().setStoreListData(null);
                    }
                });
    }

    public void signIn(NearbyStore store) {
        // Repeated taps while a sign-in is pending are ignored, not queued.
        if(inProgress) {
            return;
        }
        inProgress = true;
        getView().showSmallLoading();
        HashMap<String, Object> paramMap = new HashMap<>();
        paramMap.put("store", store.store_id);
        paramMap.put("login_user", SessionManager.getInstance().getLoginUser());
        paramMap.put("token", SessionManager.getInstance().getAccessToken());
        CoreHttpManager.INSTANCE.postByMap(getView().getLifecycleOwner(), ApiSigner.signInUrl, paramMap)
                .subscribe(new CoreHttpSubscriber<StoreBrief>() {
            @Override
            public void onSuccess(@Nullable StoreBrief o, @Nullable CoreHttpBaseModle baseModle) {
                handleSuccess(o, baseModle);
            }

            @Override
            public void onUnExpectCode(@Nullable StoreBrief o, @Nullable CoreHttpBaseModle baseModle) {
                handleUnexpectedCode(o, baseModle);
            }

            @Override
            public void onFailed(@Nullable CoreHttpThrowable coreHttpThrowable) {
                inProgress =false;
                getView().hideSmallLoading();
                ToastUtil.Companion.getInstance().showToast(R.string.network_error_retry_hint);
            }

            @Override
            public void onFinal() {
                inProgress =false;
                getView().hideSmallLoading();
            }

            public void handleSuccess(@Nullable StoreBrief storeBrief, @Nullable CoreHttpBaseModle baseModle) {
                inProgress =false;
                getView().hideSmallLoading();

                // A null response or an empty store id only hides the loading indicator; no toast
                // appears and no screen opens.
                if(storeBrief != null && !TextUtils.isEmpty(storeBrief.store)) {
                    String toastStr = "";
                    // When the response names the requested store, the local name is reused. For
                    // example, store "North" gives "North <store sign-in success>", and an empty
                    // name falls back to the generic message. A different store gets the generic
                    // message, and its name is cleared so the requested store's name is not shown
                    // for another store.
                    if (storeBrief.store.equals(store.store_id)) {
                        if (TextUtils.isEmpty(store.store_name)) {
                            toastStr = getView().getCtx().getResources().getString(R.string.toast_sign_in_success);
                        } else {
                            toastStr = store.store_name + " " + getView().getCtx().getResources().getString(R.string.toast_sign_in_store_success);
                        }
                        storeBrief.store_name = store.store_name;
                    } else {
                        toastStr = getView().getCtx().getResources().getString(R.string.toast_sign_in_success);
                        storeBrief.store_name = null;
                    }

                    ToastUtil.Companion.getInstance().showToast(toastStr);
                    // The store manager comes from the tapped store, not from the response.
                    openQuestionList(storeBrief, store.store_manager);
                }
            }

            public void handleUnexpectedCode(@Nullable StoreBrief storeBrief, @Nullable CoreHttpBaseModle baseModle) {
                inProgress =false;
                getView().hideSmallLoading();
            }
        });
    }


    private void openQuestionList(StoreBrief storeBrief, String storeMgr) {
        // The store id and name come from the response object, as adjusted above.
        QuestionListActivity.newInstance(getView().getCtx(), storeBrief.store, storeBrief.store_name, storeMgr);
    }
}
