/*
 * Collects listeners and calls them once, on the main thread, either when a ping probe sees five
 * failures in a row or after a 10 s fallback, whichever comes first. The first addListener while
 * idle sets mRunning, starts the probe on a background thread and schedules the fallback.
 * Listeners added during a round join the same batch. recoveryTask notifies the batch, clears it
 * and resets mRunning, so the next addListener starts a new round.
 */
package common.network.util;

import android.os.Handler;
import android.os.Looper;

import common.network.Inet;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class NetworkRecovery {
    private static NetworkRecovery instance;
    private boolean mRunning = false;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private List<RecoveryListener> mListeners = new LinkedList<RecoveryListener>();
    /**
     * A cached pool: each round's probe runs on a thread with this name, and idle threads are
     * reused.
     */
    private ExecutorService mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "NetworkRecovery-Processor");
        }
    });

    public static synchronized NetworkRecovery getInstance() {
        if (instance == null) {
            instance = new NetworkRecovery();
        }
        return instance;
    }

    public void addListener(RecoveryListener listener) {
        mListeners.add(listener);

        if (!mRunning) {
            mRunning = true;
            mExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    //最多ping 100次，连续5次失败时立即通知监听者
                    boolean pass = false;
                    int failed_serial_count = 0;
                    short req_id = 0;
                    InetAddress target = null;
                    // Up to 100 probes; req_id follows the loop index, from 0 up to 99, so each
                    // ping gets its own id.
                    for (short i = 0; i < 100; ++i, req_id = i) {
                        try {
                            // The host is resolved once and reused. An address that is not 4 bytes
                            // throws, resets the count and moves on to the next iteration.
                            if (target == null)
                                target = InetAddress.getByName("probe.example");
                            byte[] addr_res = target.getAddress();
                            if (addr_res.length != 4)
                                throw new UnknownHostException("ipv6 ?!!");
                            // The four address bytes are read as a big-endian int for ping4.
                            long addr = ByteBuffer.wrap(addr_res).getInt();
                            // Any result other than Inet.pingResult counts as a failure and a
                            // matching result resets the run, so only five failures in a row set
                            // pass.
                            if (Inet.ping4((int) addr, 100, req_id) != Inet.pingResult) {
                                failed_serial_count++;
                            } else {
                                failed_serial_count = 0;
                            }
                            if (failed_serial_count >= 5) {
                                pass = true;
                                break;
                            }
                        } catch (UnknownHostException e) {
                            failed_serial_count = 0;
                            continue;
                        }
                    }
                    // If all 100 probes end without such a run, nothing is posted here and only
                    // the 10 s fallback delivers.
                    if (pass) {
                        mHandler.post(recoveryTask);
                    }
                }
            });
            mHandler.postDelayed(recoveryTask, 10000);
        }
    }

    private Runnable recoveryTask = new Runnable() {
        @Override
        public void run() {
            // Of the probe's post and the fallback, only the first delivers and removes any still
            // queued; a probe post arriving later finds mRunning false.
            if (!mRunning) return;
            mRunning = false;
            mHandler.removeCallbacks(this);
            for (RecoveryListener listener : mListeners) {
                listener.onNetworkRecovered();
            }
            mListeners.clear();
        }
    };

    public interface RecoveryListener {
        void onNetworkRecovered();
    }
}
