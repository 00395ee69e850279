package com.fenbetix.util;

/**
 * Static guard flag read by MibRegistry.
 */
class ControlFlags
{
    static int branchFlag;
}
