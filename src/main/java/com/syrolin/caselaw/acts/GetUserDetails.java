package com.syrolin.caselaw.acts;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The user record of users/userbycontactno (and the "result" of PUT users/{id}): ProfileModel's
 * fields, bookmarks included, plus the annotations.
 */
public class GetUserDetails extends ProfileModel {

    /**
     * Stays null when the JSON has no "annotations" key.
     */
    @SerializedName("annotations")
    @Expose
    private List<Annotation> annotations = null;

    public List<Annotation> getAnnotations() {
        return annotations;
    }

    public void setAnnotations(List<Annotation> annotations) {
        this.annotations = annotations;
    }
}
