package com.ralvadex.omnidriver.api.wrapper;

/**
 * Measures elapsed time in nanoseconds between start and stop; while running, elapsed reports
 * the time since start.
 */
public class StopWatch {

	private long startTime = 0;

	private long stopTime = 0;

	private boolean running = false;

	public void start() {
		startTime = System.nanoTime();
		running = true;
	}

	public void stop() {
		stopTime = System.nanoTime();
		running = false;
	}

	/**
	 * @return nanoseconds since start while running, else between start and stop
	 */
	public long elapsed() {
		return (running ? System.nanoTime() : stopTime) - startTime;
	}

	/**
	 * @return the elapsed time in seconds, e.g. "1.002345 s"
	 */
	public String toString() {
		return String.format("%.6f s", elapsed() / 1e9);
	}
}
