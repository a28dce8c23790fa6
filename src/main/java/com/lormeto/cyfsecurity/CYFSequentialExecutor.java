package com.lormeto.cyfsecurity;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class CYFSequentialExecutor {

    private volatile ThreadPoolExecutor executor = createExecutor();

    /**
     * Creates a new instance of {@link ThreadPoolExecutor} with proper parameters required by this executor.
     *
     * @return created instance
     */
    private ThreadPoolExecutor createExecutor() {
        return new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new ThreadFactory() {
                    static final String threadName = StringDecoder.decodeString( "" , CYFIntegrityChecker.threadNameSeed >>> 16 & 0xFFFF ^ 0x9E3B );

                    @Override
                    public Thread newThread( final Runnable aRunnable ) {
                        final Thread newThread = new Thread(aRunnable, threadName );
                        newThread.setDaemon(true);
                        return newThread;
                    }
                }) {
            @Override
            protected void afterExecute( final Runnable aRunnable, final Throwable aThrowable ) {
                super.afterExecute(aRunnable, aThrowable);
                if( null!=aThrowable ) aThrowable.printStackTrace();
            }
        };
    }

    /**
     * Handles possible multi-threaded access and resets {@link #executor} if necessary.
     *
     * @return current instance of executor (can be new or old)
     */
    private synchronized ThreadPoolExecutor refreshExecutor() {
        if ((null == executor) || executor.isShutdown() || executor.isTerminating() || executor.isTerminated())
            executor = createExecutor();
        else if (0 == executor.getPoolSize()) {
            executor.shutdownNow();
            executor = createExecutor();
        }
        return executor;
    }

    /**
     * Shut down current instance of executor (if any).
     */
    public synchronized void dispose() {
        if (null != executor) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /**
     * Dispatch given runnable on this sequential processor.
     *
     * @param aRunnable runnable to be dispatched
     */
    public void execute( final Runnable aRunnable ) {
        refreshExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    aRunnable.run();
                } catch( final Throwable anExceptionSchedulingRunnable ) {
                    anExceptionSchedulingRunnable.printStackTrace();
                }
            }
        });
    }

    public static int executorTag = 5532;
    public static int executorFlag = 8453;
}
