package com.fenbetix.util;

/**
  Split a string into substrings by the delimiter
*/
public class StringSplitter
{
    private StringSplitter()
    {
    }

    /**
     Split the string into substrings by the delimiter. Quoted substring enclosed in
     quoteStart and quoteEnd won't be splitted.
     @param s String to split
     @param delim delimiter
     @param trim true if trim leading/tailing whitespaces, false otherwise
     @param quoteStart marks the start of quotes
     @param quoteEnd the end of quotes
    */
    public static String[] parse(String s, char delim,
            boolean trim, String quoteStart, String quoteEnd)
    {
        if (s == null)
        {
            return null;
        }
        int sLength = s.length();
        StringList sl = new StringList();

        // lastPos is the delimiter before the current segment. currPos is where the delimiter
        // search resumes, which moves past quoted text.
        int lastPos = -1;
        int currPos = -1;
        int nextPos = -1;
        do
        {
            nextPos = s.indexOf(delim, currPos + 1);
            if (nextPos < 0)
            {
                // Empty input yields a single "".
                String lastSegment = s.substring(lastPos + 1);
                if (trim)
                {
                    lastSegment = lastSegment.trim();
                }
                sl.add(lastSegment);
                break;
            }

            // Adjacent or leading delimiters yield "": ",a" gives ["", "a"]. A trailing delimiter
            // yields a trailing "".
            if (nextPos == lastPos + 1)
            {
                sl.add("");
                lastPos = nextPos;
                currPos = lastPos;
                continue;
            }

            // if there's quoteStart between currPos and nextPos, then it's quote suppression
            int quotStart = s.indexOf(quoteStart, currPos + 1);
            if (quotStart >= 0 && quotStart < nextPos)
            {
                int quotEnd = s.indexOf(quoteEnd, quotStart + 1);
                // On an unterminated quote the delimiter splits as usual.
                if (quotEnd > 0)
                {
                    // Skips past the closing quote while lastPos stays put, so the segment keeps
                    // its quotes. a,"b,c",d gives a, "b,c" and d.
                    currPos = quotEnd;
                    continue;
                }
            }
            String firstSegment = s.substring(lastPos + 1, nextPos);
            if (trim)
            {
                firstSegment = firstSegment.trim();
            }
            sl.add(firstSegment);
            lastPos = nextPos;
            currPos = lastPos;
        } while(true);
        return sl.toArray();
    }

    /**
     Similar to parse(String, char, boolean, String, String) except no quote handling.
     Returns null for null input
    */
    public static String[] parse(String s, char delim, boolean trim)
    {
        if (s == null)
        {
            return null;
        }
        int sLength = s.length();
        StringList sl = new StringList();

        int lastPos = -1;
        int nextPos = -1;
        do
        {
            // No quote handling: every delimiter splits. "a,,b" gives ["a", "", "b"].
            nextPos = s.indexOf(delim, lastPos + 1);
            if (nextPos < 0)
            {
                String lastSegment = s.substring(lastPos + 1);
                if (trim)
                {
                    lastSegment = lastSegment.trim();
                }
                sl.add(lastSegment);
                break;
            }
            if (nextPos == lastPos + 1)
            {
                sl.add("");
                lastPos = nextPos;
                continue;
            }
            String firstSegment = s.substring(lastPos + 1, nextPos);
            if (trim)
            {
                firstSegment = firstSegment.trim();
            }
            sl.add(firstSegment);
            lastPos = nextPos;

        } while(true);
        return sl.toArray();
    }

    /**
     Similar to parse(String, char, boolean, String, String) except no trim and quote handling.
     Returns null for null input
    */
    public static String[] parse(String s, char delim)
    {
        return parse(s, delim, false);
    }

    public static void main(String[] args)
    {
        String s = "1,\"2,\"ab\",ttt1,\"3,,a\"222\",4";
        if (args.length > 0)
        {
            s = args[0];
        }
    }
}
