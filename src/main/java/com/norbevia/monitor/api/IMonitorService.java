/*
 * Declares the contract of the job monitoring service. It covers submitting Monitorable jobs and
 * extra detail for an existing job ID, hooks for setup, configuration, start, stop and disposal,
 * and cancelling, suspending or releasing batches of events for a user name. It also exposes the
 * JobQueueReceiver. JobQueueTaskSourceImpl reads that receiver once in its constructor, so the
 * receiver returned at that moment is the one the task source keeps using.
 */
package com.norbevia.monitor.api;

import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.MonitorServiceEventID;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.jsmcommon.api.SDSServiceException;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.monitor.impl.EventsResult;
import com.norbevia.monitor.impl.MonitorContextMap;
import com.norbevia.monitor.queue.JobQueueReceiver;
import com.norbevia.pogo.monitoring.RequestReporter;
import com.norbevia.pogo.pdk.Configuration;
import com.norbevia.sds.event.Event;

public 
interface IMonitorService {
    /**
     * MonitorServiceException extends SDSServiceException, so listing both only widens what
     * callers must handle to any SDSServiceException raised while adding the job.
     */
    public        AsynchReply        add(Monitorable aJob) throws MonitorServiceException, SDSServiceException;
    public        AsynchReply        addDetail(String jobID, BaseClass[] priorDetail, Option[] options, JobBiBusHeaders bibusHeaders) throws MonitorServiceException;
    public        void               adjustEnabledProcessorCount(int count);
    public        boolean            isEnabled();
    public        void               initialize(RequestReporter reporter);
    public        void               configure(Configuration config);
    public        void               reconfigure(Configuration config);
    public        void               dispose();
    public        void               cancel();
    public        EventsResult       cancelEvents(Event[] events, String userName) throws MonitorServiceException;
    public        void               cancelLocalEvent(String eventID, String userName, EventsResult result) throws MonitorServiceException;
    public        int                suspendEvents(Event[] events, String userName) throws MonitorServiceException;
    public        int                releaseEvents(Event[] events, String userName) throws MonitorServiceException;
    public        void               resume();
    public        void               notify(MonitorServiceEventID notifyEventID, String data, JobBiBusHeaders headers) throws MonitorServiceException;
    public        void               start();
    public        void               stop(boolean graceful);

    /**
     * Called once all the services are started.
     */
    public        void               allServicesStarted();

    /**
     * Get the JobQueueReceiver instance to use with capacities and a thread pool.
     */
    public        JobQueueReceiver   getJobQueueReceiver();

    
    public MonitorContextMap getMonitorContextMap();
}
