// Stand-in for the host platform's thread pool: runs tasks on a java.util.concurrent executor.
package kd.bos.threads;

import java.util.concurrent.ExecutorService;

public final class ThreadPool {

    private final ExecutorService executor;

    ThreadPool(ExecutorService executor) {
        this.executor = executor;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
