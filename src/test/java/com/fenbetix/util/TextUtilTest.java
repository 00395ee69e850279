package com.fenbetix.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TextUtilTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void stringSplitterKeepsQuotedFields()
    {
        assertArrayEquals(new String[] {"a", "\"b,c\"", "", "d \"e,f\"", ""},
            StringSplitter.parse(" a ,\"b,c\",, d \"e,f\" ,", ',', true, "\"", "\""));
        // an unterminated quote splits as usual
        assertArrayEquals(new String[] {"a", "[b", "c"},
            StringSplitter.parse("a,[b,c", ',', false, "[", "]"));
        assertArrayEquals(new String[] {"", "a", "", "\"b", "c\""},
            StringSplitter.parse(",a,,\"b,c\"", ','));
    }

    @Test
    public void parseArgumentsReadsSwitchesValuesAndArguments()
    {
        ParseArguments p = new ParseArguments(
            new String[] {"-v", "-o", "out.txt", "in1", "-x", "in2", "-o", "last"}, "v", "o");
        assertTrue(p.isSwitchPresent('v'));
        assertFalse(p.isSwitchPresent('x'));
        assertEquals("last", p.getOptionValue('o'));
        assertEquals("dflt", p.getOptionValue('p', "dflt"));
        assertArrayEquals(new String[] {"in1", "in2"}, p.getArguments());

        // a value option at the end without its value
        p = new ParseArguments(new String[] {"in", "-o"}, "o");
        assertTrue(p.isSwitchPresent('o'));
        assertEquals("dflt", p.getOptionValue('o', "dflt"));
        assertArrayEquals(new String[] {"in"}, p.getArguments());
    }

    @Test
    public void hexDumpPrintsRowsOfSixteen() throws Exception
    {
        byte[] data = new byte[20];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte)('A' + i);
        data[1] = 0x0a;
        data[2] = (byte)0xff;
        data[18] = data[19] = 0;                        // trailing zeros are not dumped
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HexDump.hexDump(data, new PrintStream(out, true));
        String[] lines = out.toString().split("\r?\n");
        assertEquals(2, lines.length);
        assertEquals("41 0A FF 44 45 46 47 48 49 4A 4B 4C 4D 4E 4F 50    A..DEFGHIJKLMNOP", lines[0]);
        assertEquals(51, lines[1].indexOf("QR"));
        assertTrue(lines[1].startsWith("51 52    "));

        out.reset();
        HexDump.hexDump(data, 16, 100, new PrintStream(out, true));   // stops at the end of data
        assertEquals("51 52 00 00", out.toString().substring(0, 11));
    }

    @Test
    public void byteUtilsMatchAndClean()
    {
        byte[] buf = "xxGET /\u0001\r\n".getBytes();
        assertTrue(ByteUtils.startsWith(buf, 2, 5, "GET"));
        assertFalse(ByteUtils.startsWith(buf, 2, 2, "GET"));
        assertFalse(ByteUtils.startsWith(buf, 3, 5, "GET"));
        assertEquals(6, ByteUtils.indexOf(buf, 0, buf.length, "/"));
        assertEquals(-1, ByteUtils.indexOf(buf, 0, 6, "/"));

        byte[] clean = ByteUtils.updateNonDisplayable(buf, false);
        assertEquals("xxGET / \r\n", new String(clean));
        assertEquals(1, buf[7]);
        assertTrue(ByteUtils.updateNonDisplayable(buf, true) == buf);
        assertEquals(' ', buf[7]);
    }

    @Test
    public void generalUtilsBinarySearch()
    {
        String[] a = {"1", "3", "5", "7"};
        assertEquals("5", GeneralUtils.binarySearch(a, "5"));
        assertEquals("1", GeneralUtils.binarySearch(a, "1"));
        assertEquals("7", GeneralUtils.binarySearch(a, "7"));
        assertNull(GeneralUtils.binarySearch(a, "4"));
        assertNull(GeneralUtils.binarySearch(new String[0], "4"));

        // the next element greater than the key, turning left or right, and past either end
        assertEquals("1", GeneralUtils.binarySearchNextElement(a, "0"));
        assertEquals("3", GeneralUtils.binarySearchNextElement(a, "2"));
        assertEquals("7", GeneralUtils.binarySearchNextElement(a, "5"));
        assertEquals("7", GeneralUtils.binarySearchNextElement(a, "6"));
        assertNull(GeneralUtils.binarySearchNextElement(a, "7"));
        assertNull(GeneralUtils.binarySearchNextElement(a, "8"));

        MutableInt index = new MutableInt(-1);
        assertEquals("5", GeneralUtils.binarySearchNextElement(Arrays.asList(a), "4", index));
        assertEquals(2, index.getValue());
        assertEquals("1", GeneralUtils.binarySearchNextElement(Arrays.asList(a), "0", index));
        assertEquals(0, index.getValue());

        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try
        {
            GeneralUtils.main(new String[0]);
        }
        finally
        {
            System.setOut(old);
        }
        assertEquals("3", out.toString().trim());
    }

    @Test
    public void fileUtilListsAndReadsFiles() throws Exception
    {
        File dir = tmp.newFolder("d");
        FileUtil.writeFile(new File(dir, "a.txt").getPath(), "alpha\nbeta");
        FileUtil.writeFile(new File(dir, "b.txt").getPath(), "");
        new File(dir, "sub").mkdir();

        String[] names = FileUtil.getFileNames(dir.getPath(), false);
        Arrays.sort(names);
        assertArrayEquals(new String[] {"a.txt", "b.txt"}, names);
        names = FileUtil.getFileNames(dir.getPath(), true);
        Arrays.sort(names);
        assertEquals(new File(dir, "a.txt").getAbsolutePath(), names[0]);
        String file = new File(dir, "a.txt").getPath();
        assertArrayEquals(new String[] {file}, FileUtil.getFileNames(file, true));
        assertNull(FileUtil.getFileNames(new File(dir, "none").getPath(), false));

        assertEquals("alpha\nbeta", FileUtil.readFile(file));
        assertEquals("", FileUtil.readFile(new File(dir, "b.txt").getPath()));
        assertNull(FileUtil.readFile(new File(dir, "none").getPath()));
        File high = new File(dir, "c.bin");
        Files.write(high.toPath(), new byte[] {'A', (byte)0xe9, (byte)0xff});
        assertEquals("A\u00e9\u00ff", FileUtil.readFile(high.getPath()));
    }
}
