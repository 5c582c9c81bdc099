package com.beldetia.markush.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Utilities for working with zip files.
 */
public class ZipFileUtils {

    /**
     * Zips the specified directory
     * @param dir the directory to zip
     * @return the temporary zip file representing the given dir
     * @throws IOException
     */
    public static File zipDirectory(File dir) throws IOException {
        // The caller owns the returned temporary file and has to delete it.
        File tempFile = File.createTempFile("zip-" + dir.getName(), ".zip");
        FileOutputStream fos = new FileOutputStream(tempFile);
        ZipOutputStream zos = new ZipOutputStream(fos);
        try {
            // Recursive, with all extensions. Directories get no entries of their own, so empty
            // directories are not stored.
            Collection<File> files = FileUtils.listFiles(dir, null, true);
            for (File file : files) {
                // Entry names are relative to dir and use '/' separators, as zip entries expect.
                String relativeName = dir.toURI().relativize(file.toURI()).getPath();
                zos.putNextEntry(new ZipEntry(relativeName));
                InputStream input = new FileInputStream(file);
                try {
                    IOUtils.copy(input, zos);
                } finally {
                    input.close();
                }
            }
        } finally {
            // Runs even if copying failed, so the archive is closed and holds the entries written
            // so far.
            try {
                zos.finish();
                zos.close();
            } catch (IOException e) {
                // The archive could not be completed: release the file and discard it.
                IOUtils.closeQuietly(fos);
                tempFile.delete();
                throw e;
            }
        }
        return tempFile;
    }

    /**
     * Extracts the given zip file to the specified destination directory
     * @param zipFile the zip file to extract
     * @param destinationDir the destination directory to extract to (will be created
     * if it doesn't exist)
     * @throws IOException
     */
    public static void unzip(File zipFile, File destinationDir) throws IOException {
        FileUtils.forceMkdir(destinationDir);
        // The trailing separator keeps a sibling such as "dest2" from passing the prefix check for
        // "dest".
        String destinationPath = destinationDir.getCanonicalPath() + File.separator;
        ZipFile zip = new ZipFile(zipFile);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // reject entries that would be extracted outside the destination directory
                File entryFile = new File(destinationDir, entry.getName());
                if (!entryFile.getCanonicalPath().startsWith(destinationPath)) {
                    throw new IOException("Zip entry outside of the destination directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    FileUtils.forceMkdir(new File(destinationDir, entry.getName()));
                } else {
                    File newFile = new File(destinationDir, entry.getName());
                    // Entries may arrive without entries for their parent directories, so the
                    // parents are created here.
                    FileUtils.forceMkdir(newFile.getParentFile());
                    InputStream input = zip.getInputStream(entry);
                    try {
                        FileOutputStream output = new FileOutputStream(newFile);
                        try {
                            IOUtils.copy(input, output);
                        } finally {
                            output.close();
                        }
                    } finally {
                        input.close();
                    }
                }
            }
        } finally {
            zip.close();
        }
    }
}
