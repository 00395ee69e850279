/*
 * Tests the project's collection helpers: a plain and an insertion-ordered hash set, int- and
 * long-keyed hash maps, a longest-prefix OID table, a growable byte buffer and a comparable
 * mutable int. The set tests add elements, remove them through the iterator, clone and serialize,
 * and check that the copies stay independent. roundTrip() copies an object through Java object
 * streams, and list() drains an iterator into a list so that orders and contents can be compared.
 */
package com.fenbetix.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenbetix.protocol.snmp.SnmpOID;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class CollectionsTest
{
    /**
     * Copies by Java serialization; the result is a separate object built only from the serialized
     * bytes.
     */
    private static Object roundTrip(Object o) throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(o);
        out.close();
        return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    private static List list(Iterator i)
    {
        List l = new ArrayList();
        while (i.hasNext())
            l.add(i.next());
        return l;
    }

    @Test
    public void customHashSetAddRemoveCloneSerialize() throws Exception
    {
        CustomHashSet set = new CustomHashSet(0);       // grows from a single bucket
        for (int i = 0; i < 100; i++)
            assertTrue(set.add("e" + i));
        // A duplicate is refused and leaves the size at 100.
        assertFalse(set.add("e5"));
        // null is stored like any other element, which makes the size 101.
        assertTrue(set.add(null));
        assertEquals(101, set.size());
        assertTrue(set.contains("e99") && set.contains(null));
        assertTrue(set.remove("e5"));
        assertFalse(set.remove("e5"));

        int removed = 0;
        // Removes e0, e10 … e90 through the iterator, 10 elements, since e5 is already gone and
        // null is skipped. That leaves 101 - 1 - 10 = 90.
        for (Iterator i = set.iterator(); i.hasNext();)
        {
            Object e = i.next();
            if (e != null && e.toString().endsWith("0"))
            {
                i.remove();
                removed++;
            }
        }
        assertEquals(10, removed);
        assertEquals(90, set.size());
        // Putting the iterated elements into a HashSet checks that iteration after the removals
        // yields 90 distinct elements, none of them repeated.
        assertEquals(90, new HashSet(list(set.iterator())).size());
        assertFalse(set.contains("e10"));

        // The clone and the original change separately: the copy gains "new" (90 + 1 = 91) and the
        // set loses e1 (90 - 1 = 89).
        CustomHashSet copy = (CustomHashSet) set.clone();
        copy.add("new");
        set.remove("e1");
        assertEquals(89, set.size());
        assertEquals(91, copy.size());
        assertTrue(copy.contains("e1") && !set.contains("new"));

        CustomHashSet read = (CustomHashSet) roundTrip(set);
        // The deserialized set must equal its source; after clear() it must be empty, with an
        // iterator that yields nothing.
        assertEquals(set, read);
        read.clear();
        assertTrue(read.isEmpty() && !read.iterator().hasNext());
    }

    @Test
    public void linkedCustomHashSetKeepsInsertionOrder() throws Exception
    {
        // Adds 350, 343, … 7, which is 50 multiples of 7 in descending order, to a set constructed
        // with 2, and expects that order back.
        LinkedCustomHashSet set = new LinkedCustomHashSet(2);
        List expected = new ArrayList();
        for (int i = 50; i > 0; i--)
        {
            set.add(new Integer(i * 7));
            expected.add(new Integer(i * 7));
        }
        set.add(new Integer(350));                      // an existing element keeps its place
        assertEquals(expected, list(set.iterator()));

        // 7 was added last, so this removal checks the tail of the order.
        set.remove(new Integer(7));
        expected.remove(new Integer(7));
        // Removes the first element, 350, through the iterator; a second remove without next()
        // must throw IllegalStateException, as the Iterator contract requires.
        Iterator i = set.iterator();
        i.next();
        i.remove();
        expected.remove(0);
        try
        {
            i.remove();
            throw new AssertionError("second remove accepted");
        }
        catch (IllegalStateException ok)
        {
        }
        set.add(new Integer(350));                      // re-added: now last
        expected.add(new Integer(350));
        assertEquals(expected, list(set.iterator()));

        // The copy's added "x" goes after the copied order and does not show up in the original.
        LinkedCustomHashSet copy = (LinkedCustomHashSet) set.clone();
        copy.add("x");
        assertEquals(expected, list(set.iterator()));
        assertEquals(expected, list(copy.iterator()).subList(0, expected.size()));

        // The order survives serialization, a new add goes to the end, and after clear() a new
        // element is the only one iterated.
        LinkedCustomHashSet read = (LinkedCustomHashSet) roundTrip(set);
        assertEquals(expected, list(read.iterator()));
        read.add("y");
        assertEquals("y", list(read.iterator()).get(expected.size()));
        read.clear();
        read.add("z");
        assertEquals(Arrays.asList(new Object[] {"z"}), list(read.iterator()));
    }

    @Test
    public void longHashTableChainsInOneBucket()
    {
        IntHashMap map = new IntHashMap();
        // 1, 257, 513 and -255 share bucket 1
        map.put(1, "a");
        map.put(257, "b");
        map.put(513, "c");
        map.put(-255, "d");
        map.put(257, "B");
        map.put(2, "other");
        // Five keys: 1, 257, 513, -255 and 2. The second put of 257 replaces "b" with "B" without
        // adding an entry.
        assertEquals(5, map.size());
        assertEquals("a", map.get(1));
        assertEquals("B", map.get(257));
        assertEquals("d", map.get(-255));
        // A key that was never put gives null.
        assertNull(map.get(769));

        assertEquals("B", map.remove(257));             // inside the chain
        assertEquals("a", map.remove(1));               // its tail
        // Removing a key that is already gone gives null, and the rest of the chain stays
        // reachable.
        assertNull(map.remove(257));
        assertEquals("c", map.get(513));
        assertEquals("d", map.get(-255));
        assertEquals("d", map.remove(-255));            // its head
        assertEquals("c", map.get(513));
        // keys() has no fixed order, so the keys are sorted before comparing.
        long[] keys = map.keys();
        Arrays.sort(keys);
        assertArrayEquals(new long[] {2, 513}, keys);

        LongHashTable big = new LongHashTable();
        // 0x100000001 has 1 in its low 32 bits; since the lookup of 1 returns null, the table
        // keeps the whole 64-bit key.
        big.put(0x100000001L, "high");
        assertNull(big.get(1));
        assertEquals("high", big.get(0x100000001L));
        big.clear();
        assertEquals(0, big.size());
        assertNull(big.get(0x100000001L));
    }

    @Test
    public void oidTableMatchesLongestPrefix()
    {
        OidTable table = new OidTable();
        table.put("1.3.6.1", "internet");
        table.put("1.3.6.1.4.1.42", "sun");
        table.put(new SnmpOID("1.3.6.1.4.1.43"), "3com");
        // Putting the same OID again replaces "sun" with "oracle".
        table.put("1.3.6.1.4.1.42", "oracle");
        assertEquals("oracle", table.get("1.3.6.1.4.1.42.2.115.1.1"));
        assertEquals("3com", table.get(new SnmpOID("1.3.6.1.4.1.43")));
        assertEquals("internet", table.get("1.3.6.1.4.1.44.1"));
        // This OID is shorter than every key, so nothing matches; the next one differs from all
        // keys at the third arc.
        assertNull(table.get("1.3.6"));
        assertNull(table.get("1.3.7.1.4.1.42"));
        table.clear();
        assertNull(table.get("1.3.6.1"));
    }

    @Test
    public void dynamicByteBufferGrowsAndMutableIntOrders() throws Exception
    {
        // Starts at 4 bytes and has to grow: "abc" plus five more bytes makes 8.
        DynamicByteBuffer buf = new DynamicByteBuffer(4);
        buf.append("abc");
        // Offset 2 and length 5 take "defgh" out of "--defgh--".
        buf.append("--defgh--".getBytes(), 2, 5);
        buf.append("");
        assertEquals("abcdefgh", buf.toString());
        assertEquals('h', (char) buf.getBytes()[7]);
        String wide = "\uD83D\uDE00";                 // one character, more bytes than chars in any charset
        buf.append(wide);
        // The expected text takes the bytes of the default charset and reads each byte as one
        // character, as ISO-8859-1 does.
        assertEquals("abcdefgh" + new String(wide.getBytes(), "ISO-8859-1"), buf.toString());

        List ints = new ArrayList(Arrays.asList(new MutableInt[] {
            new MutableInt(5), new MutableInt(-3), new MutableInt(2)}));
        // MutableInt orders by value, giving -3, 2, 5.
        Collections.sort(ints);
        assertEquals(-3, ((MutableInt) ints.get(0)).getValue());
        assertEquals(5, ((MutableInt) ints.get(2)).getValue());
        // A subtracting compare would compute Integer.MIN_VALUE - 1, which wraps to
        // Integer.MAX_VALUE and would sort MIN_VALUE after 1.
        assertTrue(new MutableInt(Integer.MIN_VALUE).compareTo(new MutableInt(1)) < 0);   // no overflow
    }
}
