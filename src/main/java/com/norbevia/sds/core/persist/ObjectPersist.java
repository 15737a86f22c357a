/*
 * Wraps the repository persist manager behind a singleton. Each method fetches the manager from
 * RepositoryServicesImpl on every call and performs one store, update, delete or lookup. The
 * manager's failure is logged at FATAL and rethrown as an ObjectPersistException naming the object
 * type. The write methods take the caller's connection, while the lookups take none.
 */
package com.norbevia.sds.core.persist;

import com.norbevia.ems.EventManagementCategory;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.objectid.NCObjectId;

import java.sql.Connection;

import jaltevio.datatier.helperoptions.HelperOption;
import jaltevio.logictier.NCObjectType;
import jaltevio.logictier.base.INCBaseObjectConsumer;
import jaltevio.logictier.base.INCFeatherWeight;
import jaltevio.persist.INCObjectUpdate;
import jaltevio.persist.IPersistManager;
import jaltevio.persist.PersistManagerException;
import jaltevio.persist.StoreObjectException;
import jaltevio.services.RepositoryServicesImpl;

public class ObjectPersist {
	/**
	 * Created eagerly when the class loads; the private constructor keeps it the only instance.
	 */
	private static ObjectPersist instance = new ObjectPersist();

	private ObjectPersist() {
	}

	public static ObjectPersist getInstance() {
		return instance;
	}

	public void storeNew(Connection connection, INCBaseObjectConsumer object, NCObjectType type,
			NCObjectType subType) throws ObjectPersistException {

		try {
			IPersistManager pm = RepositoryServicesImpl.instance().getPersistManager();
			// Only StoreObjectException is caught here, whereas the other methods catch
			// PersistManagerException.
			pm.storeNew(object, type, subType, connection, null);
		} catch (StoreObjectException ex) {
			SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.FATAL, I18NCode.MSG_OBJ_STORE_EXCP,
					new String[] { type.toString(), " " });
			throw new ObjectPersistException(I18NCode.PERST_UNABLE_STORE_OBJECT, new Object[] { type }, ex);
		}
	}

	public void update(Connection connection, INCObjectUpdate update) throws ObjectPersistException {
		try {
			IPersistManager pm = RepositoryServicesImpl.instance().getPersistManager();
			pm.store(connection, update, null);
		} catch (PersistManagerException ex) {
			SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.FATAL,
					I18NCode.MSG_REPOSITORY_UPDATE_GENERAL_FAIL, new String[] { ex.getMessage() + "" });
			// The UNKNOWN default is overwritten at once, so the reported type is whatever the
			// update itself returns.
			NCObjectType type = NCObjectType.UNKNOWN;
			type = update.getObjectType();
			throw new ObjectPersistException(I18NCode.PERST_UNABLE_UPDATE_OBJECT, new Object[] { type }, ex);

		}
	}

	public void delete(Connection connection, NCObjectId id, NCObjectType type) throws ObjectPersistException {
		try {
			IPersistManager pm = RepositoryServicesImpl.instance().getPersistManager();
			pm.delete(id, type, null, connection);
		} catch (PersistManagerException ex) {
			SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.FATAL, I18NCode.MSG_OBJ_DEL_EXCP,
					new String[] { type.toString(), id.toString() });
			throw new ObjectPersistException(I18NCode.PERST_UNABLE_DELETE_OBJECT, new Object[] { type }, ex);
		}
	}

	public INCFeatherWeight[] getNCFeatherWeightList(NCObjectType type, HelperOption option)
			throws ObjectPersistException {
		INCFeatherWeight[] ncFws = null;

		try {
			IPersistManager pm = RepositoryServicesImpl.instance().getPersistManager();
			// A null option fetches the full list for the type; otherwise the option narrows it,
			// as GetFeatherWeightsPersistAction does with its subtype filter.
			if (option == null) {
				ncFws = pm.getFeatherWeightList(type);
			} else {
				ncFws = pm.getFeatherWeightList(type, option);
			}
		} catch (PersistManagerException ex) {
			SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.FATAL, I18NCode.MSG_OBJ_NOTFOUND_EXCP,
					new String[] { type.toString(), "?" });
			throw new ObjectPersistException(I18NCode.PERST_UNABLE_RETRIEVE_OBJECT, new Object[] { type }, ex);

		}
		// The manager's result is returned as is; the null initial value cannot escape on failure,
		// because the catch always throws.
		return ncFws;
	}

	/**
	 * ncId is formatted into the failure message, so a null ID turns a repository failure into a
	 * NullPointerException.
	 */
	public INCFeatherWeight getNCFeatherWeight(NCObjectId ncId) throws ObjectPersistException {
		INCFeatherWeight ncFw = null;
		try {
			IPersistManager pm = RepositoryServicesImpl.instance().getPersistManager();
			ncFw = pm.getFeatherWeight(ncId);
		} catch (PersistManagerException ex) {
			// the feather weight was not retrieved, so its type is reported as unknown
			SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.FATAL, I18NCode.MSG_OBJ_NOTFOUND_EXCP,
					new String[] { NCObjectType.UNKNOWN.toString(), ncId.toString() });
			throw new ObjectPersistException(I18NCode.PERST_UNABLE_RETRIEVE_OBJECT,
					new Object[] { NCObjectType.UNKNOWN }, ex);
		}
		return ncFw;
	}

	public INCObjectUpdate getNCObjectUpdate(NCObjectType type, NCObjectId ncId) throws ObjectPersistException {
		INCObjectUpdate ncUpd = null;
		try {
			IPersistManager pm = RepositoryServicesImpl.instance().getPersistManager();
			ncUpd = pm.findNCObjectUpdateByOid(ncId, type, null);
		} catch (PersistManagerException ex) {
			SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.FATAL, I18NCode.MSG_OBJ_NOTFOUND_EXCP,
					new String[] { type.toString(), ncId.toString() });
			throw new ObjectPersistException(I18NCode.PERST_UNABLE_RETRIEVE_OBJECT, new Object[] { type }, ex);
		}
		return ncUpd;
	}

	public INCObjectUpdate[] getNCObjectUpdates(NCObjectType type, HelperOption helperOption)
			throws ObjectPersistException {
		INCObjectUpdate[] ncUpds = null;
		try {
			IPersistManager pm = RepositoryServicesImpl.instance().getPersistManager();
			// Unlike getNCFeatherWeightList, this method has no null branch, so a null
			// helperOption goes straight to the manager.
			ncUpds = pm.findNCObjectUpdateByHelperOption(type, helperOption);
		} catch (PersistManagerException ex) {
			SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.FATAL, I18NCode.MSG_OBJ_NOTFOUND_EXCP,
					new String[] { type.toString(), " " });
			throw new ObjectPersistException(I18NCode.PERST_UNABLE_RETRIEVE_OBJECT, new Object[] { type }, ex);
		}
		return ncUpds;
	}

}
