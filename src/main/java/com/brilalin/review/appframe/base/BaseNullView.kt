/*
 * Empty marker interface used as the view bound of BaseNullPresenter.
 */
package com.brilalin.review.appframe.base

interface BaseNullView
