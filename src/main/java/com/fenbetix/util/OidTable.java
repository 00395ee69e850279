package com.fenbetix.util;

import com.fenbetix.protocol.snmp.SnmpOID;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;

/*
 The class OidTable is similar to a Hashtable except its keys must be Snmp OIDs. OidTable uses longest prefix
 match comparison when searching entry with the given oid as key.
 For example, given an oid 1.3.6.1.4.1.42.2.115.1.1, in the tabel there is only one key 1.3.6.1.4.1.42 so the value
 associated with this key is returned.
*/

public class OidTable
{
    Hashtable      table;
    /**
     * Buckets ordered longest OID length first by PrefixLengthComparator, so get tries longer
     * prefixes before shorter ones.
     */
    TreeMap        bucketsByLength;

    private static final PrefixLengthComparator lengthComparator = new PrefixLengthComparator();

    public OidTable()
    {
        table = new Hashtable();
        bucketsByLength = new TreeMap(lengthComparator);
    }

    public void clear()
    {
        table.clear();
        bucketsByLength.clear();
    }

    public void put(String oidString, Object value)
    {
        put(new SnmpOID(oidString), value);
    }

    public void put(SnmpOID oid, Object value)
    {
        // first, create a bucket for the length of the oid, used as lookup key
        PrefixBucket bucket = new PrefixBucket(this, oid);
        // check if there's already a bucket of that size
        PrefixBucket existbucket = (PrefixBucket)bucketsByLength.get(bucket);
        if (existbucket != null)
        {
            // there's already a bucket that size; get the table instance out of that bucket
            existbucket.entries.put(oid, value);
        }
        else
        {
            // no bucket of that size exists; create a new bucket for that size
            bucket.entries = new Hashtable();
            bucket.entries.put(oid, value);
            // The bucket is both key and value, so get can walk the values in length order.
            bucketsByLength.put(bucket, bucket);
        }
    }

    public Object get(String oidString)
    {
        return get(new SnmpOID(oidString));
    }

    public Object get(SnmpOID oid)
    {
        int oidLength = oid.getLength();
        PrefixBucket bucket;
        Iterator iter = bucketsByLength.values().iterator();
        while (iter.hasNext())
        {
            bucket = (PrefixBucket)iter.next();
            if (bucket.prefixLength > oidLength)
            {
                // cannot derive the key so no way to find the entry
                continue;
            }
            // Lookup key is the first prefixLength sub-ids of oid.
            SnmpOID key = oid.suboid(0, bucket.prefixLength);
            Object value = bucket.entries.get(key);
            if (value != null)
            {
                return value;
            }
        }
        return null; // not found
    }


}
