package com.syrolin.caselaw.acts;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The act record itself: its text, its metadata and a list of linked cases, read from a hit's
 * _source object.
 */
public class ActsSource {

    @SerializedName("act_body")
    @Expose
    private String actBody;
    @SerializedName("act_index")
    @Expose
    private String actIndex;
    @SerializedName("act_name")
    @Expose
    private String actName;
    @SerializedName("act_region")
    @Expose
    private String actRegion;
    @SerializedName("act_type")
    @Expose
    private String actType;
    @SerializedName("act_url")
    @Expose
    private String actUrl;
    /**
     * The year is a String, so comparison is textual: "200" sorts after "1999".
     */
    @SerializedName("act_year")
    @Expose
    private String actYear;
    /**
     * Null when the JSON has no cases key. An empty array gives an empty list instead.
     */
    @SerializedName("cases")
    @Expose
    private List<ActsCase> cases = null;

    /**
     * 
     * @return
     *     The actBody
     */
    public String getActBody() {
        return actBody;
    }

    /**
     * 
     * @return
     *     The actIndex
     */
    public String getActIndex() {
        return actIndex;
    }

    /**
     * 
     * @return
     *     The actName
     */
    public String getActName() {
        return actName;
    }

    /**
     * 
     * @return
     *     The actRegion
     */
    public String getActRegion() {
        return actRegion;
    }

    /**
     * 
     * @return
     *     The actType
     */
    public String getActType() {
        return actType;
    }

    /**
     * 
     * @return
     *     The actUrl
     */
    public String getActUrl() {
        return actUrl;
    }

    /**
     * 
     * @return
     *     The actYear
     */
    public String getActYear() {
        return actYear;
    }

    /**
     * 
     * @return
     *     The cases
     */
    public List<ActsCase> getCases() {
        return cases;
    }

    /**
     * 
     * @param actBody
     *     The act_body
     */
    public void setActBody(String actBody) {
        this.actBody = actBody;
    }

    /**
     * 
     * @param actIndex
     *     The act_index
     */
    public void setActIndex(String actIndex) {
        this.actIndex = actIndex;
    }

    /**
     * 
     * @param actName
     *     The act_name
     */
    public void setActName(String actName) {
        this.actName = actName;
    }

    /**
     * 
     * @param actRegion
     *     The act_region
     */
    public void setActRegion(String actRegion) {
        this.actRegion = actRegion;
    }

    /**
     * 
     * @param actType
     *     The act_type
     */
    public void setActType(String actType) {
        this.actType = actType;
    }

    /**
     * 
     * @param actUrl
     *     The act_url
     */
    public void setActUrl(String actUrl) {
        this.actUrl = actUrl;
    }

    /**
     * 
     * @param actYear
     *     The act_year
     */
    public void setActYear(String actYear) {
        this.actYear = actYear;
    }

    /**
     * 
     * @param cases
     *     The cases
     */
    public void setCases(List<ActsCase> cases) {
        this.cases = cases;
    }

}
