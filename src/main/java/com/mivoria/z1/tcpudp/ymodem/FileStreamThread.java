package com.mivoria.z1.tcpudp.ymodem;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Semaphore;

/**
 * Reads the file to send in 1024-byte pieces and hands each one, as a numbered YModem packet,
 * to the listener; the next piece is read only once keepReading says the last was taken.
 */
public class FileStreamThread extends Thread {

    public interface DataRaderListener {
        void onDataReady(byte[] data);

        void onFinish();
    }

    private final String filePath;
    private final DataRaderListener listener;
    private final Semaphore next = new Semaphore(0);
    private volatile boolean running = true;

    public FileStreamThread(Context context, String filePath, DataRaderListener listener) {
        // callers may give the path as a file: URI
        this.filePath = filePath.replaceFirst("^file:/+", "/");
        this.listener = listener;
    }

    public int getFileByteSize() throws IOException {
        File file = new File(filePath);
        if (!file.isFile()) {
            throw new IOException("no file " + filePath);
        }
        return (int) file.length();
    }

    @Override
    public void run() {
        try (InputStream in = new FileInputStream(filePath)) {
            byte[] buffer = new byte[1024];
            int seq = 1;
            int read;
            while (running && (read = readFully(in, buffer)) > 0) {
                listener.onDataReady(YModemUtil.getDataPackage(buffer, read, seq++));
                next.acquire();
            }
            if (running) {
                listener.onFinish();
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    private static int readFully(InputStream in, byte[] buffer) throws IOException {
        int total = 0;
        int n;
        while (total < buffer.length && (n = in.read(buffer, total, buffer.length - total)) > 0) {
            total += n;
        }
        return total;
    }

    public void keepReading() {
        next.release();
    }

    public void release() {
        running = false;
        next.release();
    }
}
