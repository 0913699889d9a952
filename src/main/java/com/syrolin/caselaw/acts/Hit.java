package com.syrolin.caselaw.acts;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One result in the hits list. The underscore-prefixed JSON keys map onto plain field names.
 */
public class Hit {

    @SerializedName("_id")
    @Expose
    private String id;
    @SerializedName("_index")
    @Expose
    private String index;
    /**
     * Float rather than float, so null means the response gave no score for this hit.
     */
    @SerializedName("_score")
    @Expose
    private Float score;
    /**
     * Holds the judgement's own fields. It is null if the hit came back without a _source object.
     */
    @SerializedName("_source")
    @Expose
    private Source source;
    @SerializedName("_type")
    @Expose
    private String type;

    /**
     * 
     * @return
     *     The id
     */
    public String getId() {
        return id;
    }

    /**
     * 
     * @return
     *     The index
     */
    public String getIndex() {
        return index;
    }

    /**
     * 
     * @return
     *     The score
     */
    public Float getScore() {
        return score;
    }

    /**
     * 
     * @return
     *     The source
     */
    public Source getSource() {
        return source;
    }

    /**
     * 
     * @return
     *     The type
     */
    public String getType() {
        return type;
    }

    /**
     * 
     * @param id
     *     The _id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * 
     * @param index
     *     The _index
     */
    public void setIndex(String index) {
        this.index = index;
    }

    /**
     * 
     * @param score
     *     The _score
     */
    public void setScore(Float score) {
        this.score = score;
    }

    /**
     * 
     * @param source
     *     The _source
     */
    public void setSource(Source source) {
        this.source = source;
    }

    /**
     * 
     * @param type
     *     The _type
     */
    public void setType(String type) {
        this.type = type;
    }

}
