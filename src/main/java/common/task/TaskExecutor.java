/*
 * Runs Task objects on one lazily created pool of two non-daemon threads at priority 4, named from
 * "haokanThread", in FIFO order. execute rebuilds the pool if it was shut down and counts each
 * submission in executeCount. NamedThreadFactory names the threads and sets their priority.
 */
package common.task;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskExecutor {

	/**
	 * Fixed to FIFO, so every pool built here uses a LinkedBlockingQueue.
	 */
	private final QueueMode queueType = QueueMode.FIFO;
	private static TaskExecutor instance = null;
	private Executor executor = null;
	/**
	 * Static and public; incremented once per execute call.
	 */
	public static int executeCount = 0;
	
	private TaskExecutor() {
		if (executor == null) {
			executor = createExecutor("haokanThread", 2, 4, queueType);
		}

	}

	public static TaskExecutor getInstance() {
		if (instance == null) {
			initInstance();
		}
		return instance;
	}

	private static synchronized void initInstance() {
		if (instance == null) {
			instance = new TaskExecutor();
		}
	}

	private static Executor createExecutor(String name, int initPoolSize, int priority, QueueMode queueType) {
			BlockingQueue<Runnable> workQueue = (queueType == QueueMode.FIFO) ? new LinkedBlockingQueue<Runnable>()
					: new LifoBlockingDeque<Runnable>();
		// Core equals maximum and core threads do not time out, so both threads stay alive and the
		// unbounded queue holds waiting tasks.
		return new ThreadPoolExecutor(initPoolSize, initPoolSize, 0, TimeUnit.MILLISECONDS, workQueue,
				new NamedThreadFactory(name, priority));
	}

	private static class NamedThreadFactory implements ThreadFactory {
		private static final AtomicInteger sPoolNumber = new AtomicInteger(1);
		private final ThreadGroup group;
		private final AtomicInteger threadNumber = new AtomicInteger(1);
		private final String namePrefix;
		private final int priority;

		public NamedThreadFactory(String name, int priority) {
			this.priority = priority;
			SecurityManager s = System.getSecurityManager();
			group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
			// Gives names like "haokanThread-pool-1-thread-1"; the pool number is shared across
			// factories.
			namePrefix = name + "-pool-" + sPoolNumber.getAndIncrement() + "-thread-";
		}

		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
			if (t.isDaemon())
				t.setDaemon(false);
			t.setPriority(priority);
			return t;
		}
	}

	private static class LifoBlockingDeque<T> extends LinkedBlockingDeque<T> {

		private static final long serialVersionUID = -4114786347960826192L;

		@Override
		public boolean offer(T task) {
			return super.offerFirst(task);
		}

		@Override
		public T remove() {
			return super.removeFirst();
		}
	}

	private enum QueueMode {
		FIFO, LIFO
	}

	public void execute(Task task, String taskName) {
		// The cast holds because createExecutor always returns a ThreadPoolExecutor.
		if (executor == null || ((ExecutorService)executor).isShutdown()) {
			executor = createExecutor("haokanThread", 2, 4, queueType);
		}
		executeCount++;
		executor.execute(task);
	}
}
