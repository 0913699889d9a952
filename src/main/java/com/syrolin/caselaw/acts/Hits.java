/*
 * Maps the hits object of a search reply through Gson: the matched documents as Hit objects, their
 * max_score and the total count. Gson fills each field from its SerializedName key, and a key
 * absent from the JSON leaves its field null.
 */
package com.syrolin.caselaw.acts;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Hits {

    @SerializedName("hits")
    @Expose
    private List<Hit> hits = null;
    @SerializedName("max_score")
    @Expose
    private Float maxScore;
    /**
     * Boxed, so callers must check for null before unboxing, since a missing total would throw
     * there.
     */
    @SerializedName("total")
    @Expose
    private Integer total;

    /**
     * 
     * @return
     *     The hits
     */
    public List<Hit> getHits() {
        return hits;
    }

    /**
     * 
     * @return
     *     The maxScore
     */
    public Float getMaxScore() {
        return maxScore;
    }

    /**
     * 
     * @return
     *     The total
     */
    public Integer getTotal() {
        return total;
    }

    /**
     * 
     * @param hits
     *     The hits
     */
    public void setHits(List<Hit> hits) {
        this.hits = hits;
    }

    /**
     * 
     * @param maxScore
     *     The max_score
     */
    public void setMaxScore(Float maxScore) {
        this.maxScore = maxScore;
    }

    /**
     * 
     * @param total
     *     The total
     */
    public void setTotal(Integer total) {
        this.total = total;
    }

}
