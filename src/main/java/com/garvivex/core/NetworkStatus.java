/*
 * Reports whether the internet is reachable, using one shared instance held through a weak
 * reference. Each check first asks ConnectivityManager for the active network type and then tries
 * a TCP connect to host:port with a 4000 ms timeout. The result goes to three kinds of callback:
 * the status callback only when the status or type changes, the one-time callback once before it
 * is cleared, and the stream callback on every check. Periodic checks run on a single-thread
 * scheduler; stopping shuts it down and clears all callbacks, and destroy also closes the socket.
 * Status fields are static, so they outlive any one instance.
 */
package com.garvivex.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class NetworkStatus {

    private static final int INTERNET_AVAILABLE = 1;
    private static final int INTERNET_NOT_AVAILABLE = 0;
    /**
     * Static results of the latest check. checkNetworkConnection compares them with the Previous*
     * values to detect a change.
     */
    private static int InternetStatus = 0;
    private static NetworkType Type;
    private static NetworkType PreviousType;
    /**
     * Starts at 0 with PreviousType null, so the first check always notifies the status callback:
     * a connected result differs in status, and a TYPE_NONE result differs from the null type.
     */
    private static int PreviousInternetStatus = 0;
    private static WeakReference<NetworkStatus> networkStatus;

    private final Context context;
    private NetworkStatusCallback callback;
    private OneTimeNetworkStatusCallback oneTimeCallback;
    private NetworkStreamCallback streamCallback;
    private Socket sock;
    /**
     * Target of the reachability probe; any completed connect counts as internet access. setHost
     * and setPort take effect on the next check because every check opens a new socket.
     */
    private String host = "203.0.113.10";
    private int port = 443;
    private long interval = 5;
    private ScheduledExecutorService scheduler = null;

    private NetworkStatus(@NonNull Context context) {
        this.context = context;
        // Every new instance, including one created after the weak reference is cleared, starts an
        // immediate check in the background.
        AsyncTask.execute(this::checkNetworkConnection);
    }

    /**
     * The socket probe is skipped when no network is active, so an offline check does not wait out
     * the 4000 ms timeout.
     */
    private void checkConnectivityStatus(Context context) {
        Type = checkNetworkConnectivityStatus(context);
        if (Type != NetworkType.TYPE_NONE)  InternetStatus = getCurrentStatus();
        else InternetStatus = INTERNET_NOT_AVAILABLE;
    }

    private void checkNetworkConnection() {
        try {
            // Synchronizing on the instance keeps scheduler runs and AsyncTask runs from
            // interleaving their updates to the shared status and callbacks.
            synchronized (this) {
                checkConnectivityStatus(context);
                if (InternetStatus == INTERNET_AVAILABLE) {
                    if (callback != null) {
                        // After a callback is replaced, it hears nothing until the status or type
                        // changes. For example, if the previous check recorded 1 and TYPE_WIFI, an
                        // unchanged Wi-Fi connection stays silent.
                        if (PreviousInternetStatus != InternetStatus || PreviousType != Type) {
                            callback.connected(Type);
                            PreviousInternetStatus = InternetStatus;
                            PreviousType = Type;
                        }
                    }
                    if (oneTimeCallback != null) {
                        oneTimeCallback.connected(Type);
                        oneTimeCallback = null;
                    }
                    if (streamCallback != null) {
                        streamCallback.connected(Type);
                    }
                } else {
                    if (callback != null) {
                        if (PreviousInternetStatus != InternetStatus || PreviousType != Type) {
                            callback.notConnected(Type);
                            PreviousInternetStatus = InternetStatus;
                            PreviousType = Type;
                        }
                    }
                    if (oneTimeCallback != null) {
                        oneTimeCallback.notConnected(Type);
                        oneTimeCallback = null;
                    }
                    if (streamCallback != null) {
                        streamCallback.notConnected(Type);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wi-Fi and mobile are reported by name, and any other connected type becomes TYPE_UNKNOWN. A
     * missing manager, no active network, or one that is unavailable or not connected all give
     * TYPE_NONE.
     */
    private static NetworkType checkNetworkConnectivityStatus(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if ((networkInfo != null) && (networkInfo.isAvailable()) && (networkInfo.isConnected())) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return NetworkType.TYPE_WIFI;
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    return NetworkType.TYPE_MOBILE;
                } else {
                    return NetworkType.TYPE_UNKNOWN;
                }
            } else {
                return NetworkType.TYPE_NONE;
            }
        }
        return NetworkType.TYPE_NONE;
    }

    /**
     * Stops the checks and clears the callbacks, then closes the socket left from the last probe.
     */
    public static void destroy(@NonNull Context context) {
        getInstance(context).stopInternetConnectionCheck();
        try {
            Socket sock = getInstance(context).sock;
            if (sock != null) sock.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private int getCurrentStatus() {
        try {
            // Any previous socket is closed and a new connection is tried with a 4000 ms
            // timeout on every check, and any exception yields 0.
            if (sock ==  null || sock.isClosed()) {
                sock = new Socket();
                sock.setKeepAlive(true);
                sock.connect(new InetSocketAddress(host, port), 4000);
            } else {
                try { sock.close(); } catch (IOException ignored) { }
                sock = new Socket();
                sock.setKeepAlive(true);
                sock.connect(new InetSocketAddress(host, port), 4000);
            }
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * The weak reference lets the instance be collected; the next call then builds a fresh one,
     * which starts its own check.
     */
    public static NetworkStatus getInstance(@NonNull Context context) {
        if (networkStatus == null || networkStatus.get() == null) {
            networkStatus = new WeakReference<>(new NetworkStatus(context));
        }
        return networkStatus.get();
    }

    public static void initialize(@NonNull Context context) {
        getInstance(context);
    }

    /**
     * The first check runs 1 second after starting, then every interval seconds. While a scheduler
     * exists and is not shut down, only a single immediate check is run.
     */
    private void startInternetConnectionCheck() {
        // interval is read only here, so a setInterval call reaches a running schedule only after
        // a stop and a new start. With the default of 5, checks run at 1, 6, 11 seconds and so on.
        try {
            if (scheduler == null) {
                scheduler = Executors.newSingleThreadScheduledExecutor();
                scheduler.scheduleAtFixedRate(
                        this::checkNetworkConnection, 1, interval, TimeUnit.SECONDS);
            } else {
                // A live scheduler is reused and only one extra immediate check runs; a shut-down
                // one is replaced. If scheduling throws, a single immediate check runs instead.
                if (!scheduler.isShutdown()) {
                    AsyncTask.execute(this::checkNetworkConnection);
                    return;
                }
                scheduler = Executors.newSingleThreadScheduledExecutor();
                scheduler.scheduleAtFixedRate(
                        this::checkNetworkConnection, 1, interval, TimeUnit.SECONDS);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AsyncTask.execute(this::checkNetworkConnection);
        }
    }

    /**
     * Replaces any pending one-time callback. It is cleared after its first result, and
     * stopInternetConnectionCheck also clears it.
     */
    public void oneTimeInternetConnectionCheck(@NonNull OneTimeNetworkStatusCallback callback) {
        oneTimeCallback = callback;
        AsyncTask.execute(this::checkNetworkConnection);
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Replaces any earlier status callback. Change detection uses the static previous values, so
     * the new callback is notified only on a change.
     */
    public void startInternetConnectionCheck(@NonNull NetworkStatusCallback callback) {
        this.callback = callback;
        startInternetConnectionCheck();
    }

    public void startInternetConnectionStream(@NonNull NetworkStreamCallback callback) {
        streamCallback = callback;
        startInternetConnectionCheck();
    }

    /**
     * shutdown lets a running check finish and blocks future runs. The scheduler field is kept, so
     * the next start sees isShutdown and builds a new scheduler.
     */
    public void stopInternetConnectionCheck() {
        if (scheduler != null) scheduler.shutdown();
        callback = null;
        streamCallback = null;
        oneTimeCallback = null;
    }

    public enum NetworkType {
        TYPE_WIFI,
        TYPE_MOBILE,
        TYPE_UNKNOWN,
        TYPE_NONE
    }

    public interface NetworkStatusCallback {
        void notConnected(NetworkType networkType);

        void connected(NetworkType networkType);
    }

    public interface NetworkStreamCallback {
        void notConnected(NetworkType networkType);

        void connected(NetworkType networkType);
    }

    public interface OneTimeNetworkStatusCallback {
        void notConnected(NetworkType networkType);

        void connected(NetworkType networkType);
    }
}
