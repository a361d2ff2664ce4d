/*
 * Lists the adapter's row kinds, each paired with the integer RecyclerView uses as its view type.
 */
package com.velrevio.giphy.ui.adapter;

/**
 * Defines the kind of views this adapter contains.
 */
public enum ViewType {

  PLACEHOLDER(0),

  ITEM(1),

  FOOTER(2);

  private final int value;

  ViewType(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  /**
   * Linear search; an unknown value returns null, and onCreateViewHolder then creates no holder.
   */
  public static ViewType fromValue(int value) {
    for (ViewType viewType : ViewType.values()) {
      if (viewType != null && viewType.getValue() == value) {
        return viewType;
      }
    }

    return null;
  }
}
