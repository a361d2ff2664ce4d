package com.velrevio.giphy;

/**
 * Layout resource ids used by the gif list fragment and its adapter.
 */
public final class Layout {

    public static final int fr_giphy_list = R.layout.fr_giphy_list;
    public static final int v_item_giphy_list = R.layout.v_item_giphy_list;
    public static final int v_item_giphy_list_footer = R.layout.v_item_giphy_list_footer;
    public static final int v_item_giphy_list_placeholder = R.layout.v_item_giphy_list_placeholder;

}
