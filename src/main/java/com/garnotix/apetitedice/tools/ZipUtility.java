/*
 * Unpacks a zip stream in one of two ways. UnzipFile writes the bytes of every entry, one after
 * another, into a single output stream that the caller supplies. UnzipImagesToCache writes each
 * entry to its own cache file, named after the last part of the entry name. Both wrap the input in
 * a buffered ZipInputStream and copy 1024 bytes at a time. After each write they report bytes
 * copied divided by 1000 to the listener, and they close the zip stream in a finally block. Only
 * UnzipFile checks the listener for cancellation.
 */
package com.garnotix.apetitedice.tools;

import android.content.Context;

import com.garnotix.apetitedice.cache.MultimediaCache;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Helpers for unpacking zip archives.
 */
public class ZipUtility {
    /**
     * The byte counter resets for each entry, so progress starts again from zero for every entry.
     * The output stream is not closed here and stays owned by the caller. On cancel, the chunk
     * just read has already been written before InterruptedException is thrown.
     */
    public static void UnzipFile(InputStream inputZip, FileOutputStream outputFile, ProgressDialogListener listener) throws IOException, InterruptedException {
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(inputZip));

        int countOfFiles = 0;
        ZipEntry ze;
        try {
            while ((ze = zis.getNextEntry()) != null) {
                countOfFiles++;
                int currentCount = 0;
                byte[] buffer = new byte[1024];
                int count;
                while ((count = zis.read(buffer)) != -1) {
                    outputFile.write(buffer, 0, count);
                    currentCount+=count;
                    // Integer division reports whole kilobytes: 999 bytes report 0, and 2500 bytes
                    // report 2.
                    listener.onChangeProgress(currentCount/1000);

                    if(listener.isCanceled()){
                        throw new InterruptedException();
                    }
                }

                // Leaves the current entry so that getNextEntry can move on to the following one.
                zis.closeEntry();
            }
        } finally {
            zis.close();
        }
    }

    /**
     * Unlike UnzipFile, progress here adds up across all entries, and cancellation is not checked.
     * Each entry gets its own output file, which is closed before the next entry is read.
     */
    public static void UnzipImagesToCache(InputStream inputZip, ProgressDialogListener listener, Context context) throws FileNotFoundException, IOException {
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(inputZip));

        int countOfFiles = 0;
        // progress is counted over all entries
        int currentCount = 0;
        ZipEntry ze;
        try {
            while ((ze = zis.getNextEntry()) != null) {
                countOfFiles++;
                byte[] buffer = new byte[1024];
                int count;

                // Keeps only the text after the last slash, so "img/a.jpg" becomes "a.jpg". A name
                // with no slash gives -1 + 1 = 0 and is kept whole. Two entries with the same last
                // part in different folders map to the same cache file, and the later one
                // overwrites the earlier.
                String filename = ze.getName().substring(ze.getName().lastIndexOf("/")+1);
                // the cache file is created only once the entry has data
                FileOutputStream outputFile = null;
                try {
                    while ((count = zis.read(buffer)) != -1) {
                        if (outputFile == null) {
                            outputFile = new FileOutputStream(MultimediaCache.getInstance(context).getCacheFilename(filename));
                        }
                        outputFile.write(buffer, 0, count);

                        currentCount+=count;
                        listener.onChangeProgress(currentCount/1000);
                    }
                } finally {
                    // Runs even when a write throws, so the cache file is flushed and closed.
                    // Entries with no data, such as folders, never create a file, so there is
                    // nothing to close for them.
                    if (outputFile != null) {
                        outputFile.flush();
                        outputFile.close();
                    }
                }

                zis.closeEntry();
            }
        } finally {
            zis.close();
        }
    }
}
