/*
 * Callback that receives a task run's details for updating.
 */
package jaltevio.runtime;

import jaltevio.runtime.task.ITaskRunDetails;

public interface IDetailsUpdater {
    void updateTaskRunDetails(ITaskRunDetails run);
}
