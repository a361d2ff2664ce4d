package com.velrevio.velrevio.engines;

import android.os.Bundle;

import com.facebook.FacebookRequestError;

import java.util.List;

/**
 * Used to call back after grabbing a page
 * of related Graph API resources
 */
abstract public interface GraphPageCallback {
    /**
     * ids is null after an error; nextPage is null on the last page.
     */
    abstract void onPage(FacebookRequestError error, List<String> ids, Bundle nextPage);
}
