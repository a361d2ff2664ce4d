package com.velrevio.velrevio.adapters;

/**
 * Base type of the items rendered by the adapter.
 */
public class AdapterItem {}
