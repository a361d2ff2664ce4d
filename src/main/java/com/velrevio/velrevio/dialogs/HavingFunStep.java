/*
 * Steps of HavingFunDialog, which starts at HAVING_FUN and branches to one of the other two.
 */
package com.velrevio.velrevio.dialogs;

enum HavingFunStep {
    HAVING_FUN,
    RATE_APP,
    CONTACT_US
}
