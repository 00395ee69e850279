// Stand-in for an outside pooled executor, built on the task queue g, that no served package
// provides; it hands the work on to java.util.concurrent.ThreadPoolExecutor.
package a.a.a.a.a.a;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs the tasks taken from its queue on one pool thread, in the order they were queued.
 */
public class z
{
	private final ThreadPoolExecutor pool;

	public z(g queue)
	{
		pool = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, queue);
	}

	/**
	 * Queues the task. After shutdownNow it throws RejectedExecutionException.
	 */
	public void execute(Runnable task) throws InterruptedException
	{
		pool.execute(task);
	}

	/**
	 * Drops the queued tasks and interrupts the running one.
	 */
	public void shutdownNow()
	{
		pool.shutdownNow();
	}
}
