package com.norbevia.monitor.tse;

import com.norbevia.jsmcommon.property.CRNProperties;

import java.util.ArrayList;

/**
 * The final history service is a service that runs on it's own set of worker
 * threads to write final histories.
 * 
 * The TSE adds a writeFinalHistoryObject to the FinalHistoryQueue and then this
 * queue is monitored by a set of worker threads.
 * 
 */
public class WriteFinalHistoryService {

	/**
	 * Thread counts are read once at class load, so property changes need a restart. These fields
	 * precede the instance, so they are set before it is built.
	 */
	private static final int NUMBER_OF_PARENT_WORKER_THREADS = getAdvancedFinalHistoryParentThreads();
	private static final int NUMBER_OF_CHILD_WORKER_THREADS = getAdvancedFinalHistoryChildThreads();

	/**
	 * Built before workerThreadsList is assigned below, so the constructor must not touch the
	 * static fields declared after this line.
	 */
	private static WriteFinalHistoryService writeFinalHistoryService = new WriteFinalHistoryService();

	private static ArrayList workerThreadsList = new ArrayList();

	private static boolean workerThreadsStarted = false;

	/**
	 * 0 while the service is running, 1 for a graceful stop and 2 for an
	 * immediate stop. While it is not 0, no new final histories are accepted.
	 */
	private static int stopThreads = 0;

	// Indicates whether the WriteFinalHistoryService should be used
	public static final boolean useWriteFinalHistoryService = getAdvancedFinalHistoryWrite();

	// Whether histories are written incrementally (disabled)
	public static final boolean WRITE_HISTORIES_AS_WE_GO = false;

	/**
	 * Constructor for WriteFinalHistoryService. Private since Singleton design
	 * pattern is used.
	 */
	private WriteFinalHistoryService() {
	}

	public static WriteFinalHistoryService getInstance() {
		return writeFinalHistoryService;
	}

	/**
	 * Called to start the threads
	 * 
	 */
	private synchronized void startWorkerThreads() throws TSEException {

		// Parent Worker Object
		WriteFinalHistoryParentWorker wfhpw = null;

		// Child Worker Object
		WriteFinalHistoryChildWorker wfhcw = null;

		// Parent Final History Queue
		FinalHistoryQueue parentFinalHistoryQueue = FinalHistoryQueue
				.getParentQueue();

		// Child Final History Queue
		FinalHistoryQueue childFinalHistoryQueue = FinalHistoryQueue
				.getChildQueue();

		// Thread
		Thread tempThread = null;

		// String for thread name
		String workerThreadName = null;

		try {
			// Iterate across the number of parent worker threads
			for (int i = 0; i < NUMBER_OF_PARENT_WORKER_THREADS; i++) {
				// Get the thread name
				workerThreadName = "WriteFinalHistoryParentWorker-"
						+ Integer.toString(i + 1);

				// Instantiate the parent object
				wfhpw = new WriteFinalHistoryParentWorker(
						parentFinalHistoryQueue, childFinalHistoryQueue);

				// Start a new thread with this class
				tempThread = new Thread(wfhpw, workerThreadName);
				// Daemon threads do not keep the JVM alive at exit, so histories still queued then
				// may never be written.
				tempThread.setDaemon(true);
				tempThread.start();
				// Kept so that stop() can interrupt and testReset() can join every started thread.
				workerThreadsList.add(tempThread);
				TSE.trace(this,
						"TSE_WFH: Started Final History Parent Worker Thread: "
								+ workerThreadName);
			}

			// Iterate across the number of child worker threads
			for (int i = 0; i < NUMBER_OF_CHILD_WORKER_THREADS; i++) {
				// Get the thread name
				workerThreadName = "WriteFinalHistoryChildWorker-"
						+ Integer.toString(i + 1);

				// Instantiate the child object
				wfhcw = new WriteFinalHistoryChildWorker(childFinalHistoryQueue);

				// Start a new thread with this class
				tempThread = new Thread(wfhcw, workerThreadName);
				tempThread.setDaemon(true);
				tempThread.start();
				workerThreadsList.add(tempThread);
				TSE.trace(this,
						"TSE_WFH: Started Final History Child Worker Thread: "
								+ workerThreadName);
			}
		} catch (Exception ex) {
			// Log an error
			TSE
					.trace(
							this,
							"TSE_WFH ERROR: There was an error starting the Final History Worker Threads. Fatal Error. EXCEPTION: "
									+ ex);
			throw new TSEException(ex);
		}

	}

	public synchronized void writeFinalHistory(
			WriteFinalHistoryObject wfho) throws TSEException {
		try {
			// Checked before the stop state so the shutdown message below can always print the
			// task id.
			if (wfho == null || wfho.getTaskId() == null) {
				TSE
						.trace(this,
								"TSE_WFH ERROR: There was an ERROR writing the final history. The TaskID is null.");
				throw new TSEException(
						"There was an ERROR writing the final history. The TaskID is null.");
			}

			// Any nonzero stop state, graceful or immediate, refuses new work.
			if (stopThreads != 0) {
				TSE
						.trace(
								this,
								"TSE_WFH ERROR: Final History Service Shutting down, cannot write final history for task : ["
										+ wfho.getTaskId() + "]");
				throw new TSEException("Final History Service shutting down");
			}

			// Queue the final history for the parent workers
			FinalHistoryQueue fhq = FinalHistoryQueue.getParentQueue();
			// Only the parent queue is fed here. Child workers get work only from the child queue
			// that parent workers were given.
			fhq.put(wfho);
		} catch (Exception ex) {
			TSE
					.trace(
							this,
							"TSE_WFH ERROR: There was an error writing the final history. Exception: "
									+ ex);
			// The TSEExceptions thrown above are also caught here and wrapped again.
			throw new TSEException(ex);
		}
	}

	/**
	 * Called to start the threads
	 * 
	 */
	public synchronized void start() {
		try {
			// Starts the workers at most once, and never after stop() until testReset() clears the
			// state.
			if (!workerThreadsStarted && stopThreads == 0) {
				startWorkerThreads();
				// Set only after every thread started. If startup throws, it stays false and a
				// later call tries again.
				workerThreadsStarted = true;
			}
		} catch (TSEException ex) {
			// Log an error
			TSE
					.trace(
							this,
							"TSE_WFH ERROR: There was an error starting the Final History Worker Threads. Fatal Error. TSEEXCEPTION: "
									+ ex);
		} catch (Exception ex) {
			// Log an error
			TSE
					.trace(
							this,
							"TSE_WFH ERROR: There was an error starting the Final History Worker Threads. Fatal Error. TSEEXCEPTION: "
									+ ex);
		}
	}

	/**
	 * Called to stop the threads
	 * 
	 */
	public synchronized void stop(boolean immediately) {

		// Local thread
		Thread workerThread = null;

		try {
			// Gracefully or immediately?
			if (immediately) {
				stopThreads = 2;
			} else {
				stopThreads = 1;
			}

			// Interrupt all the threads
			if (workerThreadsList != null) {
				// Interrupt each of the threads
				for (int i = 0; i < workerThreadsList.size(); i++) {
					workerThread = (Thread) workerThreadsList.get(i);

					if (workerThread.isAlive()) {
						TSE.trace(this,
								"TSE_WFH: Attempting to stop the Final History Worker Thread: "
										+ workerThread.getName());
						// Interrupt only. This method does not wait for the thread to end.
						workerThread.interrupt();
					}
				}
			}
			TSE
					.trace(this,
							"TSE_WFH: All Final History Worker Threads have been marked for STOP");
		} catch (Exception ex) {
			TSE
					.trace(
							this,
							"TSE_WFH ERROR: There was an error stopping the Final History Worker Threads. EXCEPTION: "
									+ ex);
		}
	}

	/**
	 * Not synchronized, so the joins below do not hold the service lock while waiting. It stops,
	 * waits for all workers, then clears the state so start() can run again.
	 */
	public void testReset(boolean immediately) {
		// Local thread
		Thread workerThread = null;

		try {
			stop(immediately);

			// Wait for the worker threads to finish before resetting
			if (workerThreadsList != null) {
				for (int i = 0; i < workerThreadsList.size(); i++) {
					workerThread = (Thread) workerThreadsList.get(i);
					if (workerThread.isAlive()) {
						try {
							// Blocks until the thread ends. If the waiting thread is interrupted,
							// it moves on to the next worker.
							workerThread.join();
						} catch (InterruptedException ex) {
						}
					}
				}
			}

			// A fresh list, so later stop() calls do not see the old, finished threads.
			workerThreadsList = new ArrayList();
			stopThreads = 0;
			workerThreadsStarted = false;
		} catch (Exception ex) {
			TSE
					.trace("TSE_WFH ERROR: Error while resetting WriteFinalHistoryService ");
		}
	}

	public synchronized int getStopThreads() {
		return stopThreads;
	}

	/**
	 * Method called to get the advanced configuration parameter
	 * 
	 */
	private static boolean getAdvancedFinalHistoryWrite() {
		// Default value
		boolean flag = true;

		// CRN property object
		CRNProperties crnProperties = null;

		// Advanced history write configuration parameter value
		String advancedFinalHistoryWrite = null;

		try {
			// Get the CRN property object
			crnProperties = CRNProperties.getInstance();

			// Get the property value
			advancedFinalHistoryWrite = crnProperties
					.getProperty("advanced.history.write");

			// Case insensitive compare, make it FALSE otherwise default it to
			// TRUE
			if (advancedFinalHistoryWrite != null
					&& advancedFinalHistoryWrite.trim().equalsIgnoreCase(
							"FALSE")) {
				flag = false;
			}
		} catch (Exception ex) {
			// Log the message
			TSE
					.trace("TSE_WFH ERROR: Unable to load the value of the property ADVANCED_FINAL_HISTORY_WRITE");
		}

		return flag;
	}

	/**
	 * Method called to get the advanced configuration parameter
	 * 
	 */
	private static int getAdvancedFinalHistoryParentThreads() {
		// Default value
		int numberOfThreads = 2;

		// CRN property object
		CRNProperties crnProperties = null;

		// Advanced history write configuration parameter value
		String strNumberOfThreads = null;

		try {
			// Get the CRN property object
			crnProperties = CRNProperties.getInstance();

			// Get the property value
			strNumberOfThreads = crnProperties
					.getProperty("advanced.parent.history.threads");

			// If not null get the number of threads
			if (strNumberOfThreads != null
					&& !strNumberOfThreads.trim().equalsIgnoreCase("")) {
				// The text is parsed untrimmed, so " 3" throws and the catch keeps the default of
				// 2. "0" or "-5" parse and are then reset to 2.
				numberOfThreads = Integer.parseInt(strNumberOfThreads);
			}

			// Default back in case it is set to a LTE 0
			if (numberOfThreads < 1) {
				numberOfThreads = 2;
			}

		} catch (Exception ex) {
			// Log the message
			TSE
					.trace("TSE_WFH ERROR: Unable to load the value of the property ADVANCED_PARENT_FINAL_HISTORY_THREADS");
		}

		return numberOfThreads;
	}

	/**
	 * Method called to get the advanced configuration parameter
	 * 
	 */
	private static int getAdvancedFinalHistoryChildThreads() {
		// Default value
		int numberOfThreads = 5;

		// CRN property object
		CRNProperties crnProperties = null;

		// Advanced history write configuration parameter value
		String strNumberOfThreads = null;

		try {
			// Get the CRN property object
			crnProperties = CRNProperties.getInstance();

			// Get the property value
			strNumberOfThreads = crnProperties
					.getProperty("advanced.child.history.threads");

			// If not null get the number of threads
			if (strNumberOfThreads != null
					&& !strNumberOfThreads.trim().equalsIgnoreCase("")) {
				// As with parent threads: " 3" or "abc" end in the catch, and values below 1 fall
				// back to 5.
				numberOfThreads = Integer.parseInt(strNumberOfThreads);
			}

			// Default back in case it is set to a LTE 0
			if (numberOfThreads < 1) {
				numberOfThreads = 5;
			}

		} catch (Exception ex) {
			// Log the message
			TSE
					.trace("TSE_WFH ERROR: Unable to load the value of the property ADVANCED_CHILD_FINAL_HISTORY_THREADS");
		}

		return numberOfThreads;
	}
}
