/*
 * Holds the raw bytes of an SNMP OCTET STRING value, copied in on construction, and turns them
 * into text for display. toString shows readable text when the bytes are displayable and falls
 * back to toHexString otherwise. The static getBytes reverses that hex form, and
 * convertPhysAddress packs a typed hardware address into one character per byte. Several methods
 * read VarBindContainer.flag to choose between the do-while and the plain form of their loops.
 */
package com.fenbetix.protocol.snmp;

import com.fenbetix.util.ByteUtils;
import com.fenbetix.util.Logger;
import com.fenbetix.util.StrUtil;
import com.fenbetix.util.StringSplitter;

// Referenced classes of package com.fenbetix.protocol.snmp:
//			SnmpDataType, BerEncoder, VarBindContainer

public class SnmpOctetString
	implements SnmpDataType
{

	/**
	 * A null array means no value: getLength reports 0, toString returns "", and equals and
	 * hashCode treat it as a value of its own.
	 */
	public SnmpOctetString()
	{
		bytes = null;
	}

	public SnmpOctetString(String s)
	{
		// String.getBytes uses the platform default charset, so the stored bytes can differ
		// between platforms for non-ASCII text.
		this(s.getBytes());
	}

	public SnmpOctetString(byte value[])
	{
		this();
		if(value != null)
		{
			// The copy means later changes to the caller's array do not reach this object.
			bytes = new byte[value.length];
			System.arraycopy(value, 0, bytes, 0, value.length);
		}
	}

	public SnmpOctetString(SnmpOctetString other)
	{
		// Goes through the byte[] constructor, so a source holding null yields a copy holding
		// null.
		this(other.bytes);
	}

	public int getLength()
	{
		int i = 0;
		if(bytes != null)
			i = bytes.length;
		return i;
	}

	public int getType()
	{
		// 4 is the universal BER tag for OCTET STRING.
		return 4;
	}

	public String getTypeString()
	{
		return "OctetString";
	}

	public String toString()
        {
          // with a non-zero flag each loop body runs once before its bound is checked
          int flag=VarBindContainer.flag;
          
          if(bytes == null)
            return "";
          boolean isDisplayable = true;

          if (flag!=0)
          {
            int j = 0;
            do
            {
              if(!ByteUtils.isDisplayable(bytes[j]))
                isDisplayable = false;
              j++;
            } while(j < bytes.length-1);
          }

          if (flag==0)
          {
            // This scan stops before the last byte and stops at the first byte that is not
            // displayable, leaving isDisplayable false.
            for(int j = 0; j < bytes.length-1; j++)
              if(!(isDisplayable = ByteUtils.isDisplayable(bytes[j])))
              {
                break;
              }
          }

          byte value[] = bytes;
          // Only a trailing null in a string longer than one byte is cut off, so {0x41, 0x42,
          // 0x00} prints as the text of {0x41, 0x42}.
          if(bytes.length > 1 && bytes[bytes.length - 1] == 0)
          {
            // drop the trailing null byte
            byte trimmed[] = new byte[bytes.length - 1];
            System.arraycopy(value, 0, trimmed, 0, bytes.length - 1);
            value = trimmed;
          }

          // With a single byte the scan above never runs when flag is 0. A lone null becomes an
          // empty array, and a lone non-displayable byte sets isDisplayable false, so {0x07} comes
          // back as "0x07".
          if(bytes.length == 1)
          {
            if(bytes[0] == 0)
              value = new byte[0];
            else
            if(!(isDisplayable = ByteUtils.isDisplayable(bytes[0])))
              value = new byte[0];
          }

          // The hex fallback reads the untrimmed bytes, not value.
          if(isDisplayable)
            return StrUtil.byteToString(value);
          else
            return toHexString();
        }

	public String toString2()
	{
		// Converts the bytes as stored, with no trimming and no hex fallback.
		return StrUtil.byteToString(bytes);
	}

	public String toHexString()
	{
          int flag=VarBindContainer.flag;
          
          // Four characters are reserved per byte: "0x", two digits and a separator.
          StringBuffer buffer = new StringBuffer(bytes.length * 4);

          if(flag!=0)
          {
            int i = 0;
            do
            {
              buffer.append("0x");
              // Masking with 255 undoes sign extension, so byte -1 becomes 255 and prints as "FF".
              // Values below 16 get a leading zero, so 10 prints as "0A".
              int j = 255 & bytes[i];
              if(j < 16)
                buffer.append('0');
              buffer.append(Integer.toString(j, 16).toUpperCase());
              // The space goes only between entries, so {10, -1} gives "0x0A 0xFF" with no
              // trailing space.
              if(i < bytes.length - 1)
                buffer.append(' ');
              i++;
            } while(i < bytes.length);
          }

          if(flag == 0)
          {
            for(int i = 0; i < bytes.length; i++)
            {
              buffer.append("0x");
              int j = 255 & bytes[i];
              if(j < 16)
                buffer.append('0');
              buffer.append(Integer.toString(j, 16).toUpperCase());
              if(i < bytes.length - 1)
                buffer.append(' ');
            }
          }


          return buffer.toString();
        }

	public SnmpDataType copy()
	{
		return new SnmpOctetString(this);
	}

	public byte[] getValue()
	{
		// Returns the stored array itself, so changes made by the caller change this value.
		return bytes;
	}

	public void setValue(byte value[])
	{
		// Stores the caller's array without copying it, unlike the constructors.
		bytes = value;
	}

	public int encode(BerEncoder encoder)
		throws SnmpEncodingException
	{
		return encoder.writeSnmpOctetString(this);
	}

	public boolean equals(Object obj)
        {
          int flag=VarBindContainer.flag;

          if(obj == this)
            return true;
          if(obj == null || !(obj instanceof SnmpOctetString))
            return false;
          byte other[] = ((SnmpOctetString)obj).bytes;

          // Two null arrays are equal, and a null array never equals a non-null one.
          if(other == null || bytes == null)
            return other == bytes;
          if(other.length != bytes.length)
            return false;

          if (flag!=0)
          {
            int i = 0;
            do
            {
              if(bytes[i] != other[i])
                return false;
              i++;
            } while(i < bytes.length);
          }


          if (flag == 0)
          {
            for(int i = 0; i < bytes.length; i++)
              if(bytes[i] != other[i])
                return false;
          }

          return true;
        }

	public int hashCode()
        {
          int flag=VarBindContainer.flag;

          int i = 0;
          if(bytes == null)
            return i;

          if (flag!=0)
          {
            int j = 0;
            do
            {
              // Bytes enter signed, as h = 31 * h + b. For {1, 2} that is 31 * 1 + 2 = 33. A null
              // array hashes to 0, which agrees with equals.
              i = 31 * i + (int)bytes[j];
              j++;
            } while(j < bytes.length);
          }

          if(flag == 0)
          {

            for(int j = 0; j < bytes.length; j++)
              i = 31 * i + (int)bytes[j];
          }

          return i;
        }

	public static byte[] getBytes(String s)
        {
          int flag=VarBindContainer.flag;

          // Removing "0x" and then splitting on spaces accepts toHexString output: "0x0A 0xFF"
          // becomes "0A FF".
          s = StrUtil.replaceString(s, "0x", "");
          String parts[] = StringSplitter.parse(s, ' ', true);
          byte result[] = new byte[parts.length];

          if (flag!=0)
          {
            int i = 0;
            do
            {
              // Each part is parsed as hex and cast down to its low 8 bits, so "FF" gives -1. A
              // part that is not hex throws NumberFormatException to the caller.
              result[i] = (byte)Integer.parseInt(parts[i], 16);
              i++;
            } while(i < parts.length);
          }

          if (flag == 0)
          {

            for(int i = 0; i < parts.length; i++)
              result[i] = (byte)Integer.parseInt(parts[i], 16);

          }

          return result;
        }

	public static String convertPhysAddress(String s)
        {
          int flag=VarBindContainer.flag;
          try
          {
            // Upper-casing lets lower-case hex letters pass the digit filter below.
            s = s.trim().toUpperCase();
            // Sized to the whole input, since at most every character is a digit. i counts the
            // digits actually kept.
            byte digits[] = new byte[s.length()];
            int i = 0;

            // keep only the hex digits
            if (flag!=0)
            {
              int j = 0;
              do
              {
                char c = s.charAt(j);
                if((c <= '9' && c >= '0') || (c <= 'F' && c >= 'A'))
                  digits[i++] = (byte)c;
                j++;
              } while(j < s.length());

            }

            if (flag == 0)
            {
              for(int j = 0; j < s.length(); j++)
              {
                char c = s.charAt(j);
                if((c <= '9' && c >= '0') || (c <= 'F' && c >= 'A'))
                  digits[i++] = (byte)c;
              }


            }

            // Two digits make one byte: "00:1a:2b" keeps "001A2B" and yields the bytes 0x00, 0x1A
            // and 0x2B.
            int k = i / 2;
            byte result[] = new byte[k];
            int l = 0;

            if(flag!=0)
            {
              int i1 = 0;
              do
              {
                int j1 = Integer.parseInt(new String(digits, i1, 2, "ISO-8859-1"), 16);
                result[l++] = (byte)j1;
                i1 += 2;
              } while(i1 < i);
            }

            if (flag == 0)
            {
              for(int i1 = 0; i1 < i; i1 += 2)
              {
                int j1 = Integer.parseInt(new String(digits, i1, 2, "ISO-8859-1"), 16);
                result[l++] = (byte)j1;

              }

            }

            // ISO-8859-1 maps each byte to the character of the same value, so the result has one
            // character per byte.
            return new String(result, 0, k, "ISO-8859-1");
          }
          catch(Exception e)
          {
            // Any failure, such as an odd number of hex digits leaving a half pair, is logged and
            // gives "".
            Logger.error(e);
          }
          return "";
        }

	byte bytes[];
}
