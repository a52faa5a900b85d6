package com.peltalor.util;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Monitor the heap memory and warns any listeners when the memory gets to the
 * specified warning percentage.
 */
public class MemoryWarningSystem
{
	/**
	 * The listener interface for receiving memory warnings.
	 * Register it with addListener; the matching method is invoked
	 * when the warning or error percentage is reached.
	 */
	public static interface Listener
	{

		public void memoryUsageLowWarning();
		public void memoryUsageLowError();
	}

	private final Collection<Listener> listeners = new CopyOnWriteArrayList<Listener>();
	private volatile double warningPercentage;
	private volatile double errorPercentage;
	private ExecutorService executor;
	private boolean isWarning = true;

	public MemoryWarningSystem()
	{
		// A single daemon thread polls heap use every 30 seconds, the first time 30 seconds in, so
		// that the caller has set the fractions and added its listeners by then.
		executor = Executors.newFixedThreadPool(1, new DaemonThreadFactory("MemoryWarningSystem"));
		executor.execute(new Runnable() {

			public void run()
			{
				while (true)
				{
					try {
						Thread.sleep(30 * 1000);
						long maxMemory = Runtime.getRuntime().maxMemory();
						long usedMemory = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());

						// The ratio of used to maximum heap is compared with the fractions. The
						// error fires only after the warning has fired, and then the loop ends for
						// good. Both fractions start at 0.0, so the first poll warns if they are
						// not set.
						if (isWarning == false && errorPercentage <= (((double) usedMemory / maxMemory))) {
							// error has occurred and the warning was already given
							for (Listener l : listeners) {
								l.memoryUsageLowError();
							}
							break;
						} else if (isWarning == true && warningPercentage <= (((double) usedMemory / maxMemory))) {
							// warning has occurred now
							for (Listener l : listeners) {
								l.memoryUsageLowWarning();
							}
							isWarning = false;
						}
					} catch (InterruptedException ie) {
						// Interruption stops the monitor, while any other exception is swallowed
						// so that polling continues.
						break;
					} catch (Exception e) {
						// keep monitoring
					}
				}
			}
		});
	}

	public boolean addListener(Listener listener)
	{
		return this.listeners.add(listener);
	}

	public boolean removeListener(Listener listener)
	{
		return this.listeners.remove(listener);
	}

	/**
	 * The value is a fraction in (0, 1], so 0.8 means 80 percent of the maximum heap.
	 */
	public void setWarningPercentage(double percentage) {
		if (percentage <= 0 || percentage > 1.0d) {
			throw new IllegalArgumentException("Percentage not in range");
		}

		this.warningPercentage = percentage;
	}

	public void setErrorPercentage(double percentage) {
		if (percentage <= 0 || percentage > 1.0d) {
			throw new IllegalArgumentException("Percentage not in range");
		}

		this.errorPercentage = percentage;
	}
}
