/*
 * Gson data holder: the "citation" and "body" keys fill the two private fields through reflection,
 * and the getters and setters read and change them.
 */
package com.syrolin.caselaw.acts;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One note of the user on a judgement, keyed by its citation.
 */
public class Annotation {

    @SerializedName("citation")
    @Expose
    private String citation;
    @SerializedName("body")
    @Expose
    private String body;

    /**
     * Leaves both fields null until Gson or a setter fills them.
     */
    public Annotation() {
    }

    public String getCitation() {
        return citation;
    }

    public void setCitation(String citation) {
        this.citation = citation;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
