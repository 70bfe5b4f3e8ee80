package com.calrevio.fintv.tools.file_loader;

import android.content.Context;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts zip archives into the app's files directory and deletes files or directory trees.
 */
public class FileZip {

    private Context mContext;
    private final int BUFFER = 2048;

    public FileZip(Context context){

        mContext = context;

    }

    public void deleteFile(String filePath){

        File deleteBookFile = new File(filePath);

        RecursiveDelete(deleteBookFile);
    }

    /**
     * Returns the grandparent of the last extracted entry's output file, or null on IOException or
     * when no entry was extracted.
     * The zip is deleted only when extraction finishes without an IOException.
     */
    public File UnZip(File materialZipFile){

        try {

            ZipInputStream zin = new ZipInputStream(new FileInputStream(materialZipFile));
            ZipEntry entry = zin.getNextEntry();
            File outputFile = null;

            while (entry != null) {

                // forbidden bad name
                if(entry.getName().charAt(0)=='_' || entry.getName().contains("/."))
                {
                    entry = zin.getNextEntry();
                    continue;
                }

                String outputPath = mContext.getFilesDir() + "/" + entry.getName();

                // skip entries that would be written outside the files directory
                if (!new File(outputPath).getCanonicalPath()
                        .startsWith(mContext.getFilesDir().getCanonicalPath() + File.separator)) {
                    entry = zin.getNextEntry();
                    continue;
                }

                Log.v("zip file", outputPath);

                outputFile = new File(outputPath);

                // If the output file exists, it may be that it has been modified since the zip was written.
                // Delete the output file to ensure that a clean copy is created.
                if (outputFile.exists()) {
                    outputFile.delete();
                }

                if (entry.isDirectory()) {
                    outputFile.mkdirs();
                } else {
                    // Write the output file, making its folders where the archive has no entry for them
                    outputFile.getParentFile().mkdirs();
                    FileOutputStream out = new FileOutputStream(outputFile);
                    BufferedOutputStream bos = new BufferedOutputStream(out, BUFFER);

                    int size = 0;
                    byte[] buffer = new byte[BUFFER];
                    // read returns -1 at the end of the current entry, not the end of the archive.
                    while ((size = zin.read(buffer, 0, buffer.length)) != -1) {
                        bos.write(buffer, 0, size);
                    }

                    bos.flush();
                    bos.close();
                }

                // Get the next entry
                zin.closeEntry();
                entry = zin.getNextEntry();

            }

            zin.close();

            // no need to cache zip file
            clearCache(materialZipFile);

            return outputFile == null ? null : outputFile.getParentFile().getParentFile();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public void clearCache(File materialZipFile){

        if (materialZipFile.exists())
        {
            materialZipFile.delete();
        }
    }

    /**
     * Children are removed first because File.delete fails on a non-empty directory.
     */
    private void RecursiveDelete(File file)
    {
        if (file.exists())
        {
            // listFiles returns null for a plain file, so the loop is skipped and the file is
            // deleted by the final delete.
            File files[] = file.listFiles();

            if (files != null) {
                for (int fileIndex = 0; fileIndex < files.length; fileIndex++) {

                    if (files[fileIndex].isDirectory()) {
                        // Recursion for this nested folder
                        RecursiveDelete(files[fileIndex]);

                    } else {
                        // Delete this file
                        files[fileIndex].delete();
                    }
                }
            }
        }

        file.delete();
    }

}
