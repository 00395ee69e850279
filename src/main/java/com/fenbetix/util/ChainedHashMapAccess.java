package com.fenbetix.util;

/**
 * Marker type of the package-level view constructors of ChainedHashMap. No instance is ever
 * made; callers pass null.
 */
final class ChainedHashMapAccess
{
    private ChainedHashMapAccess()
    {
    }
}
