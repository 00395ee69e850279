package com.fenbetix.util;

import java.io.PrintStream;

/**
 * Utility methods for dumping hex strings.
 */
public class HexDump
{
    private HexDump()
    {
    }
    
    /**
     * Dumps the specified string in hex format to System.out.
     */
    public static void hexDump(String s) 
    {
        if(s == null) return ;       
        // getBytes uses the platform default charset.
        hexDump(s.getBytes());
    }
    


    
    /**
     * Dump the buffer. Null byte that occurs at the end of buffer
     * is ignored by this method.
     */
    public static void hexDump(byte[] buffer, PrintStream printer)
    {
        hexDump(buffer, printer, null);
    }
    
    /**
     * Dump a complete <code>buffer</code>, ignoring trailing null bytes.
     *
     * @param buffer The data to dump
     */
    public static void hexDump(byte[] buffer, PrintStream printer, LoggerDelegate debugLogger)
    {
        if(buffer == null)
        {
            System.out.println("can't hex dump null");
            return ;
        }
        // Trailing zero bytes are trimmed: {1, 2, 0, 0} dumps 2 bytes, and an all-zero or empty
        // buffer prints nothing.
        int lastNonNullIndex = buffer.length - 1;
        for(; lastNonNullIndex >= 0; lastNonNullIndex--)
        {
            if(buffer[lastNonNullIndex] != 0) break;
        }
        hexDump(buffer, 0, lastNonNullIndex+1, printer, debugLogger);
    }


    
    public static void hexDump(byte[] buffer) 
    {
        hexDump(buffer, System.out);
    }
    
    public static void hexDump(byte[] buffer, int len)
    {
        if(buffer == null)
        {
            System.out.println("can't hex dump null");
            return ;
        }
        
        hexDump(buffer, 0, len);
    }

    public static void hexDump(byte[] buffer, int index, int len)
    {
        if(buffer == null)
        {
            System.out.println("can't hex dump null");
            return ;
        }
        
        hexDump(buffer, index, len, System.out);
    }
    
    public static void hexDump(byte[] buffer, int index, int len, 
                               PrintStream printer)
    {
        hexDump(buffer, index, len, printer, null);
    }
    
    /**
     * Dump a byte array to screen, providing a way to offset within
     * the array, and the number of bytes to display.
     * <p>Each output line holds up to 16 bytes in hex, followed by the
     * same bytes as characters, with non-printable bytes shown as '.'.
     *
     * @param buffer The array to hex dump
     * @param offset The offset within the array to start the hex dump
     * @param len The number of bytes to output.
     */
    public static void hexDump(byte buffer[], int offset, int len, PrintStream printer, LoggerDelegate debugLogger)
    {
        if(buffer == null)
        {
            printer.println("can't hex dump null");
            return ;
        }
        
        int		posInHexRow, posInHexLine;
        StringBuffer	line = new StringBuffer(256);
        int linePos = 0;
        int printlen;
        
        while (len > 0) 
        {
            // Rows hold 16 bytes, so 40 bytes print as rows of 16, 16 and 8.
            printlen = (len<=16) ? len : 16;
            for (posInHexRow = 0; posInHexRow < 16; posInHexRow++) 
            {
                // Short rows get three spaces per missing byte, so the character column always
                // starts 16 × 3 + 3 = 51 characters in.
                if(posInHexRow < printlen && 
                        offset + linePos+posInHexRow < buffer.length)
                {
                    line.append(decToHex(buffer[offset + linePos + posInHexRow])+" ");
                }
                else
                {
                    line.append("   ");    
                }
            }
            line.append("   ");
            
            
            for (posInHexLine = 0; posInHexLine<printlen && 
                    offset + linePos+posInHexLine < buffer.length;posInHexLine++)
            {
                // Bytes are signed, so 0x80 to 0xFF arrive negative, pass the < 0x20 test and show
                // as '.'.
                if(buffer[offset+linePos+posInHexLine] < 0x20  ||
                buffer[offset + linePos+posInHexLine] > 0x7f)
                {   
                    line.append(".");
                }
                else
                    line.append((char)buffer[offset+linePos+posInHexLine]);
            }

            String lineStr = line.toString();
            line.setLength(0);
            // When a logger is given, rows go to its debug level and the printer is not used.
            if(debugLogger != null)
            {    
                debugLogger.debug(lineStr);
            }
            else
                printer.println(lineStr);

            len -= printlen;
            linePos += printlen;
            // Stops once a row has reached past the end of the array, so a len larger than the
            // data ends after one partial row.
            if (offset+linePos-1>=buffer.length)
                break;
        }
    }

    
    public static void main(String[] args) 
    {
    }

  
    /**
     * Expects 0 to 15: 0 to 9 map to digits, and 10 to 15 map to 'A' to 'F'.
     */
    private static char toHexChar(byte b)
    {
        char ch;
        if(b < 10)
        {
            ch = (char)('0'+b);
            return ch;
        }
        else
        {
            ch = (char)('A'+b-10);
            return ch;
        }  
    }
    
    public static String decToHex(byte number)
    {
        StringBuffer result = new StringBuffer();
    	// The mask keeps the high nibble in 0 to 15 even for negative bytes: -1 (0xFF) gives "FF",
    	// and 0x3A gives "3A".
    	result.append(toHexChar((byte)((number & 0xF0) >> 4)));
    	result.append(toHexChar((byte)(number & 0x0F)));
    	return result.toString();
    }

}
