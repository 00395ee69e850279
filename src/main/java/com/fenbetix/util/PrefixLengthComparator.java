package com.fenbetix.util;

import java.util.Comparator;

/**
 * Orders buckets by descending prefixLength. Equal lengths compare as 0, so a TreeMap keeps one
 * bucket per length.
 */
class PrefixLengthComparator implements Comparator
{
    /**
     Sort the elements according to prefix-length so that longer length come first
     Note this makes a sort key. Also note that it is used for sorted map and thus the
     compareTo/compare need to be compatible to equals.
     */

    public int compare(Object o1, Object o2)
    {
        PrefixBucket bucket1 = (PrefixBucket) o1;
        PrefixBucket bucket2 = (PrefixBucket) o2;
        return bucket2.prefixLength - bucket1.prefixLength;
    }
    public boolean equals(Object obj)
    {
        return true;
    }
}
