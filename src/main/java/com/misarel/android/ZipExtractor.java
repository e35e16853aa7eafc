/*
 * Keeps one ZipFile open for the object's lifetime and copies entries out, either to files or to
 * in-memory strings. The name-based methods look the entry up through getEntry, which turns a
 * missing entry into FileNotFoundException, and then hand off to the ZipEntry overloads. File
 * extraction streams into destFilename plus ".tmp" and renames it only after the full copy and
 * close, so an interrupted copy leaves only the temporary file behind. Call close when finished,
 * because every method works through the same ZipFile.
 */
package com.misarel.android;

import android.util.Log;

import com.misarel.android.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipExtractor {
    /**
     * Opened by a constructor and shared by every method. Only close releases it.
     */
    ZipFile zf;
    
    public ZipExtractor(String filename) throws IOException {
        zf = new ZipFile(new File(filename));
    }
    
    public ZipExtractor(File file) throws IOException {
        zf = new ZipFile(file);
    }
    
    public int size() {
        return zf.size();
    }
    
    /**
     * Reports a missing entry as false, whereas getEntry throws.
     */
    public boolean exists(String entryName) {
    	ZipEntry ze = zf.getEntry(entryName);
    	return ze != null;
    }

    private ZipEntry getEntry(String entryName) throws FileNotFoundException{
        ZipEntry ze = zf.getEntry(entryName);
        if(ze == null){
            throw new FileNotFoundException("Entry " + entryName + " not found in " + zf.getName());
        }
        return ze;
    }
    
    public Enumeration<? extends ZipEntry> entries() {
        return zf.entries();
    }
    
    public void extractFile(ZipEntry ze, String destFilename) throws IOException{
        byte[] buf = new byte[4096];
        int len;
        InputStream inStream = zf.getInputStream(ze);
        // Tracks whether outStream still needs closing in the finally block. It is true during the
        // copy and false once the stream has closed normally, so a failure mid-copy still closes
        // the stream, and a normal run does not close it twice.
        boolean hasOpen = false;
        // write to a temporary file first, then rename it into place
        File tmpFile = new File(destFilename + ".tmp");
        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(tmpFile);
            hasOpen = true;
            // read returns -1 at end of stream. A zero-length read writes nothing and the loop
            // goes on.
            while((len = inStream.read(buf)) >= 0){
                outStream.write(buf, 0, len);
            }
            outStream.close();
            hasOpen = false;
			// The rename runs only after outStream has closed, so the destination name is reached
			// only with complete contents.
			FileUtils.ensureRename(tmpFile, new File(destFilename));
        } finally {
            try {
                inStream.close();
                if(hasOpen){
                    outStream.close();
                }
            } catch (Exception e) {
                Log.e("ZipExtractor", e.getMessage(), e);
            }
        }        
    }
    
    public void extractFile(String entryName, String destFilename) throws IOException{
        ZipEntry ze = getEntry(entryName);
        extractFile(ze, destFilename);
    } 

    /**
     * Buffers the whole entry in memory, so the entry's uncompressed size must fit in the heap.
     */
    String extractFileToString(ZipEntry ze) throws IOException{
        byte[] buf = new byte[4096];
        int len;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream inStream = zf.getInputStream(ze);
        try {
            while((len = inStream.read(buf)) >= 0){
                bytes.write(buf, 0, len);
            }
        } finally {
            try {
                inStream.close();
            } catch (Exception e) {
                Log.e("ZipExtractor", e.getMessage(), e);
            }
        }        
        // Decodes with the platform default charset, not a fixed one.
        return new String(bytes.toByteArray());
    } 
    

	public String extractFileToString(String entryName) throws IOException{
        ZipEntry ze = getEntry(entryName);
        return extractFileToString(ze);
    }
    
    public void close() throws IOException {
        zf.close();
    }
    
}
