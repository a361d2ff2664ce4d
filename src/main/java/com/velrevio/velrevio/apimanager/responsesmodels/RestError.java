package com.velrevio.velrevio.apimanager.responsesmodels;

import com.velrevio.velrevio.ui.StringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Error body from the API. The field is public and read and written by Gson.
 */
public class RestError {

    @Expose @SerializedName("detail") public String mDetail;

    /**
     * Get detail.
     * @return the error detail.
     */
    public String getDetail() {
        return mDetail;
    }

    /**
     * Has detail.
     * @return true if the detail is not empty, and false otherwise.
     */
    public boolean hasDetail() {
        // The inverse of StringUtils.isEmpty applied to the detail.
        return !StringUtils.isEmpty(mDetail);
    }

}
