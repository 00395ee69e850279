// Stand-in for an outside task queue (the channel handed to a pooled executor) that no served
// package provides; it is a plain java.util.concurrent queue.
package a.a.a.a.a.a;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Unbounded queue of tasks waiting for a pool thread.
 */
public class g extends LinkedBlockingQueue<Runnable>
{
}
