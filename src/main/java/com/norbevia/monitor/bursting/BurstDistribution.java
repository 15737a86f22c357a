/*
 * Works on lists of task histories, reading each one through its first
 * HistoryDetailRequestArguments record, whose options supply both the burst flags and the
 * runContext chain. A task's own run context is the last entry of its runContext option. Its
 * parent's run context is the first entry, used only when the option has more than one entry.
 * Matching those strings links a child to its parent history, and only the child's HistoryDetail
 * entries are appended there. The two entry points differ in where parents are looked up: in a
 * separate root list including its head, or in the child list itself with its head skipped.
 */
package com.norbevia.monitor.bursting;

import com.norbevia.developer.schemas.bibus._3.AsynchOptionEnum;
import com.norbevia.developer.schemas.bibus._3.AsynchOptionStringArray;
import com.norbevia.developer.schemas.bibus._3.BaseHistoryDetail;
import com.norbevia.developer.schemas.bibus._3.HistoryDetail;
import com.norbevia.developer.schemas.bibus._3.HistoryDetailRequestArguments;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.OptionArrayProp;
import com.norbevia.jsmcommon.util.OptionUtils;
import com.norbevia.monitor.tse.historyHelp.HistoryAndDetails;
import com.norbevia.monitor.tse.historyHelp.HistoryIterator;
import com.norbevia.monitor.tse.historyHelp.HistoryListHelper;

/**
 * Propagates the details of burst child tasks back to the history
 * of their parent run context, when the burst options ask for it.
 */
public class BurstDistribution {
    /**
     * A child is copied up only when OptionUtils.isTrue reports one of its own options true for
     * this name.
     */
    public static final String PROPAGATE_ERRORS_TO_PARENT_TASK =
        "http://developer.norbevia.com/ceba/constants/burstOptionEnum#propagateErrorsToParentTask";
    /**
     * Read only by canDiscardChildHistoryDetails; the class never drops details itself and just
     * reports the flag to its caller.
     */
    public static final String DISCARD_CHILD_HISTORY_DETAILS = 
        "http://developer.norbevia.com/ceba/constants/burstOptionEnum#discardChildHistoryDetails";
    /**
     * Shared zero-length result so loops over options need no null checks; an empty array has no
     * elements to change, so one instance serves every call.
     */
    private static final Option[] NO_OPTIONS = new Option[0];

    /**
     * @param historyDetails  The HistoryDetailRequestArguments from the child tasks
     * @return true if a HistoryDetailRequestArguments has an option
     *         to discard child history details
     */
    public boolean canDiscardChildHistoryDetails(BaseHistoryDetail[] historyDetails) {
        // Stops at the first detail carrying the flag. An empty array gives false, and the array
        // must not be null because the loop dereferences it.
        for (BaseHistoryDetail historyDetail : historyDetails) {
            if (canDiscardChildHistoryDetails(historyDetail))
                return true;
        }

        return false;
    }

    private boolean canDiscardChildHistoryDetails(BaseHistoryDetail baseHistoryDetail) {
        // Only request-argument records carry options; any other detail type counts as not asking
        // to discard.
        if (baseHistoryDetail instanceof HistoryDetailRequestArguments) {
            Option[] options = getOptions((HistoryDetailRequestArguments) baseHistoryDetail);
            for (Option option : options)
                if (OptionUtils.isTrue(option, DISCARD_CHILD_HISTORY_DETAILS))
                    return true;
        } 

        return false;
    }

    /**
     * Does this tree burst option tree have an option to propagate
     * lower task errors to the parent?
     * @param options  The option array from the HistoryDetailRequestArguments record.
     * @return true if an option is found; otherwise false.
     */
    public boolean hasOptionToPropagateErrorsToParent(Option[] options) {
        // A null array is treated like an empty one and yields false.
        if (options != null) {
            for (Option option : options) {
                if (OptionUtils.isTrue(option, PROPAGATE_ERRORS_TO_PARENT_TASK))
                    return true;
            }
        }

        return false;
    }

    /**
     * Propagate burst child details to the root parent.
     * @param rootTaskHistoryList The root parent task history.
     * @param burstChildTasks The child tasks from a burst distribution.
     */
    // Includes the root as a possible parent.
    public void propagateChildTaskErrorsToRootHistory(HistoryListHelper rootTaskHistoryList,
                                                      HistoryListHelper burstChildTasks) 
    {
        // Either list being null makes this a no-op. Parent lookup includes the root list's first
        // entry, so a child whose parent context matches the root copies its details into the
        // root.
        if (rootTaskHistoryList != null  &&  burstChildTasks != null) {
            for (HistoryIterator it = burstChildTasks.iterator();  it.hasNext(); )
                propagateErrorsIfNeeded(it.next(), rootTaskHistoryList, RootHandling.INCLUDE);
        }
    }
    public void propagateChildTaskErrorsToNonRootParents(HistoryListHelper taskHistoryList)
                                                     {
        if (taskHistoryList != null) {
            // The same list serves both as the source of children and as the search space for
            // parents. Its first entry is skipped as a parent but is still checked as a child.
            for (HistoryIterator it = taskHistoryList.iterator();  it.hasNext(); )
                propagateErrorsIfNeeded(it.next(), taskHistoryList, RootHandling.SKIP);
        }
    }

    private enum RootHandling {SKIP, INCLUDE};

    private void propagateErrorsIfNeeded(HistoryAndDetails taskHistory, 
                                         HistoryListHelper rootTaskHistoryList, 
                                         RootHandling rootHandling) {
        // Only the child's own request arguments decide this; a flag set on the parent alone
        // copies nothing.
        if (hasOptionToPropagateErrorsToParent(taskHistory))
            propagateErrorsToParent(taskHistory, rootTaskHistoryList, rootHandling);
    }

    private boolean hasOptionToPropagateErrorsToParent(HistoryAndDetails taskHistory) {
        Option[] options = getOptions(taskHistory);
        return hasOptionToPropagateErrorsToParent(options);
    }

    private void propagateErrorsToParent(HistoryAndDetails taskHistory, 
                                         HistoryListHelper rootTaskHistoryList, 
                                         RootHandling rootHandling) {
        HistoryAndDetails parentHistory = findParentHistory(taskHistory, rootTaskHistoryList, rootHandling);

        // A child with no parent run context, or whose parent is not in the list, is skipped
        // without any error.
        if (parentHistory != null) {
            // Copy child detail to parent.
            for (BaseHistoryDetail detail : taskHistory.getHistoryDetails()) {
                // Request-argument records and other BaseHistoryDetail subtypes stay with the
                // child, so the parent does not receive a second options record.
                if (detail instanceof HistoryDetail)
                    parentHistory.AddDetail(detail);
            }
        }
    }

    private HistoryAndDetails findParentHistory(HistoryAndDetails taskHistory, 
                                                HistoryListHelper rootTaskHistoryList, 
                                                RootHandling rootHandling) {
        HistoryAndDetails parent = null;
        // Example: a child whose runContext option is ["R1", "C7"] yields "R1", and findHistory
        // then looks for a task whose last runContext entry is "R1", such as one with ["R1"].
        String parentRunContext = getParentRunContext(taskHistory);
        if (parentRunContext != null)
            parent = findHistory(parentRunContext, rootTaskHistoryList, rootHandling);

        return parent;
    }

    private String getParentRunContext(HistoryAndDetails taskHistory) {
        for (Option option : getOptions(taskHistory)) {
            if (option instanceof AsynchOptionStringArray) {
                AsynchOptionStringArray aosa = (AsynchOptionStringArray) option;
                // A single-entry runContext names only the task itself, so it has no parent. The
                // first option that passes this test wins.
                if (hasMultipleRunContexts(aosa))
                    return getFirstRunContext(aosa);
            }
        }

        return null;
    }

    private boolean hasMultipleRunContexts(AsynchOptionStringArray aosa) {
        return aosa.getName() == AsynchOptionEnum.runContext  &&  aosa.getValue().length > 1;
    }

    private String getFirstRunContext(AsynchOptionStringArray aosa) {
        return aosa.getValue()[0];
    }

    private Option[] getOptions(HistoryAndDetails taskHistory) {
        // Only the first request-arguments record counts; any later ones are ignored.
        for (BaseHistoryDetail detail : taskHistory.getHistoryDetails()) {
            if (detail instanceof HistoryDetailRequestArguments)
                return getOptions((HistoryDetailRequestArguments) detail);
        }

        return NO_OPTIONS;
    }

    private Option[] getOptions(HistoryDetailRequestArguments requestArgs) {
        OptionArrayProp options = requestArgs.getOptions();
        // A missing options property becomes the empty array rather than null.
        return options != null  ?  options.getValue() :  NO_OPTIONS;
    }

    private HistoryAndDetails findHistory(String parentRunContext, 
                                          HistoryListHelper rootTaskHistoryList,
                                          RootHandling rootHandling) {
        HistoryIterator it = rootTaskHistoryList.iterator();
        // In SKIP mode the first entry is consumed without a hasNext check, so this mode expects a
        // non-empty list whose head is the root.
        if (rootHandling == RootHandling.SKIP)
            // skip the root when root is not a valid parent
            it.next();
        
        while (it.hasNext()) {
            HistoryAndDetails taskHistory = it.next();
            // parentRunContext is non-null here because findParentHistory checks it, so equals is
            // called on it rather than on getRunContext's possibly null result. The first match in
            // list order wins.
            if (parentRunContext.equals(getRunContext(taskHistory)))
                return taskHistory;
        }

        return null;
    }

    private String getRunContext(HistoryAndDetails taskHistory) {
        // Uses the same option scan as getParentRunContext, but it accepts a single entry and
        // takes the other end of the array.
        for (Option option : getOptions(taskHistory)) {
            if (option instanceof AsynchOptionStringArray) {
                AsynchOptionStringArray aosa = (AsynchOptionStringArray) option;
                if (hasAnyRunContext(aosa))
                    return getLastRunContext(aosa);
            }
        }

        return null;
    }

    private boolean hasAnyRunContext(AsynchOptionStringArray aosa) {
        return aosa.getName() == AsynchOptionEnum.runContext  &&  aosa.getValue().length > 0;
    }

    private String getLastRunContext(AsynchOptionStringArray aosa) {
        String[] values = aosa.getValue();
        // For ["R1", "C7"] this returns "C7", the task's own context.
        return values[values.length-1];
    }
}
