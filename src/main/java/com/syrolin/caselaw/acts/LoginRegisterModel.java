/*
 * Gson data model for the JSON reply of the sign-up and login endpoints, where each field is
 * filled from the key named in its @SerializedName. Login reads only the status. The @Expose marks
 * take effect only with a Gson built to exclude unexposed fields; a plain new Gson(), as Login
 * uses, maps every field.
 */
package com.syrolin.caselaw.acts;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The reply of signup and login. Keys absent from the reply stay null.
 */
public class LoginRegisterModel {

    @SerializedName("success")
    @Expose
    private Boolean success;
    @SerializedName("token")
    @Expose
    private String token;
    @SerializedName("refreshToken")
    @Expose
    private String refreshToken;
    @SerializedName("expiryToken")
    @Expose
    private Integer expiryToken;
    /**
     * A nested JSON object, parsed by Gson into a User.
     */
    @SerializedName("user")
    @Expose
    private User user;
    /**
     * Login compares this, trimmed, with "user exists" and "user undefined".
     */
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("message")
    @Expose
    private String message;

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public Integer getExpiryToken() {
        return expiryToken;
    }

    public void setExpiryToken(Integer expiryToken) {
        this.expiryToken = expiryToken;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
