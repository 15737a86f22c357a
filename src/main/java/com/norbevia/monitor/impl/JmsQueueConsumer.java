/*
 * Runs a daemon thread that reads messages from the JMS job queue, treats each message's object as
 * a TaskID, and asks TSE to either cancel that task or mark it ready. start() and stop() flip the
 * stopped flag under this object's lock, and stop() closes the receiver and session before
 * interrupting the thread. run() builds the receiver first; after a JMS failure on receive it
 * tears the connection down and rebuilds it, and leaves the loop if that fails. The connection,
 * session and receiver fields are shared with stop(), so they are changed inside synchronized
 * methods or blocks.
 */
package com.norbevia.monitor.impl;

import com.norbevia.jsmcommon.jms.client.JMSConnection;
import com.norbevia.jsmcommon.jms.resource.JMSProperties;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.tse.TaskID;
import com.norbevia.monitor.MonitorCategory;
import com.norbevia.monitor.api.IMonitorService;
import com.norbevia.monitor.i18n.MonitorI18NCode;
import com.norbevia.monitor.tse.TSE;
import com.norbevia.monitor.tse.TaskRunContext;
import com.norbevia.monitor.tse.TaskRunContextFactory;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;

/**
 * Monitor Service JMS Queue consumer
 * 
 */
public class JmsQueueConsumer implements Runnable {
	/**
	 * Survives stopReceiver(), which only stops it; it is closed and nulled only after a receive
	 * failure, so the next createReceiver() opens a new one.
	 */
	JMSConnection connection = null;
	QueueSession session;
	Queue queue;
	QueueReceiver receiver;
	
	//
	// monitor service
	IMonitorService monitorSvc;
	
	//
	// threading
	boolean stopped = true;
	Thread runThread;

	//
	// initialize
	public JmsQueueConsumer(IMonitorService monitor) {
		this.monitorSvc = monitor;
	}

	public synchronized void start() {
		if (stopped == true) {
			stopped = false;
			
			this.runThread = new Thread(this, "JsmQueueConsumer");
			this.runThread.setDaemon(true);
			this.runThread.start();
		}
	}
	
	public synchronized void stop() {
		if (stopped == false) {
			this.stopped = true;
			
			stopReceiver();
			
			runThread.interrupt();
		}
	}

	/**
	 * Create the queue receiver.
	 */
	private synchronized void createReceiver()  {
		// The null session is the only guard, so after stopReceiver() has nulled it a later call
		// builds a new session and receiver.
		if (session == null) {
			try {
				if (connection == null) {
					connection = new JMSConnection();
				}
				
				// create queue session, non-transacted, client acknowledge mode
				session = connection.getConnection().
		                      createQueueSession (false, 2);
				
				// create receiver
				String name = JMSProperties.getInstance().
                                    getProperty(JMSProperties.JOB_QUEUE_NAME);
				queue = session.createQueue(name);
				receiver = session.createReceiver(queue);
				// Message delivery begins only once the connection is started, so this comes after
				// the receiver exists.
				connection.getConnection().start();
				
			} catch (Exception e) {
				SDSLogger.getLogger(MonitorCategory.RUNTIME)
						.log(SDSLevel.ERROR, 
								MonitorI18NCode.MSG_MS_GENERAL_ERROR, 
								new Object[]{e.getLocalizedMessage()});
				SDSLogger.getLogger(MonitorCategory.RUNTIME)
						.debug(e);
				// Leaving receiver null is how run() learns that setup failed.
				session = null;
				receiver = null;
			}
		} 
	}
	
	/**
	 * Stop the queue Receiver and associated queue Session.
	 */
	private synchronized void stopReceiver() {
		try {
			if (receiver != null) {
				receiver.close();
			}
			if (session != null) {
				session.close();
			}
			if (connection != null) {
				connection.getConnection().stop();
			}
		} catch (javax.jms.JMSException e) {
			SDSLogger.getLogger(MonitorCategory.RUNTIME)
			.log(SDSLevel.ERROR, 
					MonitorI18NCode.MSG_MS_GENERAL_ERROR, 
					new Object[]{e.getLocalizedMessage()});
			SDSLogger.getLogger(MonitorCategory.RUNTIME)
			.debug(e);
		}
			// Cleared even if a close threw, so createReceiver() will not reuse a broken session;
			// receiver keeps its old reference until run() clears it.
			session = null;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		
		// Create Receiver
		createReceiver();
		// With no receiver the loop is skipped, and the stop() call after it does nothing because
		// stopped is already true.
		if (receiver == null) {
			stopped = true;
		}
			
		while ( !isStopped() ) {
			//
			// reset per iteration
			Message msg = null;
			try {
				// Blocks with no timeout; when stop() closes the receiver from another thread this
				// returns null, which ends the loop.
				msg = receiver.receive();
				if (msg == null) {
					break;
				}

				//
				// convert
				ObjectMessage om = (ObjectMessage) msg;
				// A message that is not an ObjectMessage, or whose object is not a TaskID, is
				// logged and still acknowledged in the finally block.
				runTask(om.getObject());
				
			} catch (Exception e) {
				SDSLogger.getLogger(MonitorCategory.RUNTIME)
						.log(SDSLevel.ERROR, 
								MonitorI18NCode.MSG_MS_GENERAL_ERROR, 
								new Object[]{e.getLocalizedMessage()});
				SDSLogger.getLogger(MonitorCategory.RUNTIME)
						.debug(e);
				
				// receive failed: recreate the receiver once, give up if that fails
				if (msg == null && e instanceof JMSException && !isStopped()) {
					// Only a failed receive leads here, since msg is still null; a failure while
					// handling a received message keeps the current receiver.
					stopReceiver();
					try {
						connection.getConnection().close();
					} catch (JMSException ce) {
						SDSLogger.getLogger(MonitorCategory.RUNTIME).debug(ce);
					}
					connection = null;
					createReceiver();
					if (receiver == null) {
						break;
					}
				}
				
			} finally {
				// - acknowledge, if this message was received from a queue, 
				//                then this operation acknowledges 
				//                all the messages consumed by the session.
				if (msg != null) {
					// Every received message is acknowledged, even when runTask failed, so a
					// failed task is not redelivered from the queue.
					try {
						if (msg.getJMSReplyTo() != null) {
						}
						// acknowledge message
						msg.acknowledge();
						
					} catch (JMSException e) {
						SDSLogger.getLogger(MonitorCategory.RUNTIME)
								.log(SDSLevel.ERROR, 
										MonitorI18NCode.MSG_MS_GENERAL_ERROR, 
										new Object[]{e.getLocalizedMessage()});
						SDSLogger.getLogger(MonitorCategory.RUNTIME)
								.debug(e);
					}
				} 
			}
		}
		// Releases the session when the loop ended by break while stopped was still false; if
		// stop() already ran, this call does nothing.
		stop();

		synchronized (this) {
			this.receiver = null;
		}
	}
	
	/**
	 * Execute TSE task with provided parameters.
	 * 
	 * @param data input parameters
	 */
	private void runTask(Object data) {
		try {
			// Any failure here, such as a wrong object type or an error from TSE, is logged and
			// swallowed so the consumer loop keeps going.
			TaskID taskID = (TaskID) data;
			TaskRunContext context = 
			          TaskRunContextFactory.createTaskRunContext(taskID);
			if (context != null) {
			  // The run spec's cancelled flag decides whether TSE cancels the task or puts it in
			  // the ready state; a null context skips both.
			  if (context.getTaskRecord().
					  getRunSpec().isCancelledRun) {
					TSE.getInstance().cancel(context);
				} else {
					TSE.getInstance().setTaskAsReady(context);
				}
			}
		} catch (Exception e) {
			SDSLogger.getLogger(MonitorCategory.RUNTIME)
					.log(SDSLevel.ERROR, 
							MonitorI18NCode.MSG_MS_GENERAL_ERROR, 
							new Object[]{e.getLocalizedMessage()});
			SDSLogger.getLogger(MonitorCategory.RUNTIME)
					.debug(e);
		}
	}

	private synchronized boolean isStopped() {
		return this.stopped;
	}
	
}
