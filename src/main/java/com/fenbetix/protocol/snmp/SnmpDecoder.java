/*
 * Decodes BER-encoded SNMP messages held in a byte array into SnmpPdu, SnmpV1Trap and typed value
 * objects. readMessage checks the outer SEQUENCE, reads the version and community, peeks at the
 * PDU tag and hands off to readPdu or readTrap. Those read the header integers, then call
 * readVarBind until the varbind list length is used up, and readVarBind dispatches on the next
 * type byte through readValue. Every reader moves the shared offset forward, and readTag leaves
 * the last tag in the tag field, so callers must inspect tag right after the readTag call whose
 * tag they need.
 */
package com.fenbetix.protocol.snmp;

import com.fenbetix.core.network.TransportData;
import com.fenbetix.util.Logger;

import java.math.BigInteger;

class SnmpDecoder extends AsnReader
{
    /**
     * Count of valid bytes in buffer; readByte, readOctetString, readRemaining and the outer
     * length check in readMessage use it as the end, so array bytes past it are never consumed by
     * readByte.
     */
    int length;
    /**
     * Tag byte of the most recent readTag call; readMessage, readPdu, readTrap and readVarBind
     * compare it right after reading a header.
     */
    byte tag;
    /**
     * Shared instances returned by readValue for the three exception values, so every varbind
     * holding such a value gets the same object.
     */
    private static final SnmpDataType endOfMibView = new EndOfMibView();
    private static final SnmpDataType noSuchInstance = new NoSuchInstance();
    private static final SnmpDataType noSuchObject = new NoSuchObject();

    SnmpDecoder (TransportData transportData)
    {
        // Only getLength() bytes of getData() are treated as the message.
        this(transportData.getData(), transportData.getLength());
    }

    SnmpDecoder (byte[] data, int length)
    {
        this.buffer = data;
        this.length = length;
    }

    /**
     * Clears the base reader state along with the valid length and the last tag, so the decoder
     * needs new data before it can read again.
     */
    void reset ()
    {
        super.reset();
        length = 0;
        tag = 0;
    }

    /**
     * Reads a BER length after a tag. With VarBindContainer.flag at 0, short form returns the byte
     * itself, 0x81 reads one following byte and 0x82 reads a big-endian two-byte value. Example:
     * 0x82 0x01 0x2C gives 300.
     */
    int readLength () throws SnmpDecodingException
    {
        int flag = VarBindContainer.flag;
        int lengthOctets;
        // Guards against reading past the array before the first length byte.
        if (buffer.length - offset < 1)
        {
            throw new SnmpDecodingException(
                    "Buffer underflow error");
        }
        byte b = readByte();
        if ((b & 0x80) == 0)
        {
            b = (byte) (b & 0x7F); // clear the high order (size) bit
            int unsignedb = unsignedByte(b);
            if (flag == 0)
            {
                return unsignedb;
            }

        }
        // In long form the low seven bits give how many length octets follow.
        lengthOctets = b & 0x7F;
        // get length for using one byte.
        if (lengthOctets == 1)
        {
            if (buffer.length - offset < 1)
            {
                throw new SnmpDecodingException(
                        "Buffer underflow error");
            }
            int unsignedb = unsignedByte(readByte());
            if (flag == 0)
            {
                return unsignedb;
            }

        }
        // get length for using two bytes.
        if (lengthOctets == 2)
        {
            if (buffer.length - offset < 2)
            {
                throw new SnmpDecodingException(
                        "Buffer underflow error");
            }
            int unsignedb = unsignedByte(readByte());
            unsignedb = unsignedb << 8;
            unsignedb = unsignedb | unsignedByte(readByte());
            if (flag == 0)
            {
                return unsignedb;
            }

        }
        // Forms with more than two length octets, and the indefinite form 0x80, end here.
        throw new SnmpDecodingException("Invalid ASN.1 length: " + lengthOctets);
    }

    private static boolean isMultiByteTag (byte tag)
    {
        // Low five bits all set means the tag number continues in later bytes, which this decoder
        // does not accept.
        return ((tag & 0x1F) == 0x1F); // high-tag-number form
    }

    /**
     * Consumes one tag byte into the tag field and returns the content length that follows it,
     * leaving offset at the first content byte.
     */
    int readTag () throws SnmpDecodingException
    {
        if (buffer.length - offset < 1)
        {
            throw new SnmpDecodingException("Insufficent buffer length");
        }
        tag = readByte();
        if (isMultiByteTag(tag))
        {
            throw new SnmpDecodingException(
                    "Buffer underflow error");
        }
        else
        {
            return readLength();
        }
    }

    /**
     * Decodes a signed two's-complement INTEGER of up to four content bytes.
     */
    int readInt () throws SnmpDecodingException
    {
        int len = readTag();
        int num = 0;

        if (buffer.length - offset < len)
        {
            throw new SnmpDecodingException(
                    "Buffer underflow error");
        }
        if (len > 4)
        {
            throw new SnmpDecodingException(
                    "Integer too large: cannot decode");
        }

        boolean skipCheck = false;
        // The sign is peeked from the first content byte before any byte is consumed, and starting
        // from -1 fills the upper bits with ones.
        if ( (buffer[offset] & 0x80) == 0x80)
        { // negative value, sign-extend
            num = -1;
            skipCheck = VarBindContainer.flag != 0;
        }

        // Example: content FF 38 starts at -1, becomes -1 after FF, then 0xFFFFFF38, which is
        // -200.
        while (skipCheck || len-- > 0)
        {
            skipCheck = false;
            num = num << 8;

            num = num | unsignedByte(readByte());
        }
        return num;
    }

    /**
     * Decodes Counter32, Gauge32 and TimeTicks content as an unsigned 32-bit value held in a long.
     */
    long readUnsignedInt () throws SnmpDecodingException
    {
        int len = readTag();
        long num = 0;

        if (buffer.length - offset < len)
        {
            throw new SnmpDecodingException(
                    "Buffer underflow error");

        }
        // Five bytes are allowed so a leading 00 can precede a value whose top bit is set, as in
        // 00 FF FF FF FF, which gives 4294967295.
        if (len > 5)
        {
            throw new SnmpDecodingException(
                    "Integer too large: cannot decode");
        }

        boolean skipCheck = false;
        if ( (buffer[offset] & 0x80) == 0x80)
        { // negative value, sign-extend
            num = -1L;
            skipCheck = VarBindContainer.flag != 0;
        }

        while (skipCheck || len-- > 0)
        {
            skipCheck = false;
            num = num << 8;

            num = num | unsignedByteLong(readByte());
        }

        // unsigned in 4 bytes.
        return num & 0xFFFFFFFFL;
    }

    /**
     * Decodes Counter64 content. Up to nine bytes allow a leading zero before eight value bytes,
     * and BigInteger reads them as big-endian two's complement, so 00 FF…FF stays positive.
     */
    BigInteger readBigInteger () throws SnmpDecodingException
    {
        int len = readTag();
        int i;
        byte[] buf;

        if (buffer.length - offset < len)
        {
            throw new SnmpDecodingException(
                    "Buffer underflow error");

        }
        if (len > 9)
        {
            throw new SnmpDecodingException(
                    "Integer too large: cannot decode");
        }

        // A zero-length buffer cannot form a BigInteger value, so empty content is rejected here.
        if (len == 0)
        {
            throw new SnmpDecodingException("Malformed ASN.1 Type");
        }

        buf = new byte[len];

        boolean skipCheck = VarBindContainer.flag != 0;
        i = 0;

        while (skipCheck || i < len)
        {
            skipCheck = false;
            buf[i] = readByte();
            i++;
        }
        return new BigInteger(buf);
    }

    /**
     * Consumes a NULL-style header and requires zero content length; the tag itself is not
     * checked, which lets readValue reuse it for the exception tags.
     */
    void readNull () throws SnmpDecodingException
    {
        int len = readTag();
        if (len != 0)
        {
            throw new SnmpDecodingException("Malformed ASN.1 Type");
        }
    }

    /**
     * Copies length-prefixed content bytes out of the buffer and moves offset past them.
     */
    byte[] readOctetString () throws SnmpDecodingException
    {
        int len = readTag();

        // Bound uses the valid length, not the array size, so content cannot reach past the
        // declared message end.
        if (this.length - offset < len)
        {
            throw new SnmpDecodingException(
                    "Insufficent buffer length." + " buf size:" + buffer.length +
                    ", offset:" + offset + ", length:" + len);
        }

        byte[] str = new byte[len];
        try
        {
            System.arraycopy(buffer, offset, str, 0, len);
        }
        catch (ArrayIndexOutOfBoundsException ex)
        {
            throw new SnmpDecodingException(
                    "Buffer underflow exception");
        }
        offset += len;
        return str;
    }

    /**
     * Accepts any version code from SNMPV1 through SNMPV3 inclusive.
     */
    boolean isSupportedVersion (int version)
    {
        if ( (version < SnmpConst.SNMPV1) || (version > SnmpConst.SNMPV3))
        {
            return false;
        }
        return true;
    }

    /**
     * Decodes an OBJECT IDENTIFIER into its subidentifiers.
     */
    int[] readOid () throws SnmpDecodingException
    {
        int result[];
        int length = readTag();

        if (buffer.length - offset < length)
        {
            throw new SnmpDecodingException(
                    "Buffer underflow error");

        }
        if (length == 0)
        {
            // Empty content yields the two-element OID 0.0.
            return new int[] {0, 0};
        }
        int index = 0;
        int tempOID[] = new int[length + 1];

        // the first two subidentifiers are decoded out of the first byte:
        //              subid1 = first / 40;
        //              subid2 = first % 40;

        length--;
        int first = unsignedByte(readByte());
        tempOID[index++] = first / 40;
        tempOID[index++] = first % 40;

        boolean skipCheck = VarBindContainer.flag != 0;
        // Each pass decodes one subidentifier; for instance 81 00 builds 1 then (1 << 7) | 0 =
        // 128.
        while (skipCheck || length > 0)
        {
            skipCheck = false;
            int num = 0;
            boolean stop = false;
            // base-128 subidentifier, high bit set on all but the last byte
            do
            {
                // Stops a subidentifier whose continuation bit runs past the OID content.
                if (length <= 0)
                {
                    throw new SnmpDecodingException("Malformed OID encoding");
                }
                byte b = readByte();

                num = (num << 7) | (b & 0x7F);
                length--;

                if ( (b & 0x80) == 0)
                {
                    stop = true;
                }
            }
            while (stop != true);
            if (index >= tempOID.length)
            {
                throw new SnmpDecodingException("Malformed OID encoding");
            }
            tempOID[index++] = num;
        }
        // When the OID used fewer slots than the bound, it is trimmed to the exact count.
        if (index == tempOID.length)
        {
            return tempOID;
        }
        else
        {
            result = new int[index];
            System.arraycopy(tempOID, 0, result, 0, index);
            return result;
        }
    }

    /**
     * Decodes a whole message, or with readPduOnly only a PDU starting at the current offset, in
     * which case no version or community is set.
     */
    SnmpDataType readMessage (boolean readPduOnly) throws SnmpDecodingException
    {
        SnmpV1Trap v1trap = null;
        SnmpPdu pdu = null;
        int snmpversion, length;
        String community = null;
        SnmpDataType result = null;

        if (readPduOnly)
        {
            result = readPdu();
        }
        else
        {
            length = readTag();
            // 48 is the universal SEQUENCE tag (0x30) that wraps the whole message.
            if (tag != 48)
            {
                throw new SnmpDecodingException(
                        "Invalid SNMP ASN.1 type");
            }

            // Rejects a message whose outer SEQUENCE claims more bytes than were received, logging
            // the data for inspection.
            if ( (length > (this.length - offset)))
            {
                Logger.error("advertised length=" + length + ", length=" +
                             this.length + ", offset=" + offset);
                Logger.hexDump(buffer, 0, this.length);
                throw new SnmpDecodingException("Corrupted UDP packet.");
            }
            snmpversion = readInt();

            if (isSupportedVersion(snmpversion))
            {
                // The community bytes become a String in the platform default charset.
                community = new String(readOctetString());
            }
            else
            {
                throw new SnmpDecodingException(
                        "Unsupported SNMP version");
            }

            // peek at the PDU tag without consuming it
            int oldOffset = offset;
            readTag();

            // Rewinding keeps the PDU header for readPdu or readTrap to read again, while tag
            // still holds the peeked value for the switch.
            offset = oldOffset;

            switch (tag)
            {
            case SnmpConst.GET: // GetRequest
            case SnmpConst.GET_NEXT: // GetNextRequest
            case SnmpConst.RESPONSE: // Response
            case SnmpConst.SET: // SetRequest
            case SnmpConst.GET_BULK: // GetBulkRequest
            case SnmpConst.INFORM: // InformRequest
            case SnmpConst.V2TRAP: // SNMPv2 Trap
            case SnmpConst.REPORT: // Report
                pdu = readPdu();

                // Version and community are attached here because readPdu reads only the PDU
                // itself.
                pdu.version = snmpversion;
                pdu.community = community;
                result = pdu;

                break;
            case SnmpConst.V1TRAP: // SNMPv1 Trap
                // A v1 trap has its own layout and gets only the community, not the version.
                v1trap = readTrap();

                v1trap.community = community;
                result = v1trap;

                break;
            default:
                throw new SnmpDecodingException(
                        "No matching PDU type found");
            }
        }

        return result;
    }

    /**
     * Reads a PDU header, picks a subclass by command, then reads request ID, error status, error
     * index and the varbind list.
     */
    SnmpPdu readPdu () throws SnmpDecodingException
    {
        // PDU ::=
        // SEQUENCE {
        // requestID
        // Integer32, errorStatus INTEGER, -- sometimes ignored
        // errorIndex INTEGER, -- sometimes ignored
        // variableBindings VarBindList -- values are sometimes ignored }
        SnmpPdu pdu = null;

        int length = 0;

        length = readTag();

        byte command = tag;
        int oldoffset = offset;

        // The command decides the concrete PDU class, and the same tag is stored as command.
        if (command == SnmpConst.V2TRAP)
        {
            pdu = new SnmpTrap();
        }
        else if (command == SnmpConst.INFORM)
        {
            pdu = new SnmpInform();
        }
        else
        {
            pdu = new SnmpPdu();
        }

        pdu.command = command;
        pdu.requestID = readInt();

        pdu.errorStatus = readInt();

        pdu.errorIndex = readInt();

        // This readTag overwrites tag with the varbind list's tag, which is why command was saved
        // first.
        length = readTag();
        if (tag != 48)
        {
            throw new SnmpDecodingException("Invalid SNMP variable list");
        }

        oldoffset = offset;
        pdu.removeAllVarBinds();
        SnmpVarBind snmpVarBind = null;
        // Each varbind's consumed byte count is taken from the list length, so the loop ends once
        // the advertised list is read. Example: a list of 30 bytes holding two 15-byte varbinds
        // stops after two passes.
        while (length > 0)
        {
            snmpVarBind = readVarBind();

            length -= (offset - oldoffset);
            oldoffset = offset;
            pdu.addVarBind(snmpVarBind);

            // mark the pdu when a varbind holds an endOfMibView,
            // noSuchInstance or noSuchObject exception value
            int tag = snmpVarBind.getValue().getType();
            // 128, 129 and 130 are the context tags for noSuchObject, noSuchInstance and
            // endOfMibView.
            if ( (tag == 130) ||
                (tag == 129) ||
                (tag == 128))
            {
                pdu.pending = true;
            }
        }
        return pdu;
    }

    /**
     * Reads an SNMPv1 trap PDU whose fields follow the layout listed below, then its varbind list.
     */
    SnmpV1Trap readTrap () throws SnmpDecodingException
    {
        // TRAP -PDU ::= [4] IMPLICIT SEQUENCE {
        // enterprise OBJECT IDENTIFIER,
        // agent-addr NetworkAddress,
        // generic-trap INTEGER,
        // specific-trap INTEGER,
        // time-stamp TimeTicks,
        // variable-bindings
        // VarBindList }
        // NetworkAddress ::= CHOICE {
        // internet IpAddress,
        // }
        // IpAddress ::= SEQUENCE {
        // IMPLICIT OCTET STRING (SIZE (4))
        //

        SnmpV1Trap snmpTrap = new SnmpV1Trap();

        this.readTag();
        int oldoffset = offset;
        // The trap tag is checked after readTag because the PDU length itself is not used.
        if (SnmpConst.V1TRAP != this.tag)
        {
            throw new SnmpDecodingException("Invalid SNMP command, Not a Trap");
        }

        snmpTrap.enterprise = new SnmpOID(readOid());
        // The agent address is taken as raw octet-string content.
        snmpTrap.ipAddress = new SnmpIpAddress(readOctetString());
        snmpTrap.generic = readInt();
        snmpTrap.specific = readInt();

        // Time stamp is TimeTicks, so it is read as unsigned.
        snmpTrap.timestamp = readUnsignedInt();

        int length = readTag();
        if (tag != 48)
        {
            throw new SnmpDecodingException("Invalid SNMP variable list");
        }

        oldoffset = offset;
        snmpTrap.removeAllVarBinds();

        SnmpVarBind snmpVarBind = null;

        // Same byte-count loop as readPdu, but without marking exception values.
        while (length > 0)
        {
            snmpVarBind = readVarBind();

            length -= (offset - oldoffset);
            oldoffset = offset;

            snmpTrap.addVarBind(snmpVarBind);
        }
        return snmpTrap;
    }

    /**
     * Reads one varbind SEQUENCE: an OID name followed by a value.
     */
    SnmpVarBind readVarBind () throws SnmpDecodingException
    {
        SnmpVarBind varBind = new SnmpVarBind();
        int len = readTag();

        if (buffer.length - offset < len)
        {
            throw new SnmpDecodingException(
                    "Buffer underflow error");
        }
        if (tag != 48)
        {
            throw new SnmpDecodingException("Invalid ASN.1 type");
        }

        varBind._name = new SnmpOID(readOid());
        // The type byte is peeked here without consuming it, since the chosen decode method reads
        // the full header itself.
        varBind._value = readValue(buffer[offset]);

        return varBind;
    }

    /**
     * Consumes and returns every byte from the current offset to the valid length; an offset
     * already at the end yields an empty array.
     */
    byte[] readRemaining ()
    {
        int len = this.length - offset;
        byte[] retval = new byte[len];
        System.arraycopy(buffer, offset, retval, 0, len);
        offset += len;
        return retval;
    }

    void decodeInteger (SnmpInt v) throws SnmpDecodingException
    {
        v.setValue(readInt());
    }

    void decodeUnsigned (SnmpUInt v) throws SnmpDecodingException
    {
        v.setValue(readUnsignedInt());
    }

    void decodeCounter64 (SnmpCounter64 v) throws SnmpDecodingException
    {
        v.setValue(readBigInteger());
    }

    void decodeOctetString (SnmpOctetString v) throws SnmpDecodingException
    {
        v.setValue(readOctetString());
    }

    void decodeBits (SnmpBits v) throws SnmpDecodingException
    {
        v.setValue(readOctetString());
    }

    void decodeOid (SnmpOID v) throws SnmpDecodingException
    {
        v.setValue(readOid());
    }

    void decodeNull (SnmpNull v) throws SnmpDecodingException
    {
        readNull();
    }

    /**
     * Builds a value object matching the type byte and fills it from the buffer, so the result's
     * class reflects the wire tag.
     */
    private SnmpDataType readValue (byte type) throws SnmpDecodingException
    {
        SnmpDataType result = null;

        int typeCode = unsignedByte(type);
        switch (typeCode)
        {
        // IpAddress (application tag 0x40) shares octet-string decoding.
        case 64: // IpAddress
            result = new SnmpIpAddress();

            decodeOctetString( (SnmpIpAddress) result);

            break;
        case 65: // Counter32

            decodeUnsigned( (SnmpCounter32) (result = new SnmpCounter32()));

            break;
        case 66: // Gauge32 / Unsigned32
            result = new SnmpGauge32();
            decodeUnsigned( (SnmpGauge32) result);
            break;
        case 67: // TimeTicks

            decodeUnsigned( (SnmpTimeTicks) (result = new SnmpTimeTicks()));

            break;
        // Counter64 (0x46) needs up to 64 bits, so it goes through BigInteger instead of the
        // 32-bit path.
        case 70: // Counter64

            decodeCounter64( (SnmpCounter64) (result = new SnmpCounter64()));

            break;
        case 68: // Opaque

            decodeOctetString( (SnmpOpaque) (result = new SnmpOpaque()));

            break;
        case 2: // INTEGER

            decodeInteger( (SnmpInt) (result = new SnmpInt()));

            break;
        case 3: // BIT STRING

            decodeBits( (SnmpBits) (result = new SnmpBits()));

            break;
        case 4: // OCTET STRING

            decodeOctetString( (SnmpOctetString) (result = new SnmpOctetString()));

            break;
        case 5: // NULL

            decodeNull( (SnmpNull) (result = new SnmpNull()));

            break;
        case 6: // OBJECT IDENTIFIER

            decodeOid( (SnmpOID) (result = new SnmpOID()));

            break;
        // The exception values carry no content; readNull checks that, then the shared instance is
        // returned.
        case 128: // noSuchObject
            readNull();

            result = noSuchObject;

            break;
        case 129: // noSuchInstance
            readNull();

            result = noSuchInstance;

            break;
        case 130: // endOfMibView
            readNull();

            result = endOfMibView;

            break;
        // Any tag outside the listed ones, including application types not handled here, aborts
        // decoding.
        default:
            throw new SnmpDecodingException("Unknown ASN type:" + typeCode);
        }

        return result;
    }

    /**
     * Reads the SNMP version from an encoded message.
     * @param data byte[]
     * @param length int
     * @throws SnmpDecodingException
     * @return int
     */
    public static int getSnmpVersion (byte[] data, int length)
            throws SnmpDecodingException
    {
        // Reads the outer SEQUENCE header without checking its tag, then decodes the first INTEGER
        // inside, which is the version field.
        SnmpDecoder decoder = new SnmpDecoder(data, length);
        decoder.readTag();
        return decoder.readInt();
    }

    private static int unsignedByte (byte b)
    {
    	// Maps a signed byte to 0..255; for example -1 becomes 255.
    	return (b < 0) ? b + 256 : b;
    }

    private static long unsignedByteLong (byte b)
    {
    	// Same mapping as unsignedByte, but widened to long for the 64-bit shifts in
    	// readUnsignedInt.
    	return (b < 0) ? b + 256L : b;
    }

    private final byte readByte () throws SnmpDecodingException
    {
        // Bound is the valid length, not the array size, so trailing bytes in a larger array stay
        // unread.
        if (this.offset < this.length)
        {
            return buffer[offset++];
        }
        else
        {
            throw new SnmpDecodingException("Corrupted snmp message");
        }
    }

}
