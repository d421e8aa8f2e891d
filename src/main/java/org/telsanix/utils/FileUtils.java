/*
 * Writes streams to files, unpacks gzip and zip archives, creates storage folders and deletes
 * folder trees. Zip extraction runs on its own thread and passes every entry through
 * resolveEntryFile, which refuses paths that would land outside the output folder.
 * checkFileExistOrCopyFromAsset ties the pieces together: it builds a path under an app folder
 * such as checkAndCreateAppPath returns and, on first use, copies the asset there with copyDb.
 */
package org.telsanix.utils;

import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

public class FileUtils
{
    private static final String LOG_TAG = FileUtils.class.getSimpleName();

    /**
     * Decompresses the whole stream into appPath/filename, replacing any file already there;
     * closing the gzip stream also closes inputStream.
     */
    public static File unGzip(InputStream inputStream, File appPath, String filename) throws FileNotFoundException,
            IOException
    {
        File outputFile = new File(appPath, filename);

        GZIPInputStream gzipInputStream = new GZIPInputStream(inputStream);

        FileOutputStream out = new FileOutputStream(outputFile);

        byte[] buffer = new byte[1024];
        int len;
        while ((len = gzipInputStream.read(buffer)) > 0)
        {
            out.write(buffer, 0, len);
        }

        gzipInputStream.close();
        out.close();

        return outputFile;
    }

    /**
     * Copies the stream to the file at outputPath, overwriting it, and closes inputStream as well
     * as the output.
     */
    public static File copyDb(InputStream inputStream, String outputPath, String filename) throws FileNotFoundException,
            IOException
    {
        File outputFile = new File(outputPath);

        FileOutputStream out = new FileOutputStream(outputPath);

        byte[] buffer = new byte[1024];
        int len;
        while ((len = inputStream.read(buffer)) > 0)
        {
            out.write(buffer, 0, len);
        }

        inputStream.close();
        out.close();

        return outputFile;
    }

    /**
     * Unzip it
     *
     * @param zipFile input zip file
     * @param output  zip file output folder
     */
    public static void unzip(final File zipFile, final File output, final boolean isDeleteOriginalFile)
            throws ZipException, IOException
    {

        // Returns at once; the work runs on a new thread and every exception is caught and logged
        // there, so the caller is never told when extraction ends or whether it failed.
        Thread thread = new Thread()
        {
            public void run()
            {
                final long START_TIME = System.currentTimeMillis();
                try
                {
                    ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipFile));

                    if (!output.exists())
                        output.mkdir();

                    String workingDir = output.getAbsolutePath();

                    if (!workingDir.endsWith("/"))
                        workingDir += "/";

                    ZipEntry ze;
                    int count;
                    byte[] buffer = new byte[4096];

                    while ((ze = zipInputStream.getNextEntry()) != null)
                    {
                        // Missing parent folders are made, whether or not the archive lists them.
                        if (ze.isDirectory())
                        {
                            // Throws IOException for a name that resolves outside workingDir,
                            // which ends the whole extraction through the catch below and leaves
                            // entries written so far in place.
                            File dir = resolveEntryFile(workingDir, ze.getName());

                            if (!dir.exists())
                                dir.mkdirs();

                            Log.w(LOG_TAG, "[DIR] " + ze.getName());
                        }
                        else
                        {
                            File file = resolveEntryFile(workingDir, ze.getName());
                            file.getParentFile().mkdirs();
                            FileOutputStream out = new FileOutputStream(file);
                            // Here read returns -1 at the end of the current entry, not of the
                            // archive; getNextEntry then moves on to the next one.
                            while ((count = zipInputStream.read(buffer)) != -1)
                            {
                                out.write(buffer, 0, count);
                            }
                            out.close();

                            Log.w(LOG_TAG, "[FILE] " + ze.getName());
                        }
                    }
                    zipInputStream.close();

                    // Reached only when every entry was written, so a failed extraction keeps the
                    // zip file.
                    if (isDeleteOriginalFile)
                    {
                        //delete original zip file
                        zipFile.delete();
                    }


                    final long ELAPSED_TIME = System.currentTimeMillis() - START_TIME;

                    // Integer division truncates: 2500 ms is logged as 2 seconds.
                    Log.w(LOG_TAG, "COMPLETED in " + (ELAPSED_TIME / 1000) + " seconds.");
                    Log.w(LOG_TAG, "COMPLETED in " + ELAPSED_TIME + "mili seconds.");
                }
                catch (Exception e)
                {
                    Log.w(LOG_TAG, "FAILED");
                    // String.valueOf turns a null message into the text "null".
                    Log.d(LOG_TAG, String.valueOf(e.getMessage()));
                }
            }
        };

        thread.start();
    }

    /**
     * Both paths are made canonical, which resolves ".." and symbolic links before comparing. With
     * base /data/out, entry "../x" becomes /data/x and is rejected; the added separator also
     * rejects /data/outside, which shares the bare prefix. An entry that names base itself is
     * allowed.
     */
    private static File resolveEntryFile(String workingDir, String entryName) throws IOException
    {
        File base = new File(workingDir).getCanonicalFile();
        File target = new File(base, entryName).getCanonicalFile();
        if (!target.equals(base) && !target.getPath().startsWith(base.getPath() + File.separator))
            throw new IOException("Zip entry is outside of the target dir: " + entryName);
        return target;
    }

    public static File copyFile(InputStream in, String outputPath, String outputFileName) throws FileNotFoundException,
            IOException
    {
        // The two parts are joined with "/", and missing parent folders are created before
        // writing; the input stream is closed afterwards.
        File outputFile = new File(outputPath + "/" + outputFileName);
        Log.d("FILE_COPY_PATH", outputFile.getAbsolutePath());
        if (!outputFile.getParentFile().exists())
            outputFile.getParentFile().mkdirs();

        FileOutputStream out = new FileOutputStream(outputPath + "/" + outputFileName);

        byte[] buffer = new byte[1024];
        int len;
        while ((len = in.read(buffer)) > 0)
        {
            out.write(buffer, 0, len);
        }

        in.close();
        out.close();

        return outputFile;
    }

    public static String checkAndCreateAppPath(String packageName)
    {
        // The returned path always ends with a slash, so a file name can be appended directly; the
        // result of mkdirs is not checked.
        String appPath = Environment.getExternalStorageDirectory() + File.separator + "Android/data/" + packageName + "/";
        File f = new File(appPath);
        if (!f.exists())
            f.mkdirs();
        return appPath;
    }

    public static String checkAndCreatePath(String appPath)
    {
        File f = new File(appPath);
        if (!f.exists())
            f.mkdirs();
        return appPath;
    }

    /**
     * Deletes dir and everything below it, depth first. Returns the result of deleting dir itself,
     * which is false if any child could not be removed; returns false at once when dir is not an
     * existing folder.
     */
    public static boolean clearDirectory(File dir)
    {
        if (dir.isDirectory() && dir.exists())
        {
            String[] children = dir.list();
            for (String child : children)
            {
                File cf = new File(dir, child);
                if (cf.isDirectory())
                    FileUtils.clearDirectory(cf);
                else
                    cf.delete();
            }
            return (dir.delete());
        }

        return false;
    }

    public static String checkFileExistOrCopyFromAsset(AssetManager assetManager, String appPath, String fileName)
    {
        // A null or empty fileName yields "" and copies nothing.
        String dbFileName = "";
        if (fileName != null && !fileName.equals(""))
        {
            // appPath is joined without a separator, so it must end with one, as
            // checkAndCreateAppPath's result does.
            dbFileName = appPath + fileName;
            File file = new File(dbFileName);
            // The asset is copied only on first use; an existing file is kept even if the asset
            // differs. A failed copy is only printed, and the path is returned anyway.
            if (!file.exists())
            {
                try
                {
                    InputStream file_src = assetManager.open(fileName);
                    copyDb(file_src, dbFileName, fileName);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return dbFileName;
    }

    public static boolean checkFileExists(File path, String name)
    {
        File file = new File(path, name);
        return file.exists();
    }

    public static boolean deleteFile(File path, String name)
    {
        File file = new File(path, name);
        return file.delete();
    }
}
