/*
 * Provides one lazily built shared ManagedExecutor whose fixed-size ThreadPoolExecutor runs
 * Runnables on non-daemon named threads. getInstance creates it once, with as many threads as
 * processors, FIFO order and idle core threads allowed to time out. PoolThreadFactory names each
 * thread and sets its priority. LifoBlockingDeque gives a newest-first queue for LIFO mode.
 */
package common.pool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class IoThreadPools {
	
/**
 * volatile lets the double-checked locking in getInstance publish a fully built executor.
 */
private static volatile ManagedExecutor instance;
	
	public static ManagedExecutor getInstance() {
		if (instance == null) { 
            synchronized (IoThreadPools.class) {
                if (instance == null) {
                	// The two-argument constructor fixes priority 9 and FIFO order; 8 processors
                	// give 8 threads.
                	ManagedExecutor managedExecutor = new ManagedExecutor("IOThreadPool", ManagedExecutor.CPU_COUNT_POOL_SIZE);
	                // With core timeout on and the 3-second keep-alive, idle threads end and are
	                // created again when work arrives.
	                managedExecutor.enableCoreTimeout();
                    instance = managedExecutor;
                }
            }
       }
	   return instance;
	}
	
	
	public static class ManagedExecutor {
		
        private ExecutorService executor;
        private String mName;
        final private static int CPU_COUNT = Runtime.getRuntime().availableProcessors();
        /**
         * Clamps processors minus one into 2..4: 8 CPUs give min(7,4)=4, and 2 CPUs give
         * max(2,1)=2.
         */
        final private static int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
		final private static int CPU_COUNT_POOL_SIZE = CPU_COUNT;
        private int poolSize = CORE_POOL_SIZE;
        private int mPriority = 4;
        private QueueMode queueType = QueueMode.FIFO;
        
        public ManagedExecutor(String name, int poolSize) {
        	this(name, poolSize, 9, QueueMode.FIFO);
        }
        
        public ManagedExecutor(String name, int poolSize, int mPriority,QueueMode queueType) {
            this.mName = name;
            this.poolSize = poolSize;
            this.mPriority = mPriority;
            this.queueType = queueType;
            if(executor == null){
            	executor = createExecutor(mName, this.poolSize, this.mPriority, this.queueType);
            }
        }
        
        protected void enableCoreTimeout() {
        	// Only a ThreadPoolExecutor that is not shut down is changed; otherwise the call does
        	// nothing.
        	if (executor instanceof ThreadPoolExecutor) {
        		if(executor != null && !executor.isShutdown()){
        			((ThreadPoolExecutor) executor).allowCoreThreadTimeOut(true);
        		}
            }
        }

		private ExecutorService createExecutor(String name, int initPoolSize, int priority, QueueMode queueType) {
        	// Core and maximum sizes are equal and the queue is unbounded, so the pool never grows
        	// past initPoolSize and extra tasks wait in the queue.
        	return new ThreadPoolExecutor(initPoolSize, initPoolSize, 3, TimeUnit.SECONDS,
        			(queueType == QueueMode.FIFO) ? new LinkedBlockingQueue<Runnable>() : new LifoBlockingDeque<Runnable>(),
        			new PoolThreadFactory(name, priority));
        }
        
        public void execute(Runnable command) {
            // A shut-down executor rejects the command with RejectedExecutionException under the
            // default policy.
            executor.execute(command);
        }
	}
	
	private static class PoolThreadFactory implements ThreadFactory {
        /**
         * Shared by all factories, so each pool gets a distinct number, giving thread names like
         * "IOThreadPool-1-thread-1".
         */
        private static final AtomicInteger sPoolNumber = new AtomicInteger(1);
        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;
        private final int priority;
        
        public PoolThreadFactory(String name, int priority) {
        	
            this.priority = priority;
            
            SecurityManager s = System.getSecurityManager();
            group = (s == null) ? Thread.currentThread().getThreadGroup() : s.getThreadGroup();
            namePrefix = name + "-" + sPoolNumber.getAndIncrement() + "-thread-";
        }
        
        @Override
        public Thread newThread(Runnable r) {
            // A stack size of 0 leaves the choice to the VM. Daemon status is inherited from the
            // creating thread, so it is cleared here.
            Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
            if (t.isDaemon()){
            	t.setDaemon(false);
            }
            // Java caps this at the thread group's maximum priority.
            t.setPriority(priority);
            return t;
        }
	}
	
	private static class LifoBlockingDeque<T> extends LinkedBlockingDeque<T> {
         
        private static final long serialVersionUID = -4114786347960826192L;

        @Override
        public boolean offer(T e) {
            // The pool enqueues with offer and takes from the head, so the newest task runs first.
            return super.offerFirst(e);
        }
         
        @Override
        public T remove() {
            return super.removeFirst();
        }
    }
	
	private enum QueueMode {
        FIFO,
        LIFO
    }
    
	
}
