/*
 * Gson model of a user record, with keys bound by @SerializedName; for example "_id" maps to id.
 * expirydate and trialexpirydate are typed Object, so Gson stores whatever JSON form arrives:
 * null, a String for a JSON string, a Double for a number, or a map for an object. Callers must
 * check the runtime type before using them. @Keep stops code shrinking from removing or renaming
 * the fields.
 */
package com.syrolin.caselaw.acts;

import android.support.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class User {

    @SerializedName("_id")
    @Expose
    public String id;
    @SerializedName("username")
    @Expose
    public String username;
    @SerializedName("contactno")
    @Expose
    public String contactno;
    /**
     * Cast only after an instanceof check, since the stored type follows the JSON value.
     */
    @SerializedName("expirydate")
    @Expose
    public Object expirydate;
    @SerializedName("trialexpirydate")
    @Expose
    public Object trialexpirydate;
    @SerializedName("useridentity")
    @Expose
    public String useridentity;
    @SerializedName("usertype")
    @Expose
    public String usertype;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getContactno() {
        return contactno;
    }

    public Object getExpirydate() {
        return expirydate;
    }

    public Object getTrialexpirydate() {
        return trialexpirydate;
    }

    public String getUseridentity() {
        return useridentity;
    }

    public String getUsertype() {
        return usertype;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setContactno(String contactno) {
        this.contactno = contactno;
    }

    public void setExpirydate(Object expirydate) {
        this.expirydate = expirydate;
    }

    public void setTrialexpirydate(Object trialexpirydate) {
        this.trialexpirydate = trialexpirydate;
    }

    public void setUseridentity(String useridentity) {
        this.useridentity = useridentity;
    }

    public void setUsertype(String usertype) {
        this.usertype = usertype;
    }

}
