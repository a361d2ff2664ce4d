package com.velrevio.velrevio.tags;

/**
 * To refine the tag view, it has 2 status: NORMAL and EDITABLE 
 */
public enum TagType {
    /**
     * Used when no type was set; EDITABLE shows the delete button.
     */
    NORMAL,
    EDITABLE
}
