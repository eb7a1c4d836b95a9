/*
 * Reads files and streams as UTF-8 text, lists a directory, writes bytes to a file and copies
 * streams. The read path runs readFile, readStream, asString and then copy, which pumps the stream
 * into a byte buffer. Each input stream handed in is closed along the way.
 */
package ru.evvalin.archmage.helper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils {
    private static final String DEFAULT_ENCODING = "UTF-8";
    private static final int DEFAULT_BUFFER_SIZE = 16192;

    public static String readFile(String filePath) throws IOException {
        return readFile(new File(filePath));
    }

    /**
     * Throws IOException whenever canRead is false, which includes a missing file.
     */
    public static String readFile(File file) throws IOException {
        if (file.canRead()){
            FileInputStream inputStream = new FileInputStream(file);
            try {
                return IOUtils.readStream(inputStream);
            }
            finally {
                inputStream.close();
            }
        } else {
            throw new IOException("File cant be readed");
        }
    }

    /**
     * Closes input even when decoding fails, so the caller gives up the stream.
     */
    public static String readStream(InputStream input) throws IOException {
          try {
            return asString(input, DEFAULT_ENCODING);
          } finally {
            input.close();
          }
    }


    /**
     * Returns null when baseDir is not a directory; listFiles itself may also return null on an
     * I/O error.
     */
    public static File[] fileList(String baseDir, FilenameFilter filter) throws IOException {
        File dir = new File(baseDir);
        if(dir.isDirectory()) {
            if (filter != null)
            	return dir.listFiles(filter);
            else
                return dir.listFiles();
        }
        return null;
    }

    /**
     * Creates missing parent directories and the file before opening it; append chooses between
     * adding to and replacing the contents.
     */
    public static void writeFile(File file, byte[] out, boolean append) throws IOException {
        if(!file.exists()){
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            file.createNewFile();
        }
        FileOutputStream fout = new FileOutputStream(file, append);
        try {
            fout.write(out);
        } finally {
            fout.close();
        }
    }  
           
	public static void writeFile(String path, byte[] out, boolean append) throws IOException {
		writeFile(new File(path), out, append);
	}

    public static long copy(InputStream from, OutputStream to, boolean closeOutputOnFinishing) throws IOException {
        return copy(from, to, closeOutputOnFinishing, new byte[DEFAULT_BUFFER_SIZE]);
     }

     /**
      * Returns the number of bytes copied. from is always closed; to is closed when
      * closeOutputOnFinishing is set and only flushed otherwise. to may be null, which just drains
      * and counts. On success the locals are nulled so the finally block does nothing. On failure
      * that block closes them and swallows close errors, so the first exception propagates.
      */
     public static long copy(InputStream from, OutputStream to, boolean closeOutputOnFinishing, byte[] buffer) throws IOException {
        try {
            long result = 0;
            while(true) {
                int read = from.read(buffer);
                if (read == -1) break;
                if (read > 0) {
                    result += read;
                    if (to != null) to.write(buffer, 0, read);
                }
            }
            if (to != null) {
                if(closeOutputOnFinishing) to.close();
                else to.flush();
                to=null;
            }
            from.close();
            from=null;
            return result;
        } finally {
            if (from != null) try { from.close(); } catch (Throwable ign) {}
            if (closeOutputOnFinishing && to != null) try { to.close(); } catch (Throwable ign) {}
        }
     }

    public static String asString(InputStream from, String encoding) throws IOException {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        // Closing the buffer here is harmless because a closed ByteArrayOutputStream still returns
        // its bytes.
        copy(from, bout, true);
        String out = bout.toString(encoding);
        bout.reset();
        bout.close();
        return out;
    }
}
