package com.fenbetix.protocol;

/**
 * Marker of every message a session hands to its listeners.
 */
public interface Msg {
}
