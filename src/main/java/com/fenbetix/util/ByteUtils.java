package com.fenbetix.util;

public class ByteUtils
{
    /**
     * Check if a buffer starts with specified string
     * @param buf buffer in which a string is searched for
     * @param offset offset of buffer
     * @param length length of buffer
     * @param str string that will be searched for in the buffer
     * @return true if buf starts with str
     */
    public static boolean startsWith(byte[] buf, int offset, int length, String str)
    {
        // Each char is cast to a byte, so only single-byte characters can match.
        int strLen = str.length();
        if (length < strLen) return false;

        // Example: "GET" at offset 4 compares buf[4], buf[5] and buf[6]. offset + str.length()
        // must not exceed buf.length.
        for (int i = offset; i < offset + strLen; i++)
            if ((byte)str.charAt(i - offset) != buf[i]) {return false;}

        return true;
    }

    /**
     * Wrapper for String.indexOf(), searching the first <code>length</code>
     * bytes of the buffer.
     * @param buf
     * @param offset
     * @param length
     * @param str
     * @return int
     */
    public static int indexOf(byte[] buf, int offset, int length, String str)
    {
        // Decodes buf[0, length) with the platform default charset. The result is a char index in
        // that string, or -1.
        return new String(buf, 0, length).indexOf(str);
    }

    /**
     * Check if the byte is displayable. Control chars other than CR/LF,
     * and DEL (0x7f), are not displayable.
     * @param b byte
     * @return boolean
     */
    public static boolean isDisplayable(byte b)
    {
        // Bytes are signed, so 0x80 to 0xff are negative and count as not displayable.
        if ((b < 0x20 && b != 0xa && b != 0xd) || b == 0x7f) {
            return false;
        }
        return true;
    }

    /**
     * Replace all non-displayable chars with ' ' (blank space, 0x20).
     * CR/LF's are kept.
     * @param badData byte[]
     * @param inPlace whether to modify the given array instead of a copy
     * @return byte[]
     */
    public static byte[] updateNonDisplayable(byte[] badData, boolean inPlace)
    {
        // With inPlace true, the caller's array is changed and returned.
        byte[] goodData = badData;

        if (!inPlace) {
            goodData = new byte[badData.length];
            System.arraycopy(badData, 0, goodData, 0, badData.length);
        }

        for (int i = 0; i < badData.length; i++)
            if (!isDisplayable(goodData[i])) {goodData[i] = 0x20;}

        return goodData;
    }

    public static void main(String args[])
    {
    }
}
