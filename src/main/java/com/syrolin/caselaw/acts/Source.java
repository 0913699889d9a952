/*
 * Gson model of one judgement, with each field bound to a JSON key through @SerializedName; most
 * fields are public and also have getter and setter pairs. Keys differ in case and style from the
 * field names, for example "Judge_name" to judgeName and "HeadNote" to headNoteKeywords, so
 * renaming a field leaves the binding intact, while editing an annotation changes which key is
 * read. The Parcel constructor restores a fixed sequence of fields, which must match the order
 * they were written in.
 */
package com.syrolin.caselaw.acts;

import android.os.Parcel;
import android.support.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class Source {

    /**
     * Element type is Object, so Gson keeps each JSON element in its default Java form: a string
     * stays a String, and a nested object becomes a map. The field stays null when the key is
     * absent.
     */
    @SerializedName("equivalent_citation")
    @Expose
    private List<Object> equivalentCitation = null;
    @SerializedName("law_topic")
    @Expose
    private List<Object> law_topic = null;
    @SerializedName("tribunal")
    @Expose public String tribunal;
    @SerializedName("Judge_name")
    @Expose public String judgeName;
    @SerializedName("Court")
    @Expose public String court;
    /**
     * Integer, so a missing or null value stays null rather than 0; the Parcel constructor keeps
     * this with a presence byte.
     */
    @SerializedName("citedNo")
    @Expose public Integer citedNo;
    @SerializedName("cases_citated")
    @Expose public String casesCited;
    @SerializedName("order")
    @Expose public String order;
    @SerializedName("headline")
    @Expose public String headline;
    @SerializedName("Citation")
    @Expose public String citation;
    @SerializedName("act_statue_name")
    @Expose public String act_statue_name;
    @SerializedName("Case_No")
    @Expose public String caseNo;
    @SerializedName("Adv_respondent")
    @Expose public String advRespondent;
    @SerializedName("Petitioner")
    @Expose public String petitioner;
    @SerializedName("judgement")
    @Expose public String judgement;
    @SerializedName("Date")
    @Expose public String date;
    /**
     * The primitive boolean flags default to false when their key is missing from the JSON.
     */
    @SerializedName("important")
    @Expose public boolean important;
    @SerializedName("landmark")
    @Expose public boolean landmark;
    @SerializedName("often_cited")
    @Expose public boolean often_cited;
    @SerializedName("latest_important")
    @Expose public boolean latest_important;
    @SerializedName("Respondent")
    @Expose public String respondent;
    @SerializedName("fileurl")
    @Expose public String fileurl;
    @SerializedName("HeadNote")
    @Expose public String headNoteKeywords;
    @SerializedName("decision")
    @Expose public String decision;
    @SerializedName("Adv_petitioner")
    @Expose public String advPetitioner;
    @SerializedName("rule")
    @Expose public String rule;
    @SerializedName("section")
    @Expose public String section;

    /**
     * Reads the fields in exactly this order, so any writing side must use the same sequence. Only
     * the fields read here are restored; the others keep their declared defaults of null or false.
     */
    protected Source(Parcel in) {
        tribunal = in.readString();
        judgeName = in.readString();
        court = in.readString();
        // For example, a byte 0 gives citedNo null and no int is read; a byte 1 is followed by
        // readInt, which gives the count.
        if (in.readByte() == 0) {
            citedNo = null;
        } else {
            citedNo = in.readInt();
        }
        casesCited = in.readString();
        order = in.readString();
        citation = in.readString();
        caseNo = in.readString();
        advRespondent = in.readString();
        petitioner = in.readString();
        judgement = in.readString();
        date = in.readString();
        respondent = in.readString();
        fileurl = in.readString();
        headNoteKeywords = in.readString();
        decision = in.readString();
        advPetitioner = in.readString();
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by the caller alter this object.
     */
    public List<Object> getEquivalentCitation() {
        return equivalentCitation;
    }

    public List<Object> getLaw_topic() {
        return law_topic;
    }

    public String getTribunal() {
        return tribunal;
    }

    public String getJudgeName() {
        return judgeName;
    }

    public String getCourt() {
        return court;
    }

    public Integer getCitedNo() {
        return citedNo;
    }

    public String getCasesCited() {
        return casesCited;
    }

    /**
     * getorder and getOrder read the same field, so callers may use either name.
     */
    public String getorder() {
        return order;
    }

    public String getOrder() {
        return order;
    }

    public String getHeadline() {
        return headline;
    }

    public String getRule() {
        return rule;
    }

    public String getSection(){
        return section;
    }

    public String getCitation() {
        return citation;
    }

    public String getAct_statue_name() {
        return act_statue_name;
    }

    public String getCaseNo() {
        return caseNo;
    }

    public String getAdvRespondent() {
        return advRespondent;
    }

    public String getPetitioner() {
        return petitioner;
    }

    public String getJudgement() {
        return judgement;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * These boolean getters use the is prefix and return false when the JSON lacked the key.
     */
    public boolean isImportant() {
        return important;
    }

    public boolean isLandmark() {
        return landmark;
    }

    public boolean isOften_cited() {
        return often_cited;
    }

    public boolean isLatest_important() {
        return latest_important;
    }

    public String getRespondent() {
        return respondent;
    }

    public String getFileurl() {
        return fileurl;
    }

    public String getHeadNoteKeywords() {
        return headNoteKeywords;
    }

    public String getDecision() {
        return decision;
    }

    public String getAdvPetitioner() {
        return advPetitioner;
    }

    /**
     * The list passed in is stored by reference, so later changes to it show here.
     */
    public void setEquivalentCitation(List<Object> equivalentCitation) {
        this.equivalentCitation = equivalentCitation;
    }

    public void setLaw_topic(List<Object> law_topic) {
        this.law_topic = law_topic;
    }

    public void setTribunal(String tribunal) {
        this.tribunal = tribunal;
    }

    public void setJudgeName(String judgeName) {
        this.judgeName = judgeName;
    }

    public void setCourt(String court) {
        this.court = court;
    }

    public void setCitedNo(Integer citedNo) {
        this.citedNo = citedNo;
    }

    public void setCasesCited(String casesCited) {
        this.casesCited = casesCited;
    }

    /**
     * setorder and setOrder both write the same order field.
     */
    public void setorder(String order) {
        this.order = order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public void setCitation(String citation) {
        this.citation = citation;
    }

    public void setAct_statue_name(String act_statue_name) {
        this.act_statue_name = act_statue_name;
    }

    public void setCaseNo(String caseNo) {
        this.caseNo = caseNo;
    }

    public void setAdvRespondent(String advRespondent) {
        this.advRespondent = advRespondent;
    }

    public void setPetitioner(String petitioner) {
        this.petitioner = petitioner;
    }

    public void setJudgement(String judgement) {
        this.judgement = judgement;
    }

    public void setImportant(boolean important) {
        this.important = important;
    }

    public void setLandmark(boolean landmark) {
        this.landmark = landmark;
    }

    public void setOften_cited(boolean often_cited) {
        this.often_cited = often_cited;
    }

    public void setLatest_important(boolean latest_important) {
        this.latest_important = latest_important;
    }

    public void setRespondent(String respondent) {
        this.respondent = respondent;
    }

    public void setFileurl(String fileurl) {
        this.fileurl = fileurl;
    }

    public void setHeadNoteKeywords(String headNoteKeywords) {
        this.headNoteKeywords = headNoteKeywords;
    }

    public void setDecision(String decision) {
        this.decision = decision;
    }

    public void setAdvPetitioner(String advPetitioner) {
        this.advPetitioner = advPetitioner;
    }

    public void setRule(String rule) { this.rule = rule; }

    public void setSection(String section){
        this.section = section;
    }

}
