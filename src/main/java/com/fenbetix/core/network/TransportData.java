package com.fenbetix.core.network;

/**
 * A buffer of bytes passed to and from a transport. Only the first
 * <code>_length</code> bytes of <code>_data</code> are valid.
 *
 */
public class TransportData {

    /**
     * Size of the buffer of a new empty instance, which TCP reads into.
     */
    static final int DEFAULT_SIZE = 8192;

    public static int state;

    protected byte[] _data;
    protected int _length;

    /**
     * Creates an empty instance with a buffer of DEFAULT_SIZE bytes.
     */
    public TransportData() {
        _data = new byte[DEFAULT_SIZE];
        _length = 0;
    }

    /**
     * Creates an instance holding the first length bytes of data.
     *
     * @param data the buffer, kept as it is.
     * @param length the number of valid bytes.
     */
    public TransportData(byte[] data, int length) {
        _data = data;
        _length = length;
    }

    public byte[] getData() {
        return _data;
    }

    public void setData(byte[] data) {
        _data = data;
    }

    public int getLength() {
        return _length;
    }

    public void setLength(int length) {
        _length = length;
    }
}
