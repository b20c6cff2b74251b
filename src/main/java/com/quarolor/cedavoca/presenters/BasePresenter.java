/*
 * Contract for presenters that can be started and expose a View.
 */
package com.quarolor.cedavoca.presenters;

import android.view.View;

public interface BasePresenter {
    void start();
    View getView();
}
