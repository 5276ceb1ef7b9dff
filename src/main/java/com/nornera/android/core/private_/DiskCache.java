package com.nornera.android.core.private_;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * A cache of responses in one directory, one file per key. Entries may expire after a maximum
 * age, and the oldest entries are removed when the directory grows over its maximum size.
 * Safe to use from several threads.
 */
public class DiskCache
{
    private static final String VERSION_FILE = ".version";
    private static final String TEMP_SUFFIX = ".tmp";

    private final File directory;
    private final long maxAgeMillis;
    private long maxSize;

    /**
     * A cache in the application's cache directory whose entries never expire.
     */
    public DiskCache(Context context, String name)
    {
        this(context.getCacheDir(), name, 0);
    }

    /**
     * A cache in the application's cache directory whose entries are treated as missing once
     * they are older than maxAgeMillis.
     */
    public DiskCache(Context context, String name, long maxAgeMillis)
    {
        this(context.getCacheDir(), name, maxAgeMillis);
    }

    /**
     * A cache in the directory parentDir/name whose entries are treated as missing once they are
     * older than maxAgeMillis.
     */
    public DiskCache(File parentDir, String name, long maxAgeMillis)
    {
        this.directory = new File(parentDir, name);
        this.maxAgeMillis = maxAgeMillis;
    }

    /**
     * The size cap of the directory. After each write the oldest entries are deleted until the
     * total fits.
     */
    public synchronized void setMaxSize(long maxBytes)
    {
        this.maxSize = maxBytes;
    }

    /**
     * Stamps the cache with a version. When the stored stamp differs, every entry is deleted.
     */
    public synchronized void setVersion(int version)
    {
        File versionFile = new File(directory, VERSION_FILE);
        String stamp = String.valueOf(version);
        try
        {
            if (versionFile.exists() && stamp.equals(new String(readFile(versionFile), "UTF-8")))
            {
                return;
            }

            for (File file : entries())
            {
                file.delete();
            }
            writeFile(versionFile, stamp.getBytes(Charset.forName("UTF-8")));
        }
        catch (IOException e)
        {
            // Without a readable stamp the entries are already gone; the next call writes it.
        }
    }

    /**
     * The file of a fresh entry for the key, or null when there is none.
     */
    synchronized File getFile(String key)
    {
        File file = fileFor(key);
        if (!file.isFile())
        {
            return null;
        }
        if (maxAgeMillis > 0 && System.currentTimeMillis() - file.lastModified() > maxAgeMillis)
        {
            file.delete();
            return null;
        }
        return file;
    }

    /**
     * The content of a fresh entry for the key, or null when there is none.
     */
    synchronized byte[] get(String key) throws IOException
    {
        File file = getFile(key);
        return (file == null ? null : readFile(file));
    }

    /**
     * Stores the content under the key, through a temporary file, and returns the entry's file.
     */
    synchronized File put(String key, byte[] content) throws IOException
    {
        File file = fileFor(key);
        writeFile(file, content);
        trim();
        return file;
    }

    private File fileFor(String key)
    {
        return new File(directory, hash(key));
    }

    private void writeFile(File file, byte[] content) throws IOException
    {
        if (!directory.isDirectory() && !directory.mkdirs())
        {
            throw new IOException("Cannot create cache directory " + directory);
        }

        File temp = new File(directory, file.getName() + TEMP_SUFFIX);
        OutputStream out = new FileOutputStream(temp);
        try
        {
            out.write(content);
        }
        finally
        {
            out.close();
        }
        if (!temp.renameTo(file))
        {
            file.delete();
            if (!temp.renameTo(file))
            {
                temp.delete();
                throw new IOException("Cannot write cache file " + file);
            }
        }
    }

    /**
     * Deletes the oldest entries until the directory fits its maximum size.
     */
    private void trim()
    {
        if (maxSize <= 0)
        {
            return;
        }

        List<File> files = entries();
        long total = 0;
        for (File file : files)
        {
            total += file.length();
        }
        if (total <= maxSize)
        {
            return;
        }

        File[] sorted = files.toArray(new File[0]);
        Arrays.sort(sorted, new Comparator<File>()
        {
            @Override
            public int compare(File a, File b)
            {
                long diff = a.lastModified() - b.lastModified();
                return diff < 0 ? -1 : (diff > 0 ? 1 : 0);
            }
        });
        for (File file : sorted)
        {
            if (total <= maxSize)
            {
                break;
            }
            long length = file.length();
            if (file.delete())
            {
                total -= length;
            }
        }
    }

    /**
     * Every file of the directory but the version stamp.
     */
    private List<File> entries()
    {
        List<File> files = new ArrayList<>();
        File[] all = directory.listFiles();
        if (all != null)
        {
            for (File file : all)
            {
                if (file.isFile() && !file.getName().equals(VERSION_FILE))
                {
                    files.add(file);
                }
            }
        }
        return files;
    }

    private static byte[] readFile(File file) throws IOException
    {
        InputStream in = new FileInputStream(file);
        try
        {
            return RequestDispatcher.readFully(in);
        }
        finally
        {
            in.close();
        }
    }

    private static String hash(String key)
    {
        try
        {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(key.getBytes("UTF-8"));
            StringBuilder name = new StringBuilder();
            for (byte b : digest)
            {
                name.append(String.format("%02x", b & 0xff));
            }
            return name.toString();
        }
        catch (Exception e)
        {
            return String.valueOf(key.hashCode());
        }
    }
}
