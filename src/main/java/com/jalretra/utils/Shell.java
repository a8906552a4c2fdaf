package com.jalretra.utils;

import java.io.IOException;

/**
 * Utility methods to run processes.
 */
public abstract class Shell {

	/**
	 * Waits for the given process to complete while capturing its output
	 * and error streams. Waits without a time limit.
	 *
	 * @param process
	 *            The process to run.
	 * @return The array of output and error that are the result of running
	 *         the process.
	 * @exception IOException
	 *                when it occurs.
	 */
	public static String[] execute(final Process process) throws IOException {
		return execute(process, "", 0L);
	}

	/**
	 * Waits for the given process to complete while capturing its output
	 * and error streams.
	 *
	 * @param process
	 *            The process to run.
	 * @param msTimeout
	 *            Time to wait in milliseconds, 0 to wait without limit.
	 * @return The array of output and error that are the result of running
	 *         the process.
	 * @exception IOException
	 *                when it occurs.
	 */
	public static String[] execute(final Process process, final long msTimeout)
			throws IOException {
		return execute(process, "", msTimeout);
	}

	/**
	 * Feeds the given input to the process and waits for it to complete
	 * while capturing its output and error streams.
	 *
	 * @param process
	 *            The process to run.
	 * @param input
	 *            The input data to send.
	 * @param msTimeout
	 *            Time to wait in milliseconds, 0 to wait without limit.
	 * @return The array of output and error that are the result of running
	 *         the process.
	 * @exception IOException
	 *                when it occurs.
	 */
	public static String[] execute(final Process process, final String input,
			final long msTimeout) throws IOException {
		// Stdin, stdout and stderr each get their own thread, so no pipe fills up and stalls the
		// child while this thread polls for exit.
		Thread inThread = null;
		Thread outThread = null;
		Thread errThread = null;

		final InputFeeder inFeeder = new InputFeeder(process.getOutputStream(),
				input);
		final OutputWatcher outWatch = new OutputWatcher(process
				.getInputStream());
		final OutputWatcher errWatch = new OutputWatcher(process
				.getErrorStream());

		inThread = new Thread(inFeeder);
		outThread = new Thread(outWatch);
		errThread = new Thread(errWatch);
		inThread.setPriority(Thread.MIN_PRIORITY);
		outThread.setPriority(Thread.MIN_PRIORITY);
		errThread.setPriority(Thread.MIN_PRIORITY);

		inThread.start();
		outThread.start();
		errThread.start();

		// With msTimeout 0 quitTime is ignored, and the loop ends only when the process exits.
		final long quitTime = System.currentTimeMillis() + msTimeout;
		final int stepsize = 100; // wakeup every 100ms to check that process
									// is ready
		boolean done = false;
		while ((msTimeout == 0L) || (System.currentTimeMillis() < quitTime)) {
			try {
				// exitValue throws IllegalThreadStateException while the process is still running,
				// so a normal return means it has ended. The deadline is checked only between 100
				// ms sleeps, so the wait can overrun by up to one step.
				process.exitValue();
				done = true;
				break;
			} catch (IllegalThreadStateException itse) {
				// Not finished yet, sleep some.
				try {
					Thread.sleep(stepsize);
				} catch (InterruptedException iew) {
					// An interrupt during the wait surfaces as IOException; the process is not
					// destroyed on this path.
					throw new IOException(iew.getMessage());
				}
			}
		}
		if (!done) {
			// On timeout the process is destroyed before the exception is thrown, and no output is
			// returned.
			process.destroy();
			throw new IOException("Timeout while executing process");
		}

		// Index 0 holds stdout and index 1 holds stderr.
		return new String[] { outWatch.getData(), errWatch.getData() };
	}

}
