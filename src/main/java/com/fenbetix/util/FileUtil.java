/*
 * Static helpers for listing, creating, reading and writing files, with no shared state, so each
 * method stands alone. getFileNames collects plain-file names of one directory through a
 * StringList. createDirectory builds a path with any missing parents. walk prints a directory
 * tree. readFile and writeFile move a whole file as a String, and getFullPath joins a directory
 * and a name.
 */
package com.fenbetix.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;

/**
 * Utility methods for operation on file.
 */
public class FileUtil 
{   
    /**
     * Lists only plain files, one level deep, skipping subdirectories. A path naming a file
     * returns just that path; a path that is neither returns null. A directory that cannot be
     * listed gives an empty array.
     */
    public static String[] getFileNames(String dirPath ,boolean fullPath)
    {

        File dir = new File(dirPath);
        if (!dir.isDirectory())
        {
            if (dir.isFile())
                return new String[]{dirPath};
            else
                return null;
        }
        
        File[] files = dir.listFiles();
        // listFiles gives null when the directory cannot be read, so an empty array is returned
        // instead.
        if (files == null)
            return new String[0];
        StringList strList = new StringList();
        for (int i=0; i<files.length; ++i)
        {
            if (files[i].isDirectory()) continue;
            
            if (fullPath)
            {
                strList.add(files[i].getAbsolutePath());
            }
            else
            {
                strList.add(files[i].getName());
            }
        }
        
        return strList.toArray();
        
    }
    
   public static void createDirectory(String path) throws IOException
    {
        File f = new File(path);
        // mkdirs also creates missing parents; a path that already exists, even as a plain file,
        // passes without error.
        if(!f.exists() && !f.mkdirs())
            throw new IOException("Can't create directory.");
    }

   /**
    * Prints each entry before descending into it, so a directory's path appears above its
    * contents; a plain file argument prints nothing.
    */
   public static void walk(File f) {
      if(f.isDirectory()){
         File files[] = f.listFiles();
         if(files != null){
            for(int i = 0; i < files.length; i++){
               System.out.println(files[i]);
               walk(files[i]);
            }
         }
      }
   }

    
    
    public static void main(String[] args)
    {
        String[] files = FileUtil.getFileNames("d:/temp/api",true);
        for (int i=0; i<files.length; ++i)
            System.out.println(files[i]);
    }

    public static String readFile(String fileName)
    {
        StringBuffer	sb = new StringBuffer();
        
        try
        {
            FileInputStream	fis = new FileInputStream(fileName);
            BufferedInputStream	bis = new BufferedInputStream(fis);
            
            byte[]	buffer = new byte[16384];
            
            int	len;
            // read returns -1 only at end of stream, so a zero-length read just loops again.
            while ((len = bis.read(buffer, 0, buffer.length)) >= 0)
            {
                for (int i=0; i<len; ++i)
                {
                    // Each byte becomes one char (0 to 255) with no charset decoding.
                    sb.append((char) (buffer[i] & 0xff));
                }
            }
            bis.close();
        }
        catch (IOException e)
        {
            // Any read failure yields null rather than the partial text gathered so far.
            return null;
        }
        
        return sb.toString();
    }
    
    public static void writeFile(String fileName, String fileContent)
        throws IOException
    {
        FileOutputStream	fos = new FileOutputStream(fileName);
        FilterOutputStream	bos = new BufferedOutputStream(fos);
        
        bos.write(StrUtil.toBytes(fileContent));
        
        // close flushes the buffered stream; without it, bytes still held in the buffer would
        // never reach the file.
        bos.close();
    }

    public static String getFullPath(String dir,String name)
    {
        // With "/" as separator, "a/" and "b" give "a/b" rather than "a//b".
        if(dir.endsWith(File.separator))
            return dir + name;
        else
            return dir + File.separator + name;
    }

}
