package com.syrolin.caselaw.acts;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ActsData {

    @SerializedName("hits")
    @Expose
    private ActsHits hits;
    @SerializedName("_shards")
    @Expose
    private ActsShards shards;
    /**
     * Boxed types stay null when the key is missing, so unboxing them without a check throws
     * NullPointerException.
     */
    @SerializedName("timed_out")
    @Expose
    private Boolean timedOut;
    @SerializedName("took")
    @Expose
    private Integer took;

    /**
     * 
     * @return
     *     The hits
     */
    public ActsHits getHits() {
        return hits;
    }

    /**
     * 
     * @return
     *     The shards
     */
    public ActsShards getShards() {
        return shards;
    }

    /**
     * 
     * @return
     *     The timedOut
     */
    public Boolean getTimedOut() {
        return timedOut;
    }

    /**
     * 
     * @return
     *     The took
     */
    public Integer getTook() {
        return took;
    }

    /**
     * 
     * @param hits
     *     The hits
     */
    public void setHits(ActsHits hits) {
        this.hits = hits;
    }

    /**
     * 
     * @param shards
     *     The _shards
     */
    public void setShards(ActsShards shards) {
        this.shards = shards;
    }

    /**
     * 
     * @param timedOut
     *     The timed_out
     */
    public void setTimedOut(Boolean timedOut) {
        this.timedOut = timedOut;
    }

    /**
     * 
     * @param took
     *     The took
     */
    public void setTook(Integer took) {
        this.took = took;
    }

}
