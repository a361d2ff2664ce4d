/*
 * Holds a RelativeSelectorItem in a package-visible field, with no getter outside the package.
 */
package com.velrevio.velrevio.events.payloads;

import com.velrevio.velrevio.views.relativeselector.RelativeSelectorItem;

public class RelativeSelectorPayload {
    RelativeSelectorItem selector;

    public RelativeSelectorPayload(RelativeSelectorItem selector) {
        this.selector = selector;
    }

}
