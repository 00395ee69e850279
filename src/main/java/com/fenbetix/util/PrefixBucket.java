package com.fenbetix.util;

import com.fenbetix.protocol.snmp.SnmpOID;

import java.util.Hashtable;

/*
 The class PrefixBucket represents a key-value map entry where the
 values are elements with the same prefix length

 */

class PrefixBucket
{
    int             prefixLength; // all entries in the bucket have key with this length
    Hashtable       entries;
    private final OidTable owner;

    PrefixBucket(OidTable theOwner, SnmpOID oid)
    {
        owner = theOwner;
        entries  = null;

        // Only the length of oid is kept; the entries table is set by OidTable.put.
        prefixLength = oid.getLength();
    }
}
