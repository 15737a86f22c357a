/*
 * Tracks the messages a task run has sent, keyed by message id, and writes one audit line once
 * every tracked message has reported back. processEvent drops events whose source is not this
 * task's id. It then routes agent events, which record the run's latest state for getFinalState,
 * and message events, which log the single message and drop it from the map. addMessages has to
 * register messages before their events arrive, because events for unknown ids are ignored. The
 * listener detaches from the shared AgentEventSenderImpl when the map empties, or at once if it is
 * given no messages.
 */
package jaltevio.runtime.task;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.AuditStatus;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.objectid.NCObjectId;
import com.norbevia.jsmcommon.util.AuditPropUtil;
import com.norbevia.jsmcommon.util.AuditProperties;
import com.norbevia.jsmcommon.util.JSMCommonCategory;

import java.util.EventObject;
import java.util.HashMap;

import jaltevio.logictier.message.IMessage;
import jaltevio.runtime.IAgentStateListener;

/**
 * TaskMessageListener
 *    -- listen for message events (success/fail) from a List of messages
 *       that we have sent
 *    -- when there are no more messages to listen for, write a line to the
 *       audit log
 *    -- removes itself from the AgentEventSender on completion of log message
 */

public final class TaskMessageListener
    implements IAgentStateListener
{

    /**
     * Raw map from NCObjectId to IMessage; an entry leaves when its message event arrives, and an
     * empty map means the run is finished.
     */
    private HashMap m_messages = new HashMap();

    private NCObjectId m_taskId;
    private int m_runNumber;
    private String m_name; // for logging

    /**
     * Until an agent event for this run arrives, getFinalState reports ERROR_OCCURED for this
     * initial state.
     */
    private AgentState m_agentState = AgentState.STARTED;

    public TaskMessageListener( NCObjectId taskId, int runNumber, String name ) {
        m_taskId = taskId;
        m_runNumber = runNumber;
        m_name = name;
    }

    /* public method */

    @Override
    public void addMessages(IMessage[] msgs) {

      // With nothing to wait for, the listener detaches at once and no completion audit line is
      // written.
      if(msgs==null || msgs.length == 0 )
        {
          AgentEventSenderImpl.instance().removeListener( this );
          return;
        }
      for ( int  counter = 0;
            counter < msgs.length;
            ++counter )
        {
          // A repeated id overwrites the earlier entry, so that id is tracked, and completes, only
          // once.
          m_messages.put( msgs[counter].getNCObjectId(), msgs[counter] );
        }
    }

    public FinalState getFinalState() {

      // Several states map to the same outcome: STARTED, ACTIVATED, FINDING_TOPICS and
      // WAITING_FOR_DRE all give ERROR_OCCURED, SENDING_MESSAGES gives MESSAGES_IN_QUEUE, and any
      // state not listed falls to UNKNOWN.
      FinalState finalState = null;

      if (AgentState.ACTIVATED.equals(m_agentState))
      {
         finalState = FinalState.ERROR_OCCURED;
      }
      else if (AgentState.COMPLETED.equals(m_agentState))
      {
         finalState = FinalState.MESSAGES_SENT;
      }
      else if (AgentState.FINDING_TOPICS.equals(m_agentState))
      {
         finalState = FinalState.ERROR_OCCURED;
      }
      else if (AgentState.CONDITION_FAILED.equals(m_agentState))
      {
         finalState = FinalState.COMPLETED_NO_DATA;
      }
      else if (AgentState.CONDITION_SUCCEEDED.equals(m_agentState))
      {
         finalState = FinalState.SEND_FAILED;
      }
      else if (AgentState.CONDITION_SUCCEEDED_NO_RECIPIENTS.equals(m_agentState))
      {
         finalState = FinalState.NO_RECIPIENTS;
      }
      else if (AgentState.MESSAGES_FILTERED.equals(m_agentState))
      {
         finalState = FinalState.MESSAGES_FILTERED;
      }
      else if (AgentState.MESSAGES_SENT.equals(m_agentState))
      {
         finalState = FinalState.MESSAGES_SENT;
      }
      else if (AgentState.SEND_FAILED.equals(m_agentState))
      {
         finalState = FinalState.SEND_FAILED;
      }
      else if (AgentState.SENDING_MESSAGES.equals(m_agentState))
      {
         finalState = FinalState.MESSAGES_IN_QUEUE;
      }
      else if (AgentState.STARTED.equals(m_agentState))
      {
         finalState = FinalState.ERROR_OCCURED;
      }
      else if (AgentState.WAITING_FOR_DRE.equals(m_agentState))
      {
         finalState = FinalState.ERROR_OCCURED;
      }
      else
      {
         finalState = FinalState.UNKNOWN;
      }
      

      return finalState;
    }

    @Override
    public void processEvent( EventObject event ) {
        // The source is cast to NCObjectId, so an event with another kind of source throws
        // ClassCastException; events for other tasks return here untouched.
        if ( ! m_taskId.equals( ((NCObjectId)event.getSource())) ) {
            return;
        }

        if ( event instanceof MessageEvent ) {
            processMessageEvent( (MessageEvent) event );
        } else if ( event instanceof AgentEvent ) {
            processAgentEvent( (AgentEvent) event );
        }
    }

    public void removeFromEventSender() {

        AgentEventSenderImpl.instance().removeListener( this );
    }

    public void attemptRemovalFromEventSender(){
        if (m_messages.isEmpty()){
           AgentEventSenderImpl.instance().removeListener( this );
        }
    }

    private void processAgentEvent( AgentEvent agentEvent ) {
        // Events from another run of the same task carry a different run number and are ignored.
        if ( agentEvent.getTaskRunNumber() == m_runNumber ) {
            m_agentState = agentEvent.getState();
        }
    }

    private void processMessageEvent( MessageEvent msgEvent ) {

        // Unknown ids and ids already handled are skipped, so a repeated event for one message is
        // neither logged nor counted twice.
        if ( ! m_messages.containsKey( msgEvent.getMsgId() ) ) {
            return;
        }

        // Only MESSAGE_SENT changes this value, so SEND_FAILED or any other state is reported as a
        // failed send.
        FinalState log_state = FinalState.SEND_FAILED;

        try {
            if ( AgentState.MESSAGE_SENT.equals( msgEvent.getState() ) ) {
                // Logging happens before removal because getMessageSubject reads the subject from
                // the map.
                oneMessageSent( msgEvent.getMsgId() );
                log_state = FinalState.MESSAGES_SENT;
            } else if ( AgentState.SEND_FAILED.equals( msgEvent.getState() ) ) {
                oneMessageFailed( msgEvent.getMsgId() );
            }
        } finally {
            // Removal sits in finally so the entry leaves the map even if logging throws; that
            // exception still propagates and skips the completion check below.
            if ( m_messages.remove( msgEvent.getMsgId() ) == null ) {
            }
        }

        // The audit line carries only the last message's outcome: with two messages where the
        // first fails and the second is sent, MESSAGES_SENT is logged.
        if ( m_messages.isEmpty() ) {
            AgentEventSenderImpl.instance().removeListener( this );

            AuditProperties ap = AuditPropUtil.doProps(getClass(),AuditStatus.BLANK);

            SDSLogger.getLogger(JSMCommonCategory.TRACE).log(
                    SDSLevel.INFO,
                    I18NCode.MSG_UPDATE_TASK_LOG_TO_IPF,
                    new String[] {m_name, log_state.toString()}, ap );

        }
    }

    private void oneMessageFailed( NCObjectId msgId ) {

        AuditProperties ap = AuditPropUtil.doProps(getClass(),"Warning");
        SDSLogger.getLogger(JSMCommonCategory.TRACE).log(
                SDSLevel.INFO,
                I18NCode.MSG_NOT_SENT,
                new String[] { getMessageSubject( msgId ), m_name }, ap );
    }

    private void oneMessageSent( NCObjectId msgId ) {

         AuditProperties ap = AuditPropUtil.doProps(getClass(),"Success");
         SDSLogger.getLogger(JSMCommonCategory.TRACE).log(
                SDSLevel.INFO,
                I18NCode.MSG_SENT,
                new String[] { getMessageSubject( msgId ), m_name }, ap );
    }

    private String getMessageSubject( NCObjectId id ) {

        // An id not in the map yields an empty subject rather than null.
        IMessage message = (IMessage) m_messages.get( id );
        String subject = "";
        if ( message != null ) {
            subject = message.getSubject();
        }
        return subject;
    }
}
