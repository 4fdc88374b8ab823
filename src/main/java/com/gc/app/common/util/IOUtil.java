/*
 * Static helpers for byte streams and files. Every stream copy overload funnels into one buffered
 * read/write loop, with variants that close both streams afterwards or stop after a byte count;
 * the length-limited copy relies on read to fill its last chunk. File and directory deletion and
 * copying walk trees recursively and count files rather than directories. They share one error
 * policy: IOException and SecurityException are rethrown, anything else is wrapped in an
 * IOException, and with ignoreError set the failure is swallowed and the partial count returned.
 * Single-file copies go through copyFile, which closes its streams and carries over the
 * modification time.
 */
package com.gc.app.common.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 输入输出辅助方法
 */
public class IOUtil 
{
    /**
     * 从输入流复制所有内容到输出流
     * @param input      输入流
     * @param output     输出流
     */
    public static long copy(InputStream input, OutputStream output) throws IOException
    {
        // Uses a fresh 4 KB buffer; both streams are left open for the caller.
        return copy(input,output,new byte[4096]);
    }
    
    /**
     * 从输入流复制所有内容到输出流
     * @param input          输入流
     * @param output         输出流
     * @param closedWhenEnd  可否在读取结束后即刻关闭输入输出流
     */
    public static long copy(InputStream input,OutputStream output,boolean closedWhenEnd)throws IOException
    {
        // The finally runs whether the copy returns or throws, so with closedWhenEnd the output is
        // flushed (flush errors ignored) and both streams are closed even after a failed read or
        // write.
        try
        {
            return copy(input,output,new byte[4096]);
        }
        finally
        {
            if(closedWhenEnd)
            {
                try{output.flush();}catch(Exception e){}
                closeQuietly(input);
                closeQuietly(output);
            }
        }
    }
    
    /**
     * 从输入流复制所有内容到输出流
     * @param input       输入流
     * @param output      输出流
     * @param buffer      缓冲区 
     */
    public static long copy(InputStream input, OutputStream output, byte[] buffer) throws IOException
    {
        // The count is a long so totals past Integer.MAX_VALUE bytes still fit.
        long count = 0;
        int n = 0;
        // A read may return fewer bytes than the buffer holds, so only the n bytes read are
        // written; the loop ends only at end of stream (-1), and a read of 0 just loops again.
        while (-1 != (n =  input.read(buffer)))
        {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }
    
    /**
     * 从输入流读取指定长度内容
     * @param input        输入流
     * @param output       输出流
     * @param length       读取长度，-1 表示读取全部
     */
    public static long copy(InputStream input,OutputStream output,int length)throws IOException
    {
        // -1 means copy until end of stream with no limit.
        if(length == -1)
        {
            return copy(input,output);
        }
        
        if(length == 0)
        {
            return 0;
        }
        
        long count = 0;
    	// The buffer is min(4096, length), so a negative length other than -1 fails here with
    	// NegativeArraySizeException.
    	byte[] buffer = new byte[4096<=length?4096:length];
    	int n = 0;
    	
    	// Whole-buffer reads continue while more than one buffer's worth remains, and length
    	// shrinks by the actual n since reads may be short. Example: length 10000 with full reads
    	// leaves 5904, then 1808, and the loop stops with 1808 left.
    	while(length > buffer.length) 
    	{
    		n = input.read(buffer);
    		if(-1 == n) 
    		{
    			break;
    		}
    		
    		output.write(buffer, 0, n);
    		count += n;
    		length -= n;
    	}
    	
    	// n is -1 only if the loop hit end of stream; if the loop never ran (length at most 4096)
    	// n is still 0 and the tail read happens.
    	if(n != -1) 
    	{
    		// read keeps reading until exactly length bytes or end of stream, so the tail (1808 in
    		// the example) fits in the buffer and is fully read.
    		n = read(input,buffer,0,length);
    		if(-1 != n) 
    		{
    		    output.write(buffer, 0,n);
    			count += n;
            }
    	}
    	
    	return count;
    }
    
    /**
     * 读取最多 len 个字节到缓冲区，直到流结束
     * @return 实际读取的字节数
     */
    public static int read(InputStream input,byte[] buffer, int off, int len) throws IOException 
    {
        // Repeats reads because one InputStream.read may return less than len; the result is the
        // number of bytes stored from off, below len only if the stream ended, and 0 if it was
        // already at end.
        int count = 0;
        while (len > 0) 
        {
            int n = input.read(buffer, off, len);
            if (n == -1) 
            {
                break;
            }
            off += n;
            len -= n;
            count += n;
        }
        return count;
    }
    
    /**
     * 关闭输入流
     * @param input    输入流
     */
    public static void closeQuietly(InputStream input)
    {
        // Null is accepted and close failures are dropped, so this can sit in a finally block
        // without hiding the original exception.
        if (input != null) 
        {
            try
            {
                input.close();
            }
            catch (IOException ioe)
            {
            }
        }
    }
    
    /**
     * 关闭输出流
     * @param output    输出流
     */
    public static void closeQuietly(OutputStream output) 
    {
        if (output != null) 
        {
            try 
            {
                output.close();
            }
            catch (IOException ioe) 
            {
            }
        }
    }
    
    /**
     * Stops at the first error instead of ignoring it.
     */
    public static int delete(File file) throws IOException
    {
        return delete(file, false);
    }
    
    /**
     * 删除文件及目录，等同于DOS命令deltree
     *
     * @param file         文件/目录
     * @param ignoreError  是否忽略错误
     * 
     * @return             返回删除的文件数
     */
    public static int delete(File file, boolean ignoreError) throws IOException
    {
        // A null or missing path deletes nothing and returns 0.
        int count = 0;
        if (file == null || !file.exists())
        {
            return count;
        }
        
        try 
        {   
            // Only plain files add to the count, and File.delete's boolean result does not affect
            // it; directories are removed after their contents but not counted. Example: a
            // directory holding two files and an empty subdirectory returns 2.
            if (file.isFile())
            {
                file.delete();
                count++;
            }
            else if (file.isDirectory())
            {
                // listFiles can return null, for example for an unreadable directory; the
                // resulting NullPointerException lands in the catch below and becomes an
                // IOException unless errors are ignored.
                File[] files = file.listFiles();
                
                for(int i=0;i<files.length;i++) 
                {
                    // Each recursive call handles its own errors under the same ignoreError, so
                    // with ignoreError set a failing child returns its partial count and the loop
                    // goes on with the next entry.
                    count += delete(files[i], ignoreError);
                }
                
                file.delete();
            }
        }
        catch(Exception e)
        {
            // With ignoreError the exception is dropped and the count gathered so far is returned.
            if(!ignoreError)
            {
                if (e instanceof IOException) 
                {
                    throw (IOException) e;
                }
                else if (e instanceof SecurityException) 
                {
                    throw (SecurityException) e;
                }
                else 
                {
                    throw new IOException("Error when delete file '" + file +"': " + e);
                }
            }
        }
        
        return count;
    }
    
    /**
     * 复制文件、目录
     * @param src        源文件/目录  
     * @param dest       目标文件/目录
     * @return           复制的文件个数
     * @throws IOException
     * @throws SecurityException
     */
    public static int copy(File src, File dest) throws IOException
    {
        // Defaults: overwrite existing files and stop on the first error.
        return copy(src, dest, true, false);
    }
    
    /**
     * 复制文件、目录
     * @param src        源文件/目录  
     * @param dest       目标文件/目录
     * @param overwrite  是否覆盖已经存在文件
     * @return           复制的文件个数
     * @throws IOException
     * @throws SecurityException
     */
    public static int copy(File src, File dest, boolean overwrite) throws IOException
    {
        return copy(src, dest, overwrite, false);
    }
    
    /**
     * 复制文件、目录
     * @param src          源文件/目录  
     * @param dest         目标文件/目录
     * @param overwrite    是否覆盖已经存在的文件
     * @param ignoreError  是否忽略错误
     * @return             复制的文件个数
     * @throws IOException 
     * @throws SecurityException
     */
    public static int copy(File src, File dest, boolean overwrite, boolean ignoreError) throws IOException 
    {
        int fileCount = 0;
        
        try 
        {
            if (src == null || dest == null) 
            {
                throw new IOException("parameter is null");
            }
            
            // Paths are compared in canonical form and ignoring case, so a source reached through
            // another relative path, or differing only in letter case, is rejected as a copy onto
            // itself.
            if (src == dest
                    ||src.getCanonicalPath().equalsIgnoreCase(dest.getCanonicalPath())) 
            {
                throw new IOException("Can't copy itself '" + src.getAbsolutePath() + "'");
            }
            
            if (!src.canRead()) 
            {
                throw new IOException("不允许读取 " + src.getAbsolutePath());
            }
            
            // Needs a writable parent of dest and, if dest exists, a writable dest. A dest with no
            // parent makes getParentFile return null, and the NullPointerException becomes an
            // IOException in the catch.
            if (!dest.getParentFile().canWrite() || dest.exists() && !dest.canWrite()) 
            {
                throw new IOException("不允许更新 "+ dest.getAbsolutePath());
            }
            
            if (src.isFile()) 
            {
                // A file is copied when dest is missing, or when dest is a file and either
                // overwrite is on or the names differ ignoring case. Example: a.txt onto an
                // existing A.TXT with overwrite false matches neither branch and copies nothing.
                if (!dest.exists() 
                        || dest.isFile() && (overwrite || !src.getName().equalsIgnoreCase(dest.getName()))) 
                {
                    copyFile(src, dest);
                    fileCount++;
                } 
                else if (dest.isDirectory()) 
                {
                    // A file copied into a directory targets a same-named file inside it, so a.txt
                    // into d becomes d/a.txt, checked again by the rules above.
                    fileCount += copy(src, new File(dest, src.getName()), overwrite, ignoreError);
                }
            } 
            else 
            {
                if (dest.isFile()) 
                {
                    throw new IOException("不允许复制目录 '" + src.getAbsolutePath()+ "'  到一个文件 '" + dest.getAbsolutePath() + "'");
                }
                
                File[] files = src.listFiles();
                for (int i = 0; i < files.length; i++) 
                {
                    if (files[i].isDirectory()) 
                    {
                        // Each subdirectory gets a matching directory under dest before recursing;
                        // if a same-named plain file is already there and overwrite is false, that
                        // subdirectory is skipped.
                        File newDir = new File(dest, files[i].getName());
                        if (!newDir.exists()) 
                        {
                            newDir.mkdirs();
                        } 
                        else if (newDir.isFile() && overwrite) 
                        {
                            newDir.mkdirs();
                        }
                        else if (newDir.isFile() && !overwrite) 
                        {
                            continue;
                        }
                        fileCount += copy(files[i], newDir, overwrite, ignoreError);
                    } 
                    else 
                    {
                        // Child files are passed with dest itself, relying on the directory branch
                        // above to append the file name.
                        fileCount += copy(files[i], dest, overwrite, ignoreError);
                    }
                }
            }
        } 
        catch (Exception e) 
        {
            if (!ignoreError)
            {
                if (e instanceof IOException) 
                {
                    throw (IOException) e;
                }
                else if (e instanceof SecurityException) 
                {
                    throw (SecurityException) e;
                }
                else 
                {
                    throw new IOException("Error when copy file from '" + src + "' to '" + dest + "': " + e);
                }
            }
        }
        
        // Only copied files are counted; directories created along the way are not.
        return fileCount;
    }
    
    /**
     * 复制文件
     * @param srcFile    源文件
     * @param destFile   目标文件
     * @throws IOException
     */
    private static void copyFile(File srcFile, File destFile) throws IOException 
    {
        InputStream in = new BufferedInputStream(new FileInputStream(srcFile));
        OutputStream out = new BufferedOutputStream(new FileOutputStream(destFile));
        // Passing true closes both streams, also after a failure; an exception skips the timestamp
        // copy, so only a finished copy gets the source's modification time.
        IOUtil.copy(in, out,true);
        destFile.setLastModified(srcFile.lastModified());
    }
}
