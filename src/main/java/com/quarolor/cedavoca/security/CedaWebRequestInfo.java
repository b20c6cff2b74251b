/*
 * Holds the values for one web request: the path, the header values (user agent, salt, auth,
 * referer, authorization), and a key, username, password and cookie. Instances are made only
 * through Builder, whose values the private constructor copies once. There are no setters, so a
 * built object never changes. CedaWebAuthenticatorImpl opens the path and sends the five header
 * values.
 */
package com.quarolor.cedavoca.security;

public class CedaWebRequestInfo implements RequestInfo {

    private String mAuth;
    private String mCookie;
    private String mKey;
    private String mReferer;
    private String mUsername;
    private String mUserAgent;
    private String mSalt;
    private String mAuthorization;

    private String mPassword;
    private String mPath;

    /**
     * Later builder calls don't affect this object, and any field never set stays null.
     */
    private CedaWebRequestInfo(Builder pBuilder) {
        mAuth = pBuilder.mAuth;
        mUsername = pBuilder.mUsername;
        mPassword = pBuilder.mPassword;
        mUserAgent = pBuilder.mUserAgent;
        mReferer = pBuilder.mReferer;
        mSalt = pBuilder.mSalt;
        mAuthorization = pBuilder.mAuthorization;
        mKey = pBuilder.mKey;
        mCookie = pBuilder.mCookie;
        mPath = pBuilder.mPath;
    }


    @Override
    public String getUseAgent() {
        return mUserAgent;
    }

    @Override
    public String getSalt() {
        return mSalt;
    }

    @Override
    public String getAuth() {
        return mAuth;
    }

    @Override
    public String getReferer() {
        return mReferer;
    }

    @Override
    public String getUsername() {
        return mUsername;
    }

    @Override
    public String getPassword() {
        return mPassword;
    }

    @Override
    public String getAuthorization() {
        return mAuthorization;
    }

    @Override
    public String getKey() {
        return mKey;
    }

    @Override
    public String getCookie() {
        return mCookie;
    }

    @Override
    public String getPath() {
        return mPath;
    }


    /**
     * Every setter returns the builder for chaining, and build() can be called repeatedly, each
     * call making a new object from the current values.
     */
    public static class Builder {

        private String mAuth;
        private String mUsername;
        private String mUserAgent;
        private String mReferer;
        private String mSalt;
        private String mAuthorization;
        private String mKey;
        /**
         * Public, so it can also be assigned directly instead of through setCookie.
         */
        public  String mCookie;
        private String mPassword;
        private String mPath;

        public Builder setUserAgent(String pAgent) {
            mUserAgent = pAgent;
            return this;
        }

        public Builder setSalt(String pSalt) {
            mSalt = pSalt;
            return this;
        }

        public Builder setAuth(String pAuth) {
            mAuth = pAuth;
            return this;
        }

        public Builder setReferer(String pReferer) {
            mReferer = pReferer;
            return this;
        }

        public Builder setUsername(String pUsername) {
            mUsername = pUsername;
            return this;
        }

        public Builder setPassword(String pPassword) {
            mPassword = pPassword;
            return this;
        }

        public Builder setAuthorization(String pAuthorization) {
            mAuthorization = pAuthorization;
            return this;
        }

        public Builder setKey(String pKey) {
            mKey = pKey;
            return this;
        }

        public Builder setCookie(String pCookie) {
            mCookie = pCookie;
            return this;
        }

        public Builder setPath(String pPath) {
            mPath = pPath;
            return this;
        }

        public CedaWebRequestInfo build() {
            return new CedaWebRequestInfo(this);
        }
    }
}
