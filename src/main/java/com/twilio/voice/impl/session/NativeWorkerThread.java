package com.twilio.voice.impl.session;

import java.util.Random;

/**
 * Java-side handle for a native worker thread, created via {@code initializeNative}
 * and released via {@link #destroy()}.
 */
public class NativeWorkerThread {
    private static final Random random = new Random();

    private final String threadName;
    private long threadDescPtr;

    public NativeWorkerThread() {
        // Current thread name plus a random suffix, handed to the native layer
        synchronized (random) {
            // The suffix ranges from 0 to 999,999,999 and is joined with no separator, so "main"
            // plus 42 gives "main42". Names can still repeat.
            threadName = Thread.currentThread().getName() + String.valueOf(random.nextInt(1_000_000_000));
        }

        // Runs only after threadName is assigned, so the native side always gets the suffixed
        // name.
        initializeNative(threadName);
    }

    public void destroy() {
        finalizeNative(threadDescPtr);
    }

    private native void initializeNative(String threadName);
    private native void finalizeNative(long threadDescPtr);
}
