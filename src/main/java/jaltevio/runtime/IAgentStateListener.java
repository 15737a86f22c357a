/*
 * Callback for agent events and message batches delivered by an agent event sender.
 */
package jaltevio.runtime;

import java.util.EventListener;
import java.util.EventObject;

import jaltevio.logictier.message.IMessage;

public interface IAgentStateListener extends EventListener {
    public void processEvent(EventObject event);
    public void addMessages(IMessage[] messages);
}
