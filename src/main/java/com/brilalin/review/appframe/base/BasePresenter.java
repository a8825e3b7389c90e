/*
 * Holds the view reference for the presenter; getView() returns null before attachView and after
 * detachView.
 */
package com.brilalin.review.appframe.base;

/**
 * MVP中Presenter的基类，由BaseActivity绑定和解绑View
 */
public class BasePresenter<V> {

    private V mView;

    public void attachView(V view) {
        mView = view;
    }

    public void detachView() {
        mView = null;
    }

    public V getView() {
        return mView;
    }
}
