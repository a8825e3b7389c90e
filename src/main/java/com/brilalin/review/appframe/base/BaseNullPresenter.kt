/*
 * Presenter with no added behavior, bound to views of type BaseNullView.
 */
package com.brilalin.review.appframe.base

class BaseNullPresenter<V : BaseNullView> : BasePresenter<V>()
