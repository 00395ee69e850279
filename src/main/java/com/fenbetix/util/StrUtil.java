package com.fenbetix.util;

/**
 * Static helpers for strings.
 */
public class StrUtil
{
    private StrUtil()
    {
    }

    /**
     * Returns true if the string is not empty and holds only the digits 0-9.
     */
    public static boolean isDigit(String s)
    {
        if (s == null || s.length() == 0)
        {
            return false;
        }
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (c < '0' || c > '9')
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the string with every occurrence of sub removed.
     */
    public static String remove(String s, String sub)
    {
        return replaceString(s, sub, "");
    }

    /**
     * Returns the string with every occurrence of from replaced by to.
     */
    public static String replaceString(String s, String from, String to)
    {
        if (s == null || from == null || from.length() == 0)
        {
            return s;
        }
        StringBuffer sb = new StringBuffer();
        int last = 0;
        int pos;
        while ((pos = s.indexOf(from, last)) >= 0)
        {
            sb.append(s.substring(last, pos)).append(to);
            last = pos + from.length();
        }
        sb.append(s.substring(last));
        return sb.toString();
    }

    /**
     * Returns the bytes of the string in the platform charset; the inverse of byteToString.
     */
    public static byte[] toBytes(String s)
    {
        return s.getBytes();
    }

    /**
     * Returns the string of the bytes in the platform charset; the inverse of toBytes.
     */
    public static String byteToString(byte[] bytes)
    {
        return new String(bytes);
    }

    /**
     * Returns a new string equal to s, or null if s is null.
     */
    public static String cloneString(String s)
    {
        return s == null ? null : new String(s);
    }

    /**
     * Returns s, or "" if s is null.
     */
    public static String convertNull(String s)
    {
        return s == null ? "" : s;
    }
}
