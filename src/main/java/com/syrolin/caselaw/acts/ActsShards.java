/*
 * Holds the shard summary block of a search response, read by Gson from "_shards": the total count
 * and how many succeeded, were skipped or failed. Each count is a boxed Integer that stays null
 * when its key is missing, so unboxing it into an int throws NullPointerException.
 */
package com.syrolin.caselaw.acts;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ActsShards {

    @SerializedName("failed")
    @Expose
    private Integer failed;
    @SerializedName("skipped")
    @Expose
    private Integer skipped;
    @SerializedName("successful")
    @Expose
    private Integer successful;
    /**
     * Read from the JSON, not computed from the other three counts.
     */
    @SerializedName("total")
    @Expose
    private Integer total;

    /**
     * 
     * @return
     *     The failed
     */
    public Integer getFailed() {
        return failed;
    }

    /**
     * 
     * @return
     *     The skipped
     */
    public Integer getSkipped() {
        return skipped;
    }

    /**
     * 
     * @return
     *     The successful
     */
    public Integer getSuccessful() {
        return successful;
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
     * @param failed
     *     The failed
     */
    public void setFailed(Integer failed) {
        this.failed = failed;
    }

    /**
     * 
     * @param skipped
     *     The skipped
     */
    public void setSkipped(Integer skipped) {
        this.skipped = skipped;
    }

    /**
     * 
     * @param successful
     *     The successful
     */
    public void setSuccessful(Integer successful) {
        this.successful = successful;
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
