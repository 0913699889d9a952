/*
 * Plain holder for a device token record: mobile number, token, app open and closed values, API
 * version, user type and id. It has no Gson annotations, so a reflective serializer would use the
 * field names as written. The six-argument constructor leaves id null, and only setId assigns it.
 */
package com.syrolin.caselaw.acts;

import android.support.annotation.Keep;

@Keep
public class UserToken {

    String mobile;
    String token;
    String appOpen;
    String appClosed;
    String apiVersion;
    String id;
    String usertype;

    /**
     * The empty constructor lets reflection-based tools create the object and fill its fields
     * afterwards.
     */
    public UserToken() {

    }
    public UserToken(String mobile, String token, String appOpen, String appClosed, String apiVersion, String usertype) {
        this.mobile = mobile;
        this.token = token;
        this.appOpen = appOpen;
        this.appClosed = appClosed;
        this.apiVersion = apiVersion;
        this.usertype = usertype;
    }
    public String getApiVersion() {
        return apiVersion;
    }

    public String getAppClosed() {
        return appClosed;
    }

    public String getAppOpen() {
        return appOpen;
    }

    public String getId() {
        return id;
    }

    public String getMobile() {
        return mobile;
    }

    public String getToken() {
        return token;
    }

    public String getUsertype() {
        return usertype;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public void setAppClosed(String appClosed) {
        this.appClosed = appClosed;
    }

    public void setAppOpen(String appOpen) {
        this.appOpen = appOpen;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUsertype(String usertype) {
        this.usertype = usertype;
    }

}
