/*
 * Checks that SNMP values, PDUs and traps come back unchanged from encoding and decoding, and that
 * v1 and v2 traps convert into each other. It also checks comparison and equality edge cases and
 * that malformed input raises SnmpDecodingException. vb puts every varbind name under the
 * enterprise OID E, so index i gives E followed by .1.i.
 */
package com.fenbetix.protocol.snmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

/** PDU and trap codecs and conversions, every value type. */
public class CodecTest {

    /**
     * In v2AndV1TrapsConvert the enterprise E and the specific number 3 come from the trap OID
     * E.0.3.
     */
    static final SnmpOID E = new SnmpOID(".1.3.6.1.4.1.99");

    static SnmpVarBind vb(int i, SnmpDataType value) {
        // For example, vb(2, v) names .1.3.6.1.4.1.99.1.2.
        return new SnmpVarBind(new SnmpOID(E, new SnmpOID(".1." + i)), value);
    }

    /** Each value decodes to an equal value of the type the encoder wrote (BITS go as OCTET STRING). */
    @Test
    public void pduRoundTripKeepsEveryValueType() throws Exception {
        SnmpBits bits = new SnmpBits();
        // SnmpBits must report the OCTET STRING type for the type comparison in the loop to pass.
        bits.setValue(new byte[] { (byte) 0x80, 0x01 });
        // 4000000000 and 4294967295 exceed a signed 32-bit int and Counter64 MAX_VALUE uses all 64
        // bits, so the unsigned paths are exercised; sub-id 70000 needs three base-128 bytes.
        SnmpDataType[] values = { new SnmpInt(-70000), new SnmpUInt(4000000000L), new SnmpCounter32(7),
                new SnmpGauge32(4294967295L), new SnmpTimeTicks(123456), new SnmpCounter64(SnmpCounter64.MAX_VALUE),
                new SnmpOctetString("text"), new SnmpOpaque(new byte[] { 1, 2 }), new SnmpIpAddress("10.1.2.3"),
                new SnmpOID(".1.3.6.1.4.1.99.300.70000"), new SnmpNull(), bits, new NoSuchObject(),
                new NoSuchInstance(), new EndOfMibView() };
        // The negative command -93 must read back as the same value.
        SnmpPdu pdu = new SnmpPdu(-93, null, 77);
        for (int i = 0; i < values.length; i++)
            pdu.addVarBind(vb(i, values[i]));
        pdu.setVersion(1);
        pdu.setCommunity("private");

        byte[] bytes = SnmpPdu.encodePdu(pdu);
        SnmpPdu back = SnmpPdu.decodePdu(bytes, bytes.length);
        assertEquals(-93, back.getCommand());
        assertEquals(77, back.getRequestID());
        assertEquals(1, back.getVersion());
        assertEquals("private", back.getCommunity());
        assertEquals(values.length, back.getVarBindCount());
        for (int i = 0; i < values.length; i++) {
            assertEquals(pdu.getVarBind(i).getName(), back.getVarBind(i).getName());
            assertEquals(values[i], back.getVarBind(i).getValue());
            // The type is checked separately from equals, so a value that decodes as a different
            // type equal in content still fails.
            assertEquals(values[i].getType(), back.getVarBind(i).getValue().getType());
        }
    }

    @Test
    public void v1TrapRoundTrip() throws Exception {
        SnmpV1Trap trap = new SnmpV1Trap(E);
        trap.setIpAddress("10.0.0.1");
        trap.setSpecific(3);
        trap.setTimestamp(500);
        trap.setCommunity("traps");
        trap.addVarBind(vb(1, new SnmpOctetString("down")));

        byte[] bytes = SnmpV1Trap.encodeV1Trap(trap);
        SnmpV1Trap back = SnmpV1Trap.decodeV1Trap(bytes, bytes.length);
        assertEquals(E, back.getEnterprise());
        assertEquals("10.0.0.1", back.getIpAddress().toString());
        // Generic 6 is the enterprise-specific kind of trap, with the specific code 3 carried
        // separately.
        assertEquals(6, back.getGeneric());
        assertEquals(3, back.getSpecific());
        assertEquals(500, back.getTimestamp());
        assertEquals("traps", back.getCommunity());
        assertEquals(trap.getVarBind(0), back.getVarBind(0));
    }

    /** Enterprise-specific and generic traps convert both ways; Counter64 values are not sent in v1. */
    @Test
    public void v2AndV1TrapsConvert() throws Exception {
        SnmpTrap v2 = new SnmpTrap(100, new SnmpOID(".1.3.6.1.4.1.99.0.3"), new SnmpVarBind[] {
                vb(1, new SnmpInt(1)), vb(2, new SnmpCounter64(5)) });
        SnmpV1Trap v1 = v2.toV1Trap("10.0.0.1");
        assertEquals(E, v1.getEnterprise());
        assertEquals(6, v1.getGeneric());
        assertEquals(3, v1.getSpecific());
        assertEquals(100, v1.getTimestamp());
        assertEquals("10.0.0.1", v1.getIpAddress().toString());
        // Only one varbind remains because the Counter64 varbind is left out of a v1 trap.
        assertEquals(1, v1.getVarBindCount());
        assertEquals(vb(1, new SnmpInt(1)), v1.getVarBind(0));

        SnmpTrap again = v1.toV2Trap();
        assertEquals(new SnmpOID(".1.3.6.1.4.1.99.0.3"), again.getSnmpTrapOID());
        assertEquals(100, again.getSysUpTime());
        assertEquals(vb(1, new SnmpInt(1)), again.getObjects()[0]);

        // A generic trap maps through a fixed trap OID rather than through enterprise and specific
        // number.
        SnmpV1Trap linkDown = new SnmpTrap(0, SnmpV2Notification.LINK_DOWN_TRAP_OID).toV1Trap("10.0.0.1");
        assertEquals(SnmpV1Trap.LINK_DOWN_TRAP, linkDown.getGeneric());
        assertEquals(SnmpV2Notification.LINK_DOWN_TRAP_OID, linkDown.toV2Trap().getSnmpTrapOID());
    }

    @Test
    public void varBindListsEqualBySize() {
        SnmpVarBindList a = new SnmpVarBindList();
        SnmpVarBindList b = new SnmpVarBindList(10);
        a.add(vb(1, new SnmpInt(1)));
        b.add(vb(1, new SnmpInt(1)));
        // Lists created with different initial capacities are equal when their contents match, and
        // their hash codes match too.
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        b.add(vb(2, new SnmpNull()));
        assertFalse(a.equals(b));
        assertFalse(b.equals(a));
    }

    @Test
    public void varBindListGrowsFromCapacityOne() {
        // A capacity of 1 must grow when the second varbind is added.
        SnmpVarBindList l = new SnmpVarBindList(1);
        l.add(vb(1, new SnmpInt(1)));
        l.add(vb(2, new SnmpInt(2)));
        assertEquals(2, l.size());
    }

    /** Sub-ids of 2^31 and above compare as the unsigned numbers they print as. */
    @Test
    public void oidsCompareAndMatchUnsignedSubIds() {
        // 4294967295 is 2^32-1, the largest sub-id.
        SnmpOID max = new SnmpOID(".1.4294967295");
        assertFalse(max.equals(new SnmpOID(".1")));
        // Read as a signed int, 3000000000 would be negative and sort below 5; compared unsigned
        // it sorts above.
        assertTrue(new SnmpOID(".1.3000000000").compareTo(new SnmpOID(".1.5")) > 0);
        assertTrue(new SnmpOID(".1.3000000000.1").compareTo(new SnmpOID(".1.5"), 2) > 0);
        assertFalse(new SnmpOID(".1").startsWith(max));
        // .3.4 has fewer sub-ids than .2.3.4, so it cannot end with it.
        assertFalse(new SnmpOID(".3.4").endsWith(".2.3.4"));
    }

    @Test
    public void octetStringWithoutBytesComparesAndPrints() {
        // An octet string made with no bytes must compare and print without failing.
        SnmpOctetString none = new SnmpOctetString();
        assertFalse(none.equals(new SnmpOctetString("a")));
        assertFalse(new SnmpOctetString("a").equals(none));
        assertEquals("", none.toString());
    }

    /** A zone in daylight saving time is sent with its summer offset. */
    @Test
    public void dateAndTimeTakesDaylightSaving() {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("America/New_York"));
        c.set(2020, Calendar.JULY, 1, 12, 0, 0);
        // In DATE-AND-TIME, byte 4 is the local hour, byte 8 the direction from UTC and byte 9 the
        // hours of offset; on this day the zone is on daylight time, so byte 9 is 4 rather than 5.
        byte[] b = new SnmpDateAndTime(c).getValue();
        assertEquals(12, b[4]);
        assertEquals('-', b[8]);
        assertEquals(4, b[9]);
    }

    /** An octet string longer than the bytes received, or a Counter64 of no bytes, is a decoding error. */
    @Test
    public void truncatedOrEmptyValuesAreDecodingErrors() {
        try {
            // The length 4 limits the decoder to the first four bytes, so the declared content
            // length of 3 runs past the end after 'a' and 'b'.
            new SnmpDecoder(new byte[] { 4, 3, 'a', 'b', 'c' }, 4).readOctetString(); // 'c' is left from an earlier packet
            fail();
        } catch (SnmpDecodingException expected) {
        }
        try {
            // Tag 70 is the Counter64 tag, and length 0 gives it no content bytes.
            new SnmpDecoder(new byte[] { 70, 0 }, 2).readBigInteger();
            fail();
        } catch (SnmpDecodingException expected) {
        }
    }

    /** A truncating encode returns the number of varbinds written; a TLV may end at the buffer's end. */
    @Test
    public void encoderFillsItsBuffer() throws Exception {
        SnmpPdu pdu = new SnmpPdu(-94, null, 1);
        for (int i = 0; i < 40; i++)
            pdu.addVarBind(vb(i, new SnmpOctetString(new byte[500])));
        BerEncoder e = new BerEncoder();
        // The 40 varbinds carry over 20000 bytes of content, and whatever count the encoder
        // returns must equal the number the decoder finds.
        int written = e.writePduWithLimit(pdu, true);
        assertEquals(written, new SnmpDecoder(e.toByteArray(), e.getLength()).readPdu().getVarBindCount());

        e = new BerEncoder();
        e.beginSequence();
        // Leaving 8 bytes for the two tag-and-length headers makes the content end exactly at the
        // buffer's end, which getLength must then report.
        e.writeTaggedOctets(4, new byte[e.buffer.length - 8]);
        e.endTlv();
        assertEquals(e.buffer.length, e.getLength());
    }
}
