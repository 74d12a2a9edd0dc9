// Stand-in for the host platform's thread pool factory: fixed pools of named daemon threads.
package kd.bos.threads;

import java.util.concurrent.Executors;

public final class ThreadPools {

    private ThreadPools() {
    }

    public static ThreadPool newFixedThreadPool(String poolName, int poolSize) {
        return new ThreadPool(Executors.newFixedThreadPool(poolSize, task -> {
            Thread thread = new Thread(task, poolName);
            thread.setDaemon(true);
            return thread;
        }));
    }
}
