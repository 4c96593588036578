package com.garvivex.core;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramSocket;
import java.net.Socket;

public class XShell {

    static String logTag = "XShell Command ";

    /**
     * Sends all commands to one su shell, one per line, then reads its stdout as UTF-8. Stderr is
     * read and dropped. Returns "" if anything throws.
     */
    public static String execute(String... commands) {
        String result = "";
        Process p = null;
        DataOutputStream dos = null;
        InputStream dis = null;
        try {
            p = Runtime.getRuntime().exec("su");
            dos = new DataOutputStream(p.getOutputStream());
            dis = p.getInputStream();

            for (String command : commands) {
                dos.writeBytes(command + "\n");
                dos.flush();
            }
            // Without "exit" the shell keeps waiting for input, and the reads and waitFor() would
            // not return.
            dos.writeBytes("exit\n");
            dos.flush();
            // Both streams are read before waitFor(), so a shell with more output than a pipe
            // holds is not left blocked on writing it.
            InputStream stderr = p.getErrorStream();
            new Thread(() -> {
                try {
                    readFully(stderr);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }).start();
            InputStream stdout = dis;
            result = readFully(stdout);
            try {
                p.waitFor();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Closer.closeSilently(dos, dis);
        }
        return result;
    }

    public static String readFully(InputStream is) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buff = new byte[1024];
        while (true) {
            int r = is.read(buff);
            if (r == -1) {
                break;
            }
            os.write(buff, 0, r);
        }
        // Decoded only after all bytes are collected, so a multi-byte character split across two
        // 1024-byte reads stays intact.
        return os.toString("UTF-8");
    }


    public static class Closer {
        // @formatter:off
        /**
         * Example of how to use it:
         * public InputStream inputStream;
         * public OutputStream outputStream;
         * <p/>
         * public void onDestroy() {
         * ...
         * closeSilently(outputStream, inputStream);
         * }
         */
        // @formatter:on
        public static void closeSilently(Object... xs) {
            // Null entries are skipped. Each failure is caught and logged so the remaining objects
            // still get closed, including unsupported types, whose exception is caught right away.
            for (Object x : xs) {
                if (x != null) {
                    try {
                        Log.d(logTag, "closing: " + x);
                        if (x instanceof Closeable) {
                            ((Closeable) x).close();
                        } else if (x instanceof Socket) {
                            ((Socket) x).close();
                        } else if (x instanceof DatagramSocket) {
                            ((DatagramSocket) x).close();
                        } else {
                            Log.d(logTag, "cannot close: " + x);
                            throw new RuntimeException("cannot close " + x);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

}
