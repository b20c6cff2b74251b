/*
 * One-method contract for objects that need an explicit teardown call.
 */
package com.quarolor.cedavoca.presenters;

public interface Destroyable {
    void destroy();
}
