/*
 * Signal kinds; NEXT_PROFILES_ADDED is the single constant defined.
 */
package com.velrevio.velrevio.events.payloads;

public enum SignalType { NEXT_PROFILES_ADDED }
