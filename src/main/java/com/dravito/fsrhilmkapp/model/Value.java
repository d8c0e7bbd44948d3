/*
 * Maps one dream record from JSON through Gson. It holds ids linking the record to a path, an
 * interpreter and an attachment, plus its description and explanation, view and like counts, a
 * rating, a status, dates, and the creator's and interpreter's FireBaseId strings. Most accessors
 * pass fields through unchanged. The two date getters trim the stored value to the part before the
 * first "T" and keep the trimmed result.
 */
package com.dravito.fsrhilmkapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Value {

    /**
     * Bound to the JSON key "id" but exposed through getId and setId.
     */
    @SerializedName("id")
    @Expose
    private long dreamId;
    @SerializedName("pathId")
    @Expose
    private long pathId;
    /**
     * Lower-case keys such as "id", "pathId" and this one are matched exactly as written, while
     * most other keys here start with a capital.
     */
    @SerializedName("interpretatorId")
    @Expose
    private String interpretatorId;

    @SerializedName("AttachmentId")
    @Expose
    private long attachmentId;

    @SerializedName("Explanation")
    @Expose
    private String explanation;

    @SerializedName("ExplanationDate")
    @Expose
    private String explanationDate;

    /**
     * Both counts arrive and stay as strings; parse them before doing arithmetic.
     */
    @SerializedName("numberOfViews")
    @Expose
    private String numberOfViews;

    @SerializedName("numberOfLikes")
    @Expose
    private String numberOfLikes;

    /**
     * Primitive longs here read 0 when their key is missing, so a 0 rating cannot be told apart
     * from an absent one.
     */
    @SerializedName("UserRating")
    @Expose
    private long userRating;

    @SerializedName("Status")
    @Expose
    private String status;
    @SerializedName("Description")
    @Expose
    private String description;
    @SerializedName("CreationDate")
    @Expose
    private String creationDate;

    @SerializedName("Creator")
    @Expose
    private String creator;

    @SerializedName("InterpreterFireBaseId")
    @Expose
    private String interpreterFireBaseId;

    @SerializedName("PaidDream")
    @Expose
    private boolean paidDream;

    @SerializedName("CreatorFireBaseId")
    @Expose
    private String creatorFireBaseId;

    /**
     * Writes the part before the first "T" back into the field and returns it. A value of the form
     * date T time becomes just the date on the first call and stays that way, and a string with no
     * "T" comes back unchanged. Precondition: creationDate must be non-null, since split is called
     * on it directly.
     */
    public String getCreationDate() {
        return creationDate = creationDate.split("T")[0];
    }

    public String getCreatorFireBaseId() {
        return creatorFireBaseId;
    }

    public void setCreatorFireBaseId(String creatorFireBaseId) {
        this.creatorFireBaseId = creatorFireBaseId;
    }

    public boolean isPaidDream() {
        return paidDream;
    }

    public void setPaidDream(boolean paidDream) {
        this.paidDream = paidDream;
    }

    public String getInterpreterFireBaseId() {
        return interpreterFireBaseId;
    }

    public void setInterpreterFireBaseId(String interpreterFireBaseId) {
        this.interpreterFireBaseId = interpreterFireBaseId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getInterpretatorId() {
        return interpretatorId;
    }

    public void setInterpretatorId(String interpretatorId) {
        this.interpretatorId = interpretatorId;
    }

    public long getPathId() {
        return pathId;
    }

    public void setPathId(long pathId) {
        this.pathId = pathId;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    /**
     * Null-safe counterpart of getCreationDate: it returns null when no explanation date is set.
     * Otherwise it trims at the first "T" and stores the result, so a later Gson serialization of
     * this object would send the trimmed value.
     */
    public String getExplanationDate() {
        if (explanationDate != null)
            explanationDate = explanationDate.split("T")[0];
        return explanationDate;
    }

    public void setExplanationDate(String explanationDate) {
        this.explanationDate = explanationDate;
    }

    public long getUserRating() {
        return userRating;
    }

    public void setUserRating(long userRating) {
        this.userRating = userRating;
    }

    public String getNumberOfViews() {
        return numberOfViews;
    }

    public void setNumberOfViews(String numberOfViews) {
        this.numberOfViews = numberOfViews;
    }

    public String getNumberOfLikes() {
        return numberOfLikes;
    }

    public void setNumberOfLikes(String numberOfLikes) {
        this.numberOfLikes = numberOfLikes;
    }

    public long getId() {
        return dreamId;
    }

    public void setId(long dreamId) {
        this.dreamId = dreamId;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public long getAttachmentId() {
        return attachmentId;
    }

    public void setAttachmentId(long attachmentId) {
        this.attachmentId = attachmentId;
    }


}
