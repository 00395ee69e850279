/*
 * Accumulates bytes in an array that grows on demand, so callers can append raw slices or strings
 * and later read the bytes back or decode them as ISO-8859-1 text.
 */
package com.fenbetix.util;

public class DynamicByteBuffer
{
   public static final int DEFAULT_SIZE = 8 * 1024;
   protected int _currentLength = 0;
   protected int _size;
   protected byte[] _buf;

   public DynamicByteBuffer()
   {
      this(DEFAULT_SIZE);
   }

   public DynamicByteBuffer(int size)
   {
      _buf = new byte[size];
      _size = size;
   }

   public void append(byte[] buf, int offset, int length)
   {
      if (_currentLength + length > _size)
      {
         // Grows to 1.5 times the needed length and copies only the filled prefix; for example,
         // 8000 bytes held plus 500 appended exceeds 8192, giving a new size of 12750.
         _size = (int) (1.5 * (_currentLength + length));
         byte[] _newbuf = new byte[_size];
         System.arraycopy(_buf, 0, _newbuf, 0, _currentLength);
         _buf = _newbuf;
      }
      System.arraycopy(buf, offset, _buf, _currentLength, length);
      _currentLength += length;
   }

   public void append(String str)
   {
      byte[] bytes = str.getBytes();
      append(bytes, 0, bytes.length);
   }

   public byte[] getBytes()
   {
      return _buf;
   }

   public String toString()
   {
      String str;
      try
      {
         str = new String(_buf, 0, _currentLength, "ISO-8859-1");
      }
      catch (Exception e)
      {
         // should not happen!
         str = null;
      }
      return str;
   }

   public static void main(String[] args)
   {

   }
}
