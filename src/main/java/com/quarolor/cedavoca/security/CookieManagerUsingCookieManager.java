/*
 * Lazily creates one CookieManager and installs it as the JVM-wide default CookieHandler, so
 * cookies set by later URLConnection requests collect in it; getCookie() reads back the PHPSESSID
 * value.
 */
package com.quarolor.cedavoca.security;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.util.List;

public class CookieManagerUsingCookieManager implements CookieManagerVariant {

    private static final String COOKIE_NAME = "PHPSESSID";

    private CookieManager mCookieManager = new CookieManager();

    private CookieManagerUsingCookieManager() {
        CookieHandler.setDefault(mCookieManager);
    }


    private List<HttpCookie> getCookies() {
        return mCookieManager.getCookieStore().getCookies();
    }

    private static class SingletonHelper {
        /**
         * The JVM initialises this holder class once, on the first getInstance() call, so the
         * constructor and its setDefault run exactly once.
         */
        private static final CookieManagerUsingCookieManager INSTANCE = new CookieManagerUsingCookieManager();
    }

    public static CookieManagerUsingCookieManager getInstance() {
        return SingletonHelper.INSTANCE;
    }

    /**
     * cookie
     * @return value of the PHPSESSID cookie(s), trimmed
     */
    @Override
    public String getCookie() {
        StringBuilder sb = new StringBuilder();
        // Values of every stored PHPSESSID cookie, from any URI, are joined and trimmed; with none
        // the result is an empty string.
        for (HttpCookie cookie : getCookies()) {
            if (cookie.getName().equals(COOKIE_NAME)) {
                sb.append(cookie.getValue());
            }
        }

        return sb.toString().trim();
    }
}
