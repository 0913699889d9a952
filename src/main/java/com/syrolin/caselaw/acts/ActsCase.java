/*
 * Holds one case reference, a citation and its URL, which Gson fills from the keys "case_citation"
 * and "case_url"; either field stays null when its key is absent.
 */
package com.syrolin.caselaw.acts;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ActsCase {

    /**
     * Expose only matters when Gson is built to exclude fields lacking it; SerializedName alone
     * sets the JSON key.
     */
    @SerializedName("case_citation")
    @Expose
    private String caseCitation;
    @SerializedName("case_url")
    @Expose
    private String caseUrl;

    /**
     * 
     * @return
     *     The caseCitation
     */
    public String getCaseCitation() {
        return caseCitation;
    }

    /**
     * 
     * @return
     *     The caseUrl
     */
    public String getCaseUrl() {
        return caseUrl;
    }

    /**
     * 
     * @param caseCitation
     *     The case_citation
     */
    public void setCaseCitation(String caseCitation) {
        this.caseCitation = caseCitation;
    }

    /**
     * 
     * @param caseUrl
     *     The case_url
     */
    public void setCaseUrl(String caseUrl) {
        this.caseUrl = caseUrl;
    }

}
