/*
 * Looks up feather weights of one object type, filtered by subtype where the type allows it, and
 * hands the result to the context.
 */
package com.norbevia.sds.core.persist;

import com.norbevia.sds.handler.ProcessContext;
import com.norbevia.sds.handler.ProcessHandlerException;

import jaltevio.datatier.helperoptions.HelperOption;
import jaltevio.datatier.helperoptions.HelperOptionImpl;
import jaltevio.datatier.helperoptions.HelperOptionWithParam;
import jaltevio.logictier.NCObjectType;
import jaltevio.logictier.base.INCFeatherWeight;

public class GetFeatherWeightsPersistAction implements IPersistAction {
	public void execute(ProcessContext context, IPersistInfo info) throws ObjectPersistException,
			ProcessHandlerException {
		HelperOption ho = null;
		// Agent, task and schedule each get a filter built from the subtype's SQL string, so the
		// subtype must be non-null for them. Any other type leaves ho null, and
		// getNCFeatherWeightList then fetches the unfiltered list for that type.
		if (info.getObjectType().equals(NCObjectType.AGENT)) {
			ho = new HelperOptionWithParam(HelperOptionImpl.AGENT_FEATHERWEIGHT_USING_SUBTYPE,
					new String[] { info.getObjectSubType().toSQLString() });
		} else if (info.getObjectType().equals(NCObjectType.TASK)) {
			ho = new HelperOptionWithParam(HelperOptionImpl.TASK_FEATHERWEIGHT_USING_SUBTYPE,
					new String[] { info.getObjectSubType().toSQLString() });
		} else if (info.getObjectType().equals(NCObjectType.SCHEDULE)) {
			ho = new HelperOptionWithParam(HelperOptionImpl.SCHEDULE_FEATHERWEIGHT_USING_SUBTYPE,
					new String[] { info.getObjectSubType().toSQLString() });
		}
		// Unlike the store and delete actions, no connection is passed, so this lookup does not
		// use the context's connection.
		INCFeatherWeight[] feathers = ObjectPersist.getInstance().getNCFeatherWeightList(
				info.getObjectType(), ho);
		context.addFeatherWeights(feathers);
	}
}
