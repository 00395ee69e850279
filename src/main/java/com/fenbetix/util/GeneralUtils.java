/*
 * Static helpers that share no state. They cover name mangling, byte-array copying and comparison,
 * OS detection and Windows path shortening, IP formatting, memory measurement, and binary searches
 * over ascending arrays or lists. The List search mirrors the array search and can also report the
 * position it found. main runs one next-element search as a demo.
 */
package com.fenbetix.util;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GeneralUtils
{
    public static final String NEW_LINE = "\n";
    
    /**
     * Replaces each hyphen and dot with an underscore, so "a-b.c" becomes "a_b_c"; every other
     * character passes through unchanged.
     */
    static public String convertToJavaName(String name)
    {
        return name.replace('-', '_').replace('.', '_');
    }
    
    /**
     * Returns a mangled name that is not yet a key in names and records it there with an empty
     * value, so one table never hands out the same name twice. Suffixes accumulate rather than
     * replace: if "a" and "a_1" are taken, the loop tries "a_1" and then "a_1_2".
     */
    static public String getNewName(String str, Hashtable names)
    {
        int index = 1;
        
        String javaName = GeneralUtils.convertToJavaName(str);
        
        if(!names.containsKey(javaName))
        {
            names.put(javaName, "");
            return javaName;
        }
        
        do
        {
            javaName += "_" + index;
            index++;
        }
        while(names.containsKey(javaName));
        
        names.put(javaName, "");
        
        return javaName;
    }
    
    static public byte[] cloneArray(byte[] array)
    {
        if(array == null)
        {
            return null;
        }
        
        byte[] newArray = new byte[array.length];
        System.arraycopy(array, 0, newArray, 0, newArray.length);
        
        return newArray;
    }
    
    /**
     * Identical references, including both null, count as equal, and exactly one null counts as
     * unequal; otherwise the full lengths go to the range overload.
     */
    static public boolean compareArray(byte[] array1, byte[] array2)
    {
        if(array1 == array2)
        {
            return true;
        }
        if(array1 == null || array2 == null)
        {
            return false;
        }
        
        return compareArray(array1, 0, array1.length, array2, 0, array2.length);
    }
    
    /**
     * Ranges are half-open [start, end). A reversed range throws before anything else, even for
     * identical arrays. An end past its array returns false rather than throwing, and ranges of
     * unequal length differ. The first mismatch is logged with its offset from the range start.
     */
    static public boolean compareArray(byte[] array1, int start1, int end1,
            byte[] array2, int start2, int end2)
    {
        if(start1 > end1 || start2 > end2)
        {
            throw new java.lang.IllegalArgumentException("end should be greater than start.");
        }
        
        if(array1 == array2)
        {
            return true;
        }
        if(array1 == null || array2 == null)
        {
            return false;
        }
        
        if(array1.length < end1 || array2.length < end2)
        {
            return false;
        }
        
        if((end1 - start1) != (end2 - start2))
        {
            return false;
        }
        
        for(int i = start1, j = start2; i < end1; i++, j++)
        {
            if(array1[i] != array2[j])
            {
                Logger.debug("Compare two arrays: The " + (i - start1) + "th elements are not the same.");
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * Digits and dots are copied as they are, and any other character becomes its numeric char
     * code followed by a dot. When the next character is itself a dot, ".46" is appended before
     * that dot is copied. So "ab" gives "97.98" and "a.1" gives "97.46.1".
     */
    static public String stringToDigits(String oid)
    {
        StringBuffer sb = new StringBuffer();
        
        for(int i = 0; i < oid.length(); i++)
        {
            char c = oid.charAt(i);
            if(Character.isDigit(c) || c == '.')
            {
                sb.append(c);
            }
            else
            {
                sb.append((int)c);
                if(i < oid.length() - 1)
                {
                    if(oid.charAt(i + 1) != '.')
                    {
                        sb.append('.');
                    }
                    else
                    {
                        sb.append('.').append(46);
                    }
                }
            }
        }
        
        return sb.toString();
    }
    
    /**
     * Prints each entry as key, tab, bar, tab, value to standard output, in the map's own
     * iteration order.
     */
    static public void list(Map map)
    {
        System.out.println("list map items");
        
        for(Iterator i = map.entrySet().iterator(); i.hasNext();)
        {
            Map.Entry entry = (Map.Entry)i.next();
            System.out.println(entry.getKey() + "\t|\t" + entry.getValue());
        }
    }
    
    /**
     * On other systems dir comes back unchanged. On Windows, each backslash-separated segment that
     * contains a space is checked: if it is longer than 8 and its first space is past index 5, it
     * is cut to six characters plus "~1"; otherwise the whole call returns null. So "c:\Documents
     * and Settings\x" becomes "c:\Docume~1\x".
     */
    static public String processWindowsDirectory(String dir)
    {
        if(GeneralUtils.isWindows())
        {
            boolean changed = false;
            String[] paths = StringSplitter.parse(dir, '\\');
            for(int i = 0; i < paths.length; i++)
            {
                String path = paths[i];
                
                //Process windows path like "c:\Documents & settings".
                int index = path.indexOf(" ");
                if(index >= 0)
                {
                    if(path.length() > 8 && index > 5)
                    {
                        paths[i] = path.substring(0, 6) + "~1";
                        changed = true;
                    }
                    else
                    {
                        return null;
                    }
                }
            }
            
            if(changed)
            {
                String result = "";
                for(int i = 0; i < paths.length; i ++)
                {
                    result += paths[i];
                    if(i != paths.length - 1)
                    {
                        result += "\\";
                    }
                }
                
                return result;
            }
        }
        
        return dir;
    }
    
    static public boolean isWindows()
    {
        return matchesOsName("WINDOWS");
    }
    
    static public boolean isLinux()
    {
        return matchesOsName("LINUX");
    }
    
    /**
     * Case-insensitive substring test against the os.name system property, so any name containing
     * "windows" matches "WINDOWS".
     */
    static private boolean matchesOsName(String osName)
    {
        String name = System.getProperty("os.name").toUpperCase();
        return (name != null) && (name.indexOf(osName.toUpperCase()) >= 0);
    }
    
    static public int hashCode(Object obj)
    {
        if(obj == null)
        {
            return 0;
        }
        return obj.hashCode();
    }
    
    static public String convert32BitIpToString(int addr)
    {
        StringBuffer sb = new StringBuffer();
        int b;
        
        b = (addr >>> 24) & 0xFF;
        if(b < 0)
        {
            b += 0x100;
        }
        sb.append(b + ".");
        
        b = (addr >>> 16) & 0xFF;
        if(b < 0)
        {
            b += 0x100;
        }
        sb.append(b + ".");
        
        b = (byte)((addr >>> 8) & 0xFF);
        if(b < 0)
        {
            b += 0x100;
        }
        sb.append(b + ".");
        
        b = (byte)((addr) & 0xFF);
        if(b < 0)
        {
            b += 0x100;
        }
        sb.append(b);
        
        return sb.toString();
    }
    
    /**
     * Total heap is read after the first collection and free heap after the second, and used
     * memory is their difference.
     */
    static public long getUsedMemory()
    {
        GeneralUtils.gc();
        long totalMemory = Runtime.getRuntime().totalMemory();
        
        GeneralUtils.gc();
        
        return totalMemory - Runtime.getRuntime().freeMemory();
    }
    
    /**
     * Two rounds of collection and finalization with 100 ms pauses, about 400 ms in all; an
     * interruption prints its trace and skips the remaining steps.
     */
    static public void gc()
    {
        try
        {
            System.gc();
            Thread.currentThread().sleep(100);
            System.runFinalization();
            Thread.currentThread().sleep(100);
            
            System.gc();
            Thread.currentThread().sleep(100);
            System.runFinalization();
            Thread.currentThread().sleep(100);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * Binary search. The array should be ascending.
     */
    static public Comparable binarySearch(Comparable[] array, Comparable key)
    {
        if(array.length == 0)
        {
            return null;
        }
        
        // endIndex is exclusive, and the range halves until one slot is left or the middle element
        // equals key. On "1","3","5" with key "4", "3" moves start to 1, "5" moves end to 2, and
        // the last slot "3" is unequal, giving null.
        int startIndex = 0;
        int endIndex = array.length;
        
        while(true)
        {
            if(startIndex == endIndex - 1)
            {
                if(array[startIndex].compareTo(key) == 0)
                {
                    return array[startIndex];
                }
                else
                {
                    return null;
                }
            }
            
            int index = (endIndex + startIndex) / 2;
            Comparable item = array[index];
            if(item.compareTo(key) < 0)
            {
                startIndex = index;
                continue;
            }
            
            if(item.compareTo(key) > 0)
            {
                endIndex = index;
                continue;
            }
            else
            {
                return array[index];
            }
        }
    }
    
    /**
     * Binary search. The array should be ascending.
     */
    static public Comparable binarySearchNextElement(Comparable[] array, Comparable key)
    {
        // Returns the first element strictly greater than key, or null if there is none.
        if(array.length == 0)
        {
            return null;
        }
        
        if(array.length == 1)
        {
            if(array[0].compareTo(key) > 0)
            {
                return array[0];
            }
            else
            {
                return null;
            }
        }
        
        int startIndex = 0;
        int endIndex = array.length;
        
        boolean found = false;
        
        // cmp holds the direction of the last step: TRUE after moving right, FALSE after moving
        // left. A change of direction sets found and stops the halving.
        Boolean cmp = null;
        
        while(startIndex != endIndex - 1)
        {
            int index = (endIndex + startIndex) / 2;
            Comparable item = array[index];
            if(item.compareTo(key) < 0)
            {
                startIndex = index;
                
                if(cmp == Boolean.FALSE)
                {
                    found = true;
                    break;
                }
                
                cmp = Boolean.TRUE;
                
                continue;
            }
            
            if(item.compareTo(key) > 0)
            {
                endIndex = index;
                
                if(cmp == Boolean.TRUE)
                {
                    found = true;
                    break;
                }
                
                cmp = Boolean.FALSE;
                
                continue;
            }
            
            // An exact match returns the following element, or null when the match is last.
            if(index < array.length - 1)
            {
                return array[index + 1];
            }
            
            return null;
        }
        
        // The range from startIndex+1 up to endIndex inclusive is then scanned for the first
        // element above key. In main's case, "6" and "3" move end to 2, and then "2" moves start
        // to 1, which flips the direction; the scan finds "3".
        if(found)
        {
            for(int i = startIndex + 1;i < endIndex + 1 && i < array.length; i++)
            {
                if(array[i].compareTo(key) > 0)
                {
                    return array[i];
                }
            }
            return null;
        }
        
        // Moving only left ends with start 0 and end 1, so the answer is the first element if it
        // exceeds key, otherwise the second. Moving only right ends on the last element, which is
        // below key, so the result is null.
        if(startIndex == endIndex - 1 && cmp == Boolean.FALSE)
        {
            if(array[startIndex].compareTo(key) > 0)
            {
                return array[startIndex];
            }
            else
            {
                return array[endIndex];
            }
        }
        
        return null;
    }
    
    /**
     * Binary search. The array should be ascending.
     */
    static public Comparable binarySearchNextElement(List array, Comparable key)
    {
        return binarySearchNextElement(array, key, null);
    }
    
    /**
     * Binary search. The array should be ascending.
     */
    static public Comparable binarySearchNextElement(List array, Comparable key, MutableInt index)
    {
        // Follows the same steps as the array overload, using get. When index is given, it
        // receives the position of the returned element and is left untouched whenever null is
        // returned.
        if(array.size() == 0)
        {
            return null;
        }
        
        if(array.size() == 1)
        {
            Comparable item = (Comparable)array.get(0);
            if(item.compareTo(key) > 0)
            {
                if(index != null)
                {
                    index.setValue(0);
                }
                return item;
            }
            else
            {
                return null;
            }
        }
        
        int startIndex = 0;
        int endIndex = array.size();
        
        boolean found = false;
        
        Boolean cmp = null;
        
        while(startIndex != endIndex - 1)
        {
            int midIndex = (endIndex + startIndex) / 2;
            Comparable item = (Comparable)array.get(midIndex);
            if(item.compareTo(key) < 0)
            {
                startIndex = midIndex;
                
                if(cmp == Boolean.FALSE)
                {
                    found = true;
                    break;
                }
                
                cmp = Boolean.TRUE;
                
                continue;
            }
            
            if(item.compareTo(key) > 0)
            {
                endIndex = midIndex;
                
                if(cmp == Boolean.TRUE)
                {
                    found = true;
                    break;
                }
                
                cmp = Boolean.FALSE;
                
                continue;
            }
            
            if(midIndex < array.size() - 1)
            {
                if(index != null)
                {
                    index.setValue(midIndex + 1);
                }
                return (Comparable)array.get(midIndex + 1);
            }
            
            return null;
        }
        
        if(found)
        {
            for(int i = startIndex + 1;i < endIndex + 1 && i < array.size(); i++)
            {
                Comparable item = (Comparable)array.get(i);
                if(item.compareTo(key) > 0)
                {
                    if(index != null)
                    {
                        index.setValue(i);
                    }
                    return item;
                }
            }
            return null;
        }
        
        if(startIndex == endIndex - 1 && cmp == Boolean.FALSE)
        {
            Comparable item = (Comparable)array.get(startIndex);
            if(item.compareTo(key) > 0)
            {
                if(index != null)
                {
                    index.setValue(startIndex);
                }
                
                return item;
            }
            else
            {
                if(index != null)
                {
                    index.setValue(endIndex);
                }
                
                return (Comparable)array.get(endIndex);
            }
        }
        
        return null;
    }
    
    /**
     * Prints "3", the first element above "2.1" in string order.
     */
    public static void main(String[] args)
    {
        String[] array = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "99"};
        String key = "2.1";
        
        String found = (String)GeneralUtils.binarySearchNextElement(array, key);
        
        System.out.println(found);
    }
}
