/*
 * Kinds of profile rating, which sendRating maps to the strings sent to the API.
 */
package com.velrevio.velrevio.apimanager;

public enum RateType {
    LIKE,
    NO_LIKE,
    DATE_REQUEST
}
