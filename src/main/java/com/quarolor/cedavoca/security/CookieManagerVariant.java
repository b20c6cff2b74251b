/*
 * Abstraction over where the session cookie value is read from.
 */
package com.quarolor.cedavoca.security;

public interface CookieManagerVariant {

    String getCookie();
}
