package com.quarolor.cedavoca.views;

import android.view.View;

/**
 * All views should implement this view interface
 */
public interface BaseView<T> {

    void setPresenter(T presenter);

    /**
     * Implementations here return the single root view inflated in their constructor.
     */
    View getView();

}
