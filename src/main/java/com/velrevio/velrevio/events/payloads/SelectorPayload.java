/*
 * Wraps a LinearSelectorItem; the field is package-visible but also exposed through getSelector.
 */
package com.velrevio.velrevio.events.payloads;

import com.velrevio.velrevio.views.linearselector.LinearSelectorItem;

public class SelectorPayload {
    LinearSelectorItem selector;

    public SelectorPayload(LinearSelectorItem selector) {
        this.selector = selector;
    }

    public LinearSelectorItem getSelector() {
        return selector;
    }
}
