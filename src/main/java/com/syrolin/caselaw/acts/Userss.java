/*
 * Gson model for a JSON object with hits, _shards, timed_out and took keys, each read into the
 * public field of the same meaning; the getters and setters only read and write those fields.
 */
package com.syrolin.caselaw.acts;

import android.support.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class Userss {

    @SerializedName("hits")
    @Expose
    public Hits hits;
    @SerializedName("_shards")
    @Expose
    public Shards shards;
    @SerializedName("timed_out")
    @Expose
    public Boolean timedOut;
    @SerializedName("took")
    @Expose
    public Integer took;

    public Hits getHits() {
        return hits;
    }

    public Shards getShards() {
        return shards;
    }

    public Boolean getTimedOut() {
        return timedOut;
    }

    public Integer getTook() {
        return took;
    }

    public void setHits(Hits hits) {
        this.hits = hits;
    }

    public void setShards(Shards shards) {
        this.shards = shards;
    }

    public void setTimedOut(Boolean timedOut) {
        this.timedOut = timedOut;
    }

    public void setTook(Integer took) {
        this.took = took;
    }

}
