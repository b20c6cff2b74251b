/*
 * Read-only view of one request's target path, header values, credentials and cookie.
 */
package com.quarolor.cedavoca.security;

public interface RequestInfo {
    String getKey();
    String getUsername();
    String getPassword();
    String getAuth();
    String getSalt();
    String getAuthorization();
    String getUseAgent();
    String getReferer();
    String getCookie();
    String getPath();
}
