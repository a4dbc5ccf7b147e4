package com.elrerel.update.down;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Writes one part of a file from its start position on; each fetch thread has its own.
 */
public class FileAccess {
    private final RandomAccessFile oSavedFile;

    public FileAccess(String sName, long nPos) throws IOException {
        oSavedFile = new RandomAccessFile(sName, "rw");
        oSavedFile.seek(nPos);
    }

    public synchronized int write(byte[] b, int nStart, int nLen) throws IOException {
        oSavedFile.write(b, nStart, nLen);
        return nLen;
    }
}
