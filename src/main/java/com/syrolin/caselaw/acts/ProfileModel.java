/*
 * Holds one user profile as read from or written to JSON by Gson. Each field's @SerializedName
 * gives its JSON key, and @Expose marks it for inclusion when Gson is configured to require that
 * annotation. Most values, including age, amount and the dates, stay as strings exactly as
 * received; only bookmarks, the version and three flags have other types. Every field is an object
 * type, so a key missing from the JSON leaves its field null. The getters and setters read and
 * replace the fields directly, with no checks or conversion.
 */
package com.syrolin.caselaw.acts;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The implicit no-argument constructor lets Gson create the object and run the field initializers
 * before it fills in fields.
 */
public class ProfileModel {

    /**
     * Starts null rather than empty, so for JSON without a "bookmarks" key getBookmarks returns
     * null.
     */
    @SerializedName("bookmarks")
    @Expose
    private List<String> bookmarks = null;
    @SerializedName("usertype")
    @Expose
    private String usertype;
    @SerializedName("emailid")
    @Expose
    private String emailid;
    @SerializedName("username")
    @Expose
    private String username;
    /**
     * Kept as text; nothing here converts it to a number.
     */
    @SerializedName("age")
    @Expose
    private String age;
    @SerializedName("bcienrollmentno")
    @Expose
    private String bcienrollmentno;
    @SerializedName("practicearea")
    @Expose
    private String practicearea;
    @SerializedName("secondarypracticearea")
    @Expose
    private String secondarypracticearea;
    @SerializedName("tertiarypracticearea")
    @Expose
    private String tertiarypracticearea;
    @SerializedName("userprofilephotoname")
    @Expose
    private String userprofilephotoname;
    @SerializedName("useridentity")
    @Expose
    private String useridentity;
    @SerializedName("city")
    @Expose
    private String city;
    @SerializedName("gender")
    @Expose
    private String gender;
    /**
     * Both expiry values are stored as the raw strings received; no date parsing happens in this
     * class.
     */
    @SerializedName("expirydate")
    @Expose
    private String expirydate;
    @SerializedName("trialexpirydate")
    @Expose
    private String trialexpirydate;
    /**
     * The timestamps also stay as strings.
     */
    @SerializedName("createdAt")
    @Expose
    private String createdAt;
    @SerializedName("updatedAt")
    @Expose
    private String updatedAt;
    /**
     * The JSON key "__v" maps to a field named version, whose accessors are getV and setV.
     */
    @SerializedName("__v")
    @Expose
    private Integer version;
    /**
     * Boolean rather than boolean: when absent from the JSON it is null, and unboxing it in a
     * condition would throw NullPointerException.
     */
    @SerializedName("paidflag")
    @Expose
    private Boolean paidflag;
    /**
     * The JSON key "_id" is read into id.
     */
    @SerializedName("_id")
    @Expose
    private String id;
    @SerializedName("contactno")
    @Expose
    private String contactno;
    @SerializedName("userprofilephotopath")
    @Expose
    private String userprofilephotopath;
    @SerializedName("documentation")
    @Expose
    private Boolean documentation;
    @SerializedName("documentationtype")
    @Expose
    private String documentationtype;
    /**
     * A string, so a caller doing arithmetic must parse it first.
     */
    @SerializedName("amount")
    @Expose
    private String amount;
    @SerializedName("sharelocation")
    @Expose
    private Boolean sharelocation;
    @SerializedName("courtofpractice")
    @Expose
    private String courtofpractice;
    @SerializedName("taluka")
    @Expose
    private String taluka;
    @SerializedName("district")
    @Expose
    private String district;
    @SerializedName("state")
    @Expose
    private String state;

    /**
     * Returns the stored list itself, so changes made by the caller alter this object's bookmarks.
     */
    public List<String> getBookmarks() {
        return bookmarks;
    }

    /**
     * Stores the given reference without copying it.
     */
    public void setBookmarks(List<String> bookmarks) {
        this.bookmarks = bookmarks;
    }

    public String getUsertype() {
        return usertype;
    }

    public void setUsertype(String usertype) {
        this.usertype = usertype;
    }

    public String getEmailid() {
        return emailid;
    }

    public void setEmailid(String emailid) {
        this.emailid = emailid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getBcienrollmentno() {
        return bcienrollmentno;
    }

    public void setBcienrollmentno(String bcienrollmentno) {
        this.bcienrollmentno = bcienrollmentno;
    }

    public String getPracticearea() {
        return practicearea;
    }

    public void setPracticearea(String practicearea) {
        this.practicearea = practicearea;
    }

    public String getSecondarypracticearea() {
        return secondarypracticearea;
    }

    public void setSecondarypracticearea(String secondarypracticearea) {
        this.secondarypracticearea = secondarypracticearea;
    }

    public String getTertiarypracticearea() {
        return tertiarypracticearea;
    }

    public void setTertiarypracticearea(String tertiarypracticearea) {
        this.tertiarypracticearea = tertiarypracticearea;
    }

    public String getUserprofilephotoname() {
        return userprofilephotoname;
    }

    public void setUserprofilephotoname(String userprofilephotoname) {
        this.userprofilephotoname = userprofilephotoname;
    }

    public String getUseridentity() {
        return useridentity;
    }

    public void setUseridentity(String useridentity) {
        this.useridentity = useridentity;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getExpirydate() {
        return expirydate;
    }

    public void setExpirydate(String expirydate) {
        this.expirydate = expirydate;
    }

    public String getTrialexpirydate() {
        return trialexpirydate;
    }

    public void setTrialexpirydate(String trialexpirydate) {
        this.trialexpirydate = trialexpirydate;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Named after the JSON key rather than the field it returns.
     */
    public Integer getV() {
        return version;
    }

    public void setV(Integer v) {
        this.version = v;
    }

    /**
     * May return null; see the field.
     */
    public Boolean getPaidflag() {
        return paidflag;
    }

    public void setPaidflag(Boolean paidflag) {
        this.paidflag = paidflag;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContactno() {
        return contactno;
    }

    public void setContactno(String contactno) {
        this.contactno = contactno;
    }

    public String getUserprofilephotopath() {
        return userprofilephotopath;
    }

    public void setUserprofilephotopath(String userprofilephotopath) {
        this.userprofilephotopath = userprofilephotopath;
    }

    /**
     * Can be null, like the other Boolean flags.
     */
    public Boolean getDocumentation() {
        return documentation;
    }

    public void setDocumentation(Boolean documentation) {
        this.documentation = documentation;
    }

    public String getDocumentationtype() {
        return documentationtype;
    }

    public void setDocumentationtype(String documentationtype) {
        this.documentationtype = documentationtype;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * Can be null when the key was missing from the JSON.
     */
    public Boolean getSharelocation() {
        return sharelocation;
    }

    public void setSharelocation(Boolean sharelocation) {
        this.sharelocation = sharelocation;
    }

    public String getCourtofpractice() {
        return courtofpractice;
    }

    public void setCourtofpractice(String courtofpractice) {
        this.courtofpractice = courtofpractice;
    }

    public String getTaluka() {
        return taluka;
    }

    public void setTaluka(String taluka) {
        this.taluka = taluka;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
