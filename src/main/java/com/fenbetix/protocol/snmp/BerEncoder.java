/*
 * Serializes SNMP messages as BER into the inherited buffer, moving the inherited offset forward
 * as each tag-length-value is written. Scalar writers emit a tag, a definite length and minimal
 * content bytes. Constructed values such as sequences, PDUs and OIDs are opened with beginTlv,
 * which writes a one-byte placeholder length and pushes the content start onto a stack. They are
 * closed with endTlv, which pops that start and patches in the real length. Each begin is paired
 * with an end in a finally block, so the stack stays balanced when a write overflows.
 * writeMessageWithLimit is the top-level path: message sequence, version and community or v3
 * context fields, then the PDU and its varbind list, which can be truncated when space runs out.
 */
package com.fenbetix.protocol.snmp;

import com.fenbetix.util.IntStack;
import com.fenbetix.util.Logger;
import com.fenbetix.util.StrUtil;

import java.math.BigInteger;

/**
 * BER encoder for SNMP messages.
 */
class BerEncoder extends AsnReader {
	/**
	 * Content-start offsets of the constructed values still open, innermost on top; each beginTlv
	 * pushes one and each endTlv pops one.
	 */
	private IntStack stack = new IntStack();
	/**
	 * Computed at construction from the buffer the superclass already holds; truncating writes
	 * stop adding varbinds once the offset reaches 80% of it, for example 800 of 1000 bytes.
	 */
	private int maxSafeOffset = (int) (buffer.length * 0.8);

	/**
	 * Clears the open-TLV stack along with the inherited state, so content starts left by a failed
	 * encode are not popped by the next one.
	 */
	void reset() {
		super.reset();
		stack.clear();
	}

	private final int putByteAt(int offset, byte value) throws SnmpBufferOverflowException {
		if (offset >= buffer.length)
			throw new SnmpBufferOverflowException();
		buffer[offset] = value;
		return offset + 1;
	}

	/**
	 * Advances offset only after the bounds check passes, so an overflow leaves offset unchanged.
	 */
	private final void writeByte(byte value) throws SnmpBufferOverflowException {
		putByteAt(this.offset, value);
		offset++;
	}

	/**
	 * Writes at the current offset but does not advance it; callers must assign the returned
	 * position back to offset.
	 */
	private int writeLength(int length) throws SnmpEncodingException {
		return writeLengthAt(length, offset);
	}

	/**
	 * Short form for 0..127, otherwise 0x81 plus one byte, or 0x82 plus two bytes; for example 200
	 * becomes 0x81 0xC8 and 300 becomes 0x82 0x01 0x2C.
	 */
	private int writeLengthAt(int length, int offset) throws SnmpEncodingException {
		if (length <= 0x007F)
			offset = putByteAt(offset, (byte) (length & 0x007F));
		else if (length <= 0xFF) {
			if ((buffer.length - offset) < 2)
				throw new SnmpBufferOverflowException();
			offset = putByteAt(offset, (byte) 0x81);
			offset = putByteAt(offset, (byte) (length & 0xFF));
		} else {
			if ((buffer.length - offset) < 3)
				throw new SnmpBufferOverflowException();
			offset = putByteAt(offset, (byte) 0x82);
			offset = putByteAt(offset, (byte) ((length >>> 8) & 0xFF));
			offset = putByteAt(offset, (byte) (length & 0xFF));
		}
		return offset;
	}

	int writeHeader(int code, int length) throws SnmpEncodingException {
		writeByte((byte) code);
		return writeLength(length);
	}

	int writeTaggedInt(int code, int i) throws SnmpEncodingException {
		// The mask covers the top byte plus the next bit, so a byte is dropped only while removing
		// it keeps the sign; 127 shrinks to 0x7F, 128 stops at two bytes 0x00 0x80, and -1 shrinks
		// to 0xFF.
		int mask = 0xff800000, length = 4;
		// drop leading bytes that only repeat the sign bit
		while (((i & mask) == 0 || (i & mask) == mask) && length > 1) {
			length--;
			i <<= 8;
		}
		offset = writeHeader(code, length);
		if ((buffer.length - offset) < length)
			throw new SnmpBufferOverflowException();
		mask = 0xff000000;
		while (length-- > 0) {
			writeByte((byte) ((i & mask) >>> 24));
			i <<= 8;
		}

		return offset;
	}

	/**
	 * Treats the value as unsigned: above 2147483647 bit 31 is set, so a zero byte is prepended
	 * and five bytes are written, keeping the encoded value positive.
	 */
	int writeTaggedLong(int code, long l) throws SnmpEncodingException {
		long mask = 0xff800000L;
		int length = 4;
		boolean needPadding = false;
		if (l > 2147483647L) {
			needPadding = true;
			length++;
		}
		// drop leading zero bytes
		while ((l & mask) == 0 && length > 1) {
			length--;
			l <<= 8;
		}
		offset = writeHeader(code, length);
		if ((buffer.length - offset) < length)
			throw new SnmpBufferOverflowException();

		if (needPadding) {
			writeByte((byte) 0);
			length--;
		}

		mask = 0xff000000L;
		while (length-- > 0) {
			writeByte((byte) ((l & mask) >>> 24));
			l <<= 8;
		}

		return offset;
	}

	int writeTaggedBigInteger(int code, BigInteger integer) throws SnmpEncodingException {
		// toByteArray already gives minimal big-endian two's complement, including any leading
		// zero a positive value needs.
		byte[] data = integer.toByteArray();
		offset = writeHeader(code, data.length);

		if ((buffer.length - offset) < data.length)
			throw new SnmpBufferOverflowException();

		for (int i = 0; i < data.length; i++)
			writeByte(data[i]);
		return offset;
	}

	int writeTagOnly(int code) throws SnmpEncodingException {
		return writeHeader(code, 0);
	}

	/**
	 * Returns the end of the copied data but leaves offset at the start of it;
	 * writeTaggedOctetsLength assigns the result.
	 */
	int writeTaggedBytes(int code, byte data[], int length) throws SnmpEncodingException {
		offset = writeHeader(code, length);
		if ((buffer.length - offset) < length)
			throw new SnmpBufferOverflowException();

		try {
			// A source array shorter than length surfaces as a buffer overflow rather than an
			// index error.
			System.arraycopy(data, 0, buffer, offset, length);
		} catch (ArrayIndexOutOfBoundsException ex) {
			throw new SnmpBufferOverflowException();
		}
		return offset + length;
	}

	int writeObjectIdBody(int code, int[] oid) throws SnmpEncodingException {
		if ((buffer.length - offset) < 1)
			throw new SnmpBufferOverflowException();

		beginTlv(code);
		try {
			int[] arcs = oid;
			// An OID with fewer than two arcs is encoded as 0.0, a single zero byte.
			if (arcs.length < 2)
				arcs = new int[] { 0, 0 };
			if ((arcs[0] < 0) || (arcs[0] > 2) || (arcs[1] < 0) || (arcs[1] > 40))
				throw new SnmpEncodingException("Invalid Object Identifier");
			// The first two arcs share one byte as 40 * first + second, for example 1.3 becomes
			// 43.
			writeByte((byte) (arcs[0] * 40 + arcs[1]));

			int count = 2;

			while (count < arcs.length) {
				// Masking reads each arc as an unsigned 32-bit value, so negative ints encode as
				// large sub-identifiers.
				long subid = arcs[count] & 0xffffffffL;

				++count;
				if (subid < 127) {
					if ((buffer.length - offset) < 1)
						throw new SnmpBufferOverflowException();
					writeByte((byte) subid);
					continue;
				}

				int groupMask = 0;
				int groupShift = 0;

				// find the highest 7-bit group that has bits set
				for (int mask = 0x7F, bits = 0; mask != 0; mask <<= 7, bits += 7) {
					// Candidate groups sit at bits 0, 7, 14, 21 and 28; the int mask shifts out to
					// zero after the fifth, ending the loop.
					if ((subid & mask) != 0) {
						groupMask = mask;
						groupShift = bits;
					}
				}

				// write the 7-bit groups high to low, all but the last with the continuation bit
				while (groupMask != 0x7F) {
					if ((buffer.length - offset) < 1)
						throw new SnmpBufferOverflowException();
					// ORing with the sign-extended 0x80 sets the continuation bit in the byte; for
					// 300 this writes 0x82, then 0x2C follows.
					writeByte((byte) (((subid & groupMask) >>> groupShift) | 0xFFFFFFFFFFFFFF80L));
					groupMask >>>= 7;
					groupShift -= 7;
					// The top group at bit 28 has only four bits, so after shifting right it
					// covers bits 21 to 24; it is widened to the full seven-bit group at bit 21.
					if (groupMask == 0x1E00000)
						groupMask = 0xFE00000;
				}
				if ((buffer.length - offset) < 1)
					throw new SnmpBufferOverflowException();
				writeByte((byte) (subid & groupMask));
			}
		} finally {
			// Runs even on an exception, so the stack entry pushed above is always popped.
			endTlv();
		}

		return offset;
	}

	// /////////////////////////////////////////////
	// Write Scalars that do not takes length
	// /////////////////////////////////////////////

	int writeInteger(int i) throws SnmpEncodingException {
		offset = writeTaggedInt(2, i);
		return offset;
	}

	int writeSnmpInt(SnmpInt value) throws SnmpEncodingException {
		offset = writeInteger(value.getValue());
		return offset;
	}

	int writeCounter64Value(BigInteger value) throws SnmpEncodingException {
		value.clearBit(65);
		offset = writeTaggedBigInteger(70, value);
		return offset;
	}

	int writeCounter64(SnmpCounter64 value) throws SnmpEncodingException {
		offset = writeCounter64Value(value.getValue());
		return offset;
	}

	int writeUnsigned(SnmpUInt value) throws SnmpEncodingException {
		offset = writeTaggedLong(66, value.getValue());
		return offset;
	}

	int writeTimeTicks(SnmpTimeTicks value) throws SnmpEncodingException {
		offset = writeTaggedLong(67, value.getValue());
		return offset;
	}

	/**
	 * Uses the same tag, 66, as writeUnsigned.
	 */
	int writeGauge32(SnmpGauge32 value) throws SnmpEncodingException {
		offset = writeTaggedLong(66, value.getValue());
		return offset;
	}

	int writeCounter32(SnmpCounter32 value) throws SnmpEncodingException {
		offset = writeTaggedLong(65, value.getValue());
		return offset;
	}

	int writeEndOfMibView(EndOfMibView object) throws SnmpEncodingException {
		offset = writeHeader(130, 0);
		return offset;
	}

	int writeNoSuchInstance(NoSuchInstance object) throws SnmpEncodingException {
		offset = writeHeader(129, 0);
		return offset;
	}

	int writeNoSuchObject(NoSuchObject object) throws SnmpEncodingException {
		offset = writeHeader(128, 0);
		return offset;
	}

	int writeNull() throws SnmpEncodingException {
		offset = writeTagOnly(5);
		return offset;
	}

	int writeSnmpNull(SnmpNull obj) throws SnmpEncodingException {
		return writeNull();
	}

	/**
	 * Copies already-encoded bytes with no header, checking only the source length.
	 */
	int writeRaw(byte[] raw, int length) throws SnmpEncodingException {
		if (length > raw.length)
			throw new SnmpBufferOverflowException();
		System.arraycopy(raw, 0, buffer, offset, length);
		offset += length;
		return offset;
	}

	// /////////////////////////////////////////////////////////////
	// Write Object That takes length
	// ////////////////////////////////////////////////////////////
	int writeOctetString(byte data[]) throws SnmpEncodingException {
		return writeTaggedOctets(4, data);
	}

	int writeTaggedOctets(int tag, byte data[]) throws SnmpEncodingException {
		return writeTaggedOctetsLength(tag, data, data.length);
	}

	int writeTaggedOctetsLength(int tag, byte data[], int length) throws SnmpEncodingException {
		if (data == null)
			throw new SnmpEncodingException("No data in octet string");
		offset = writeTaggedBytes(tag, data, length);
		return offset;
	}

	// write to buffer
	int writeSnmpOctetString(SnmpOctetString value) throws SnmpEncodingException {
		return writeTaggedOctets(4, value.getValue());
	}

	int writeIpAddress(SnmpIpAddress value) throws SnmpEncodingException {
		return writeTaggedOctets(64, value.getValue());
	}

	int writeOpaque(SnmpOpaque value) throws SnmpEncodingException {
		return writeTaggedOctets(68, value.getValue());
	}

	int writeBits(SnmpBits value) throws SnmpEncodingException {
		return writeTaggedOctets(4, value.getValue());
	}

	int writeObjectId(int oid[]) throws SnmpEncodingException {
		offset = writeObjectIdBody(6, oid);
		return offset;
	}

	int writeSnmpOid(SnmpOID oid) throws SnmpEncodingException {
		return writeObjectId(oid.getValue());
	}

	// //////////////////////////////////////////////////
	// PDU
	// /////////////////////////////////////////////////////
	int writeV1Trap(SnmpV1Trap trap) throws SnmpEncodingException {
		// Enterprise OID, agent address, generic and specific codes, timestamp, then the varbind
		// sequence, all inside the trap tag.
		beginTlv(SnmpConst.V1TRAP);
		try {
			writeSnmpOid(trap.enterprise);
			writeIpAddress(trap.ipAddress);
			writeInteger(trap.generic);
			writeInteger(trap.specific);
			writeTimeTicks(new SnmpTimeTicks(trap.timestamp));
			beginSequence();
			try {
				int count = trap.getVarBindCount();
				for (int i = 0; i < count; i++)
					writeVarBind(trap.getVarBind(i));
			} finally {
				endTlv();
			}
		} finally {
			endTlv();
		}
		return offset;
	}

	// ////////////////////////////////////////
	// PDU
	// ////////////////////////////////////////
	int writeVarBind(SnmpVarBind vb) throws SnmpEncodingException {
		beginSequence();
		try {
			writeSnmpOid(vb._name);
			// The value encodes itself through the encode method, which receives this encoder.
			vb.getValue().encode(this);
		} finally {
			endTlv();
		}
		return offset;
	}

	void beginSequence() throws SnmpEncodingException {
		beginTlv(48);
	}

	void beginTlv(int tagCode) throws SnmpEncodingException {
		// The placeholder 15 fits the short form, so the header is always two bytes and the pushed
		// offset is the first content byte.
		offset = writeHeader(tagCode, 15);
		stack.push(offset);
	}

	void endTlv() throws SnmpEncodingException {
		insertLength(stack.pop());
	}

	private void insertLength(int contentStart) throws SnmpEncodingException {
		// Inner TLVs are closed first, so this length already includes any growth of their
		// headers.
		int length = this.offset - contentStart;
		if (length <= 0x007F)
			writeLengthAt(length, contentStart - 1);
		else {
			// The long form needs one more byte than the placeholder up to 255 and two more above
			// it.
			int extraBytes = 1;
			if (length > 255)
				extraBytes++;

			if ((this.offset + extraBytes) > buffer.length)
				throw new SnmpBufferOverflowException("Buffer overflow: offset=" + (this.offset + extraBytes)
						+ ", data length=" + buffer.length);

			// Copies from the last byte backwards so that shifting right never overwrites bytes
			// that have not moved yet; for 200 content bytes everything moves by one, then 0x81
			// 0xC8 fills the placeholder and the gap.
			int i = this.offset - 1;
			do {
				buffer[i + extraBytes] = buffer[i];
			} while (--i >= contentStart);

			writeLengthAt(length, contentStart - 1);
			this.offset += extraBytes;
		}
	}

	int writePdu(SnmpPdu pdu) throws SnmpEncodingException {
		return writePduWithLimit(pdu, false);
	}

	/**
	 * Writes the PDU. When allowTruncate is set, stops adding varbinds once the
	 * buffer is full and returns the truncation index, otherwise returns 0.
	 */
	int writePduWithLimit(SnmpPdu pdu, boolean allowTruncate) throws SnmpEncodingException {
		int truncatedNumber = 0;
		int start = offset;

		beginTlv((byte) pdu.getCommand());
		try {
			writeInteger(pdu.requestID);
			writeInteger(pdu.errorStatus);
			writeInteger(pdu.errorIndex);

			beginSequence();
			try {
				int count = pdu.getVarBindCount();
				// End of the last varbind written in full, used as the rewind point.
				int startPos = offset;
				for (int i = 0; i < count; i++) {
					SnmpVarBind vb = pdu.getVarBind(i);
					if (!allowTruncate)
						writeVarBind(vb);
					else {
						// Checked before each varbind, so the varbind that crosses the mark is
						// still written and the next one is dropped.
						if (offset >= maxSafeOffset) {
							Logger.debug("Offset reach max safe capcity", offset);
							truncatedNumber = i;
							break;
						} // if
						try {
							writeVarBind(vb);
						} catch (SnmpBufferOverflowException e) {
							Logger.debug("SnmpBufferOverflowException occured. offset:" + offset + ", varbinds=" + i);
							// The failed varbind's own finally blocks have already popped its
							// stack entries, so rewinding the offset is enough to discard its
							// partial bytes before the list is closed.
							offset = startPos;
							truncatedNumber = i;
							break;
						}
					}
					startPos = offset;
				}// for
			} finally {
				endTlv();
			}
		} finally {
			endTlv();
		}
		return truncatedNumber;
	}// writePduWithLimit

	int writeMessage(SnmpPdu pdu, int version, String community, String setCommunity) throws SnmpEncodingException {
		return writeMessageWithLimit(pdu, version, community, setCommunity, false);
	}

	// limited - stop adding varbinds once the buffer cannot hold them
	int writeMessageWithLimit(SnmpPdu pdu, int version, String community, String setCommunity, boolean limited)
			throws SnmpEncodingException {
		beginSequence();
		try {
			// For v3 only the scoped-PDU fields are written here, and null context fields are
			// replaced on the PDU object itself.
			if (version == SnmpConst.SNMPV3) {
				if (pdu.contextEngineID == null)
					pdu.contextEngineID = new byte[0];
				if (pdu.contextName == null)
					pdu.contextName = "";
				writeTaggedOctets(4, pdu.contextEngineID);
				writeTaggedOctets(4, StrUtil.toBytes(pdu.contextName));
			} else {
				writeInteger(version);
				// A SET is sent with setCommunity; every other command uses community.
				if (pdu.getCommand() != SnmpConst.SET) {
					if (community == null)
						community = "";
					writeSnmpOctetString(new SnmpOctetString(community));
				} else {
					if (setCommunity == null)
						setCommunity = "";
					writeSnmpOctetString(new SnmpOctetString(setCommunity));
				}
			}
			return writePduWithLimit(pdu, limited);
		} finally {
			endTlv();
		}
	}

	int writeV1TrapMessage(SnmpV1Trap trap, String community) throws SnmpEncodingException {
		// Unlike writeMessage, this path always writes version SNMPV1 and returns the end offset
		// rather than a truncation index.
		beginSequence();
		try {
			writeInteger(SnmpConst.SNMPV1);
			writeSnmpOctetString(new SnmpOctetString(community));
			writeV1Trap(trap);
		} finally {
			endTlv();
		}
		return offset;
	}
}
