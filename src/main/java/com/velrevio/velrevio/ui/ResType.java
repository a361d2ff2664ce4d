/*
 * Resource type names whose lowercase constants double as the type strings for getIdentifier.
 */
package com.velrevio.velrevio.ui;

public enum ResType {

    string,
    array,
    integer

}
