/*
 * Callback that ShareSearchTask uses to hand over its finished result list.
 */
package com.velrevio.velrevio.swipecards.share;

import java.util.List;

public interface SearchResultListener {

    void onResults(List<Object> results);
}
