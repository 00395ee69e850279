package com.fenbetix.protocol.snmp;

/**
 * Represents an SNMPv2c Unsigned integer value.
 *  
 */
public class SnmpUInt implements SnmpDataType {
    // it holds unsigned 4 byte values
    long value = 0;

    /**
     * Constructs a SnmpUInt with its value initialized with 0.
     *  
     */
    public SnmpUInt() {
    }

    /**
     * Constructs a SnmpUInt with the specified string value.
     * 
     * @param value
     *            string presentation of an unsigned int.
     */
    public SnmpUInt(String value) {
        // parseLong followed by masking: "-1" gives 4294967295 and "4294967296" gives 0.
        // Non-numeric text throws NumberFormatException.
        this(Long.parseLong(value));
    }

    /**
     * Constructs a SnmpUInt with specified long value. The value is masked to
     * the range 0 to 4294967295, inclusively.
     * 
     * @param value
     *            the Java long value for this SnmpUInt.
     */
    public SnmpUInt(long value) {
        // Keeps the low 32 bits, so -1 becomes 4294967295.
        this.value = value & 0xffffffffL;
    }

    /**
     * Constructs a clone of this SnmpUInt.
     *  
     */
    public SnmpUInt(SnmpUInt uint) {
        this.value = uint.value;
    }

    /**
     * Returns the value of this SnmpUInt.
     *  
     */
    public long getValue() {
        // mask for unsigned int
        return (value & 0xffffffffL);
    }

    /**
     * Changes the value of this SnmpUInt object.
     * 
     * @param value
     *            the value of this unsigned integer.
     */
    public void setValue(long value) {
        // mask for unsigned int
        this.value = value & 0xffffffffL;
    }

    /**
     * Returns the SNMP type for SnmpUInt, ASN type = 0x42.
     */
    public int getType() {
        return 66;
    }

    /**
     * Returns the type string for SnmpUInt, i.e., "UnsignedInteger".
     */
    public String getTypeString() {
        return "UnsignedInteger";
    }

    /**
     * Returns the string presentation of this SnmpUInt.
     *  
     */
    public String toString() {
        return "" + getValue();
    }

    public SnmpDataType copy() {
        return new SnmpUInt(this);
    }

    /**
     * Encodes this UInt into a SNMP BER packet.
     */
    public int encode(BerEncoder encoder) throws SnmpEncodingException {
        return encoder.writeUnsigned(this);
    }

    /**
     * Returns true only if o is an SnmpUInt and has the same value as this object.
     */
    public boolean equals(Object o) {
        if (o == this) {
            return true;

        }

        if (o == null || !(o instanceof SnmpUInt)) {
            return false;

        }

        // Both values are masked, so equal numbers compare equal.
        return ((SnmpUInt) o).value == this.value;

    }

    public int hashCode() {
        // value always fits in 32 bits, so the shift gives 0 and the hash is the low word as an
        // int. For example, 4294967295 hashes to -1.
        return (int) (value ^ (value >> 32));

    }

}
