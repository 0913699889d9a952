/*
 * Gson holder for shard counts, bound to the JSON keys failed, skipped, successful and total. The
 * fields are Integer, so a key absent from the JSON leaves null rather than 0. @Keep stops code
 * shrinking from removing or renaming the class and its members.
 */
package com.syrolin.caselaw.acts;

import android.support.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class Shards {

    @SerializedName("failed")
    @Expose
    public Integer failed;
    @SerializedName("skipped")
    @Expose
    public Integer skipped;
    @SerializedName("successful")
    @Expose
    public Integer successful;
    @SerializedName("total")
    @Expose
    public Integer total;

    public Integer getFailed() {
        return failed;
    }

    public Integer getSkipped() {
        return skipped;
    }

    public Integer getSuccessful() {
        return successful;
    }

    public Integer getTotal() {
        return total;
    }

    public void setFailed(Integer failed) {
        this.failed = failed;
    }

    public void setSkipped(Integer skipped) {
        this.skipped = skipped;
    }

    public void setSuccessful(Integer successful) {
        this.successful = successful;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

}
