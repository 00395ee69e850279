package com.fenbetix.core.monitor;

/**
 * This class monitors spare controllers.
 */
public class SpareControllerMonitor implements Runnable {
	Thread thread;
	boolean terminated;
	ControllerManager controller;

	/**
	 * @param owner Owner of this monitor.
	 * @param controller Controller to monitor.
	 */
	SpareControllerMonitor(ControllerManager owner, ControllerManager controller) {
		this.owner = owner;
		terminated = false;
		this.controller = controller;
		thread = new Thread(this);
		thread.setName("MonitorRunnable");
		thread.start();
	}

	public void run() {
		while (true) {
			try {
				synchronized (this) {
					// Wakes every 60 seconds, or at once when terminate() notifies. After
					// termination the loop keeps checking spare controllers until no pool threads
					// are left. A terminate() that came before this wait is not lost.
					if (!terminated || BaseThreadPool.threadCount != 0) wait(60000);
				}
				// Check terminated flag
				if (terminated) {
					// Stop only when no pool threads are left
					if (BaseThreadPool.threadCount == 0) {
						break; // Stop it
					}

				}

				controller.checkSpareControllers();

			} catch (Throwable e) {
				System.out.println(e);
			}

		}
	} // End run

	/**
	 * Stop the monitor thread.
	 */
	public synchronized void terminate() {

		terminated = true;
		notify();
	}

	private final ControllerManager owner;

} // End SpareControllerMonitor
