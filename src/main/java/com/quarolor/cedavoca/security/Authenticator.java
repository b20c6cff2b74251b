/*
 * Contract for a one-shot check whose result is reported through a callback.
 */
package com.quarolor.cedavoca.security;

public interface Authenticator {

    void execute(AuthenticatorCallback pCallback);
    void close();

    public interface AuthenticatorCallback {
        void onFinish(RequestInfo pInfo, boolean succeed);
    }
}
