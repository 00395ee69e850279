package com.fenbetix.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.StreamTokenizer;

/*
  A tokenizer similar to StreamTokenizer except it has a look-ahead
  ability. The tokenizer can read characters and tokens from the input
  source and push back characters.
 */

public class MibTokenizer
{

    /** Constant of the length of the over-read buffer */
    public static final int OVER_READ_BUF_LEN = 32;
    /** The reader that supplies the characters */
    protected BufferedReader _reader;
    /** Characters that indicate the start of a line comment */
    protected byte[]         _lineComment = null;
    /** True if EOF has been reached */
    protected boolean           _eof = false;
    /** Over-read bytes */
    protected byte[]         _overreads = new byte[OVER_READ_BUF_LEN];
    /**
     * Flag table indexed by character code; 1 marks a token delimiter.
     */
    protected byte[]         _tokenChars = new byte[256];
    protected byte[]         _oldTokenChars = new byte[256];
    /**
     * -1 means no pending bytes; otherwise the index of the last pending byte. read drains these
     * before the reader.
     */
    protected int            _overreadsIndex = -1;
    protected int			    _lineNumber = 0;
    protected String			_lastToken;
    protected String            _pushBackToken;

    /**
       Constructor taking a file name
      */
    public MibTokenizer(String fileName)
    {
        try
        {
            _reader = new BufferedReader(new FileReader(fileName));
        }
        catch (IOException e)
        {
            // Turns any IOException from opening the file into an unchecked exception.
            throw new RuntimeException("File not found.");
        }
    }

    /**
       Constructor taking an input stream
      */
    public MibTokenizer(BufferedReader reader)
    {
        _reader = reader;
    }

    /**
       Gets a token. A Token is a contiguous set of characters between two characters in
       the tokenChars array (set with the setTokenChars method).
       Return null at end of the file.
       */
    public String getNextToken() throws java.io.IOException
    {
        // A pushed-back word is returned once before any further input is read.
        if (_pushBackToken != null)
        {
            String next = _pushBackToken;
            _pushBackToken = null;
            return next;
        }
        if (_eof) return null;

        byte next;
        StringBuffer sbToken = new StringBuffer(OVER_READ_BUF_LEN);

        // Leading whitespace is consumed; the first other byte is unread so the loop sees it.
        if (skipWhitespace() < 0)
        {
            // premature end of file
            return null;
        }

        do
        {
            next = read();
            if (next < 0) break;

            if (isWhitespace(next))
            {
                break;
            }
            else
            {
                // A delimiter ends a started token and is put back to come out next; otherwise it
                // is returned as a one-char token. "abc;" gives "abc", then ";".
                if (isTokenChar(next))
                {
                    if (sbToken.length() > 0)
                    {
                        appendOverread(next);
                        break;
                    }
                    else
                    {
                        return sbToken.append((char) next).toString();
                    }
                }
                else
                {
                    sbToken.append((char) next);
                }
            }
        } while (true);

        return sbToken.toString();
    }

    /**
       Get the next word in the stream
        */
    public String getNextWord() throws java.io.IOException
    {
        if (_pushBackToken != null)
        {
            String next = _pushBackToken;
            _pushBackToken = null;
            return next;
        }
        if (_eof) return null;

        byte next;
        StringBuffer sbToken = new StringBuffer(OVER_READ_BUF_LEN);

        if (skipToWordStart() < 0)
        {
            // premature end of file
            return null;
        }

        // The byte that ends the word is consumed and dropped. "ab.cd" gives "ab", then "cd".
        do
        {
            next = read();
            if (next < 0) break;

            if (isWordChar(next))
            {
                sbToken.append((char)next);
            }
            else
            {
                break;
            }
        } while (true);
        // Only words are remembered, so pushBack re-offers only the last result of getNextWord.
        _lastToken = sbToken.toString();
        return _lastToken;
    }

    public boolean isEOF()
    {
        return _eof;
    }

    public byte read() throws java.io.IOException
    {
        byte next;

        if (_overreadsIndex >= 0)
        {
            next = takeOverread();
        }
        else
        {
            next = toByte(_reader.read());
        }

        // Once set, _eof is never cleared.
        if (next < 0)
        {
            _eof = true;
            return next;
        }

        if (next == '\n')
        {
            // The '\n' returned in place of a comment is not counted again; the real newline was
            // counted inside startsLineComment.
            _lineNumber++;
        }

        // handle line comments
        if ( (_lineComment != null) && (next == _lineComment[0]))
        {
            // A full match consumes the comment through its newline and returns one '\n', so the
            // comment acts as whitespace. On a partial match the looked-ahead bytes stay pending
            // and are read next.
            if (startsLineComment())
            {
                return (byte)'\n';
            }
        }

        return next;
    }

    //*  Set line comment string. For example, by default MIB comments start with "--", the MIB tokenizer
    //*  will ignore everything start with these two chars till end of line.
    //*


    public void setLineCommentString(String s)
    {
        // Only the first byte triggers the comment check in read; the rest are matched by
        // startsLineComment.
        _lineComment = s.getBytes();
    }

    // reads the given number of bytes into the over-read buffer and returns that buffer
    public byte[] lookahead(int aheadByteNum) throws java.io.IOException
    {
        // Bytes come straight from the reader and are queued after any pending ones. Callers read
        // them from the returned buffer, which holds at most OVER_READ_BUF_LEN bytes.
        for (int i = 0; (i < aheadByteNum); i++) appendOverread(toByte(_reader.read()));
        return _overreads;
    }

    public char lookahead() throws java.io.IOException
    {
        // A pending byte is the next one read, so it is the one peeked at.
        if (_overreadsIndex >= 0) return (char)_overreads[0];
        byte bNext = toByte(_reader.read());
        appendOverread(bNext);
        return (char)bNext;
    }

    /**
     * Narrows a char from the reader to a byte. End of input (-1) stays -1; a char above 127,
     * which would turn negative and read as end of input, becomes '?'.
     */
    private static byte toByte(int c)
    {
        return (byte) (c < 128 ? c : '?');
    }

    private void appendOverread(byte in)
    {
        _overreadsIndex++;
        _overreads[_overreadsIndex] = in;
    }

    /**
     * Inserts at the front so this byte is the very next one read.
     */
    private void unread(byte in)
    {
        for (int i = _overreadsIndex; i >= 0; i--) _overreads[i + 1] = _overreads[i];
        _overreads[0] = in;
        _overreadsIndex++;
    }

    /**
     * Removes the oldest pending byte and shifts the rest down one place.
     */
    private byte takeOverread()
    {
        byte b = _overreads[0];
        for (int i = 0; i < _overreadsIndex; i++) _overreads[i] = _overreads[i + 1];
        _overreadsIndex--;
        return b;
    }

    public String getSection(char sectionStart, char sectionEnd) throws IOException
    {
        // The peeked char stays pending, so the loop below reads it again and the result starts
        // with sectionStart.
        char c = lookahead();
        if (c != sectionStart)
        {
            return getNextToken();  // not start with sectionStart, get next token instead
        }

        StringBuffer sb = new StringBuffer(64);
        char read;
        // The result runs through sectionEnd inclusive, so "{a b}" comes back as "{a b}". Line
        // comments inside come back as '\n'. End of input before sectionEnd gives null.
        do
        {
            read = (char)read();
            if (_eof) return null;
            sb.append(read);
        } while (read != sectionEnd);
        return sb.toString();
    }

    /**
       Change the characters that will be used as token delimiters
      */
    public void setTokenChars(String delimiters)
    {
        _oldTokenChars = _tokenChars.clone();
        byte[] delimBytes = delimiters.getBytes();
        // Flags are only ever set, so repeated calls add to the delimiter set.
        for (int i = 0; i < delimBytes.length; i++)
        {
            _tokenChars[delimBytes[i]] = 1;
        }
    }

    public void restoreTokenChars()
    {
        _tokenChars = _oldTokenChars;
    }

    public void close()
    {
        try
        {
            _reader.close();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Does nothing before the first getNextWord.
     */
    public void pushBack()
    {
        if (_lastToken == null)
        {
            return;
        }
        _pushBackToken = _lastToken;
    }

    /**
     * Closes the reader when the object is collected, in case close was never called.
     */
    protected void finalize() throws Throwable
    {
        try
        {
            close();
        }
        finally
        {
            super.finalize();
        }
    }

    private boolean isTokenChar(byte b)
    {
        return _tokenChars != null && _tokenChars[b] == 1;
    }

    private boolean startsLineComment() throws java.io.IOException
    {
        byte next;
        // look ahead to test line comment
        byte[] testbuf = lookahead(_lineComment.length - 1);
        for (int i = 1; i < _lineComment.length; i++)
        {
            if (testbuf[i - 1] != _lineComment[i]) return false;
        }
        // it's line comment, look for end of line
        do
        {
            next = read();
        }
        while (next != '\n' && next >= 0);

        return true;
    }

    private boolean isWordChar(byte b)
    {
        if (   (b >= 'a' && b <= 'z')
                || (b >= 'A' && b <= 'Z')
        		|| (b == '-')
                || (b == '_')
                || (b >= '0' && b <= '9'))
        {
            return true;
        }
        return false;
    }

    private byte skipToWordStart() throws java.io.IOException
    {
        byte next;
        if (_eof) return -1;

        do
        {
            next = read();
            if (next < 0) return next;

            if (isWordChar(next))
            {
                // put back one byte
                unread(next);
                return next;
            }
        } while (true);
    }

    private byte skipWhitespace() throws java.io.IOException
    {
        byte next;
        if (_eof) return -1;

        do
        {
            next = read();
            if (next < 0) return next;

            if (!isWhitespace(next))
            {
                // put back one byte
                unread(next);
                return next;
            }
        } while (true);
    }

    private boolean isWhitespace(byte b)
    {
        // Bytes 0 through 32, control chars and space, count as whitespace.
        if (b < 0 || b > 32) return false;
        return true;
    }

    /**
     * Times three passes over one file: this tokenizer, raw character reads and StreamTokenizer.
     */
    public static void main(String[] args)
    {
        String fname = "d:/nortel-optera-pub-pm.mib";
        try
        {
            MibTokenizer mt = new MibTokenizer(fname);
            mt.setLineCommentString("--");
            mt.setTokenChars("(),.;\"");

            String tok =null;
            long t1 = System.currentTimeMillis();
            while ((tok = mt.getNextToken()) != null)
            {
            }
            System.out.println("T1=" + (System.currentTimeMillis() - t1));
            mt.close();

            BufferedReader f = new BufferedReader(new FileReader(fname));
            t1 = System.currentTimeMillis();
            while ((f.read()) >= 0)
            {

            }
            System.out.println("T11=" + (System.currentTimeMillis() - t1));
            f.close();

            BufferedReader reader = new BufferedReader(new FileReader(fname));
            StreamTokenizer st = new StreamTokenizer(reader);
            // Word chars from '#' to 'z', with the same delimiters as setTokenChars above made
            // ordinary, so both tokenizers split alike.
            st.wordChars('#', 'z');
            st.ordinaryChar('\"');
            st.ordinaryChar(';');
            st.ordinaryChar('(');
            st.ordinaryChar(')');
            st.ordinaryChar('.');
            st.ordinaryChar(',');

            t1 = System.currentTimeMillis();
            while (st.nextToken() != StreamTokenizer.TT_EOF)
            {
                tok = st.sval;
            }
            System.out.println("T2=" + (System.currentTimeMillis() - t1));
        }
        catch (Exception e)
        {
            Logger.error(e);
        }

    }
}
