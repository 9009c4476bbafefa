/*
 * Runs DownloadTask jobs on a shared pool of 20 threads and keeps at most one queued or running
 * job per URL. enqueue wraps a task in a DownloadFuture, records it in a URL-keyed map and hands
 * it to the executor; when the future completes, its done hook removes the entry so the same URL
 * can be queued again. Cancelling the future also sets the task's own flag so that its read loop
 * stops.
 */
package cn.lannedor.flygift.emoji.download;

import cn.lannedor.flygift.emoji.tools.Logger;

import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class DownloadManager {

    /**
     * getInstance locks on the class on every call, so only one instance is ever created.
     */
    private static volatile DownloadManager instance = null;

    private ExecutorService executor = null;
    /**
     * URL to pending future; guarded by the manager's monitor in enqueue and done.
     */
    private TreeMap<String, FutureTask<Boolean>> tasks = null;

    private DownloadManager() {
        executor = Executors.newScheduledThreadPool(20);
        tasks = new TreeMap<String, FutureTask<Boolean>>();
    }

    public static DownloadManager getInstance() {
        synchronized (DownloadManager.class) {
            if (instance == null) {
                instance = new DownloadManager();
            }
            return instance;
        }
    }

    /**
     * A null task or a URL already in the map is ignored without notice; being synchronized keeps
     * this check and the put together against done removing entries.
     */
    public synchronized void enqueue(DownloadTask task) {
        if (task == null || tasks == null) {
            return ;
        }
        if (tasks.containsKey(task.getUrl()) == true) {
            return ;
        }

        Logger.info("put download:" + task.getUrl());
        DownloadFuture future = new DownloadFuture(task);
        tasks.put(task.getUrl(), future);
        executor.execute(future);
    }

    private class DownloadFuture extends FutureTask<Boolean> {

        private DownloadTask task;

        public DownloadFuture(DownloadTask task) {
            // The task runs as the future's Callable, so the future's result is the Boolean from
            // download.
            super(task);
            this.task = task;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            // Sets the task's flag as well, because interrupting the thread alone does not stop
            // the read loop.
            if (this.task != null) {
                this.task.cancel();
            }
            return super.cancel(mayInterruptIfRunning);
        }

        @Override
        protected void done() {
            synchronized (DownloadManager.this) {
                tasks.remove(this.task.getUrl());
            }
        }

        @Override
        public boolean isCancelled() {
            // Querying this state also removes the URL from the map.
            if (tasks != null) {
                tasks.remove(this.task.getUrl());
            }
            return super.isCancelled();
        }

        @Override
        public boolean isDone() {
            if (tasks != null) {
                tasks.remove(this.task.getUrl());
            }
            return super.isDone();
        }
    }

}
