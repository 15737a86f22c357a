package jaltevio.datatier.message;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.jdbc.props.JDBCConnectionProperties;
import com.norbevia.jsmcommon.jdbc.util.SqlResourceCloser;
import com.norbevia.jsmcommon.jms.ChannelType;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.objectid.NCObjectId;
import com.norbevia.jsmcommon.objectid.NCObjectIdUtil;
import com.norbevia.jsmcommon.util.AuditPropUtil;
import com.norbevia.jsmcommon.util.AuditProperties;
import com.norbevia.jsmcommon.util.JSMCommonCategory;

import java.security.Principal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import jaltevio.datatier.DTException;
import jaltevio.datatier.MiscUtil;
import jaltevio.datatier.helperoptions.HelperOption;
import jaltevio.debug.Debug;
import jaltevio.exceptions.LogictierException;
import jaltevio.exceptions.NCException;
import jaltevio.logictier.NCObjectType;
import jaltevio.logictier.base.INCBaseObjectConsumer;
import jaltevio.logictier.base.INCFeatherWeight;
import jaltevio.logictier.base.NCFeatherWeightImpl;
import jaltevio.logictier.message.IMessageLine;
import jaltevio.logictier.message.IMessageStruct;
import jaltevio.logictier.message.IRecipientLink;
import jaltevio.logictier.message.MessageLineType;
import jaltevio.logictier.message.MessageStructImpl;
import jaltevio.logictier.message.RecipientLinkImpl;
import jaltevio.logictier.message.TextMessageLine;
import jaltevio.logictier.message.URLMessageLine;
import jaltevio.persist.INCObjectUpdate;
import jaltevio.persist.IPersistManager;
import jaltevio.persist.NCObjectUpdateImpl;
import jaltevio.services.IRepositoryServices;
import jaltevio.services.RepositoryServicesImpl;

public class JDBCDhJDBCMessageStruct
implements IJDBCDhJDBCMessageStruct {

    private final String t_objcat = "NC_OBJECTCATALOGUE";
    private final String f_objcat_pk_oid = "PK_OID";
    private final String f_objcat_name = "NAME";
    private final String f_objcat_description = "DESCRIPTION";
    private final String f_ncmessageline = "NC_MESSAGELINE";
    private final String f_ncmessagelineelement = "NC_MESSAGELINE_ELEMENT";
    private final String f_ncmessagestruct = "NC_MESSAGESTRUCT";
    private final String f_line_no = "LINE_NO";
    private final String f_line_type = "LINE_TYPE";
    private final String f_fk_messagestructid = "FK_MESSAGESTRUCT_ID";
    private final String f_recipient_adder_id = "ADDED_BY_RECIP_ID";
    private final String f_recipient_date_added = "DATE_ADDED";
    private final String f_element_number = "ELEMENT_NUMBER";
    private final String f_text = "TEXT";
    private final String f_pk_id = "PK_MS_ID";
    private final String f_subject = "SUBJECT";
    private final String f_from = "SOURCE";
    private final String f_contact = "CONTACT";
    private final String f_channel_type = "CHANNEL_TYPE";
    private final String f_modcount = "MODCOUNT";
    private final String f_credential = "CREDENTIAL";
    private final String f_fk_dynamicrecipient_id = "FK_DYNREC_ID";
    private final String f_fk_recipient_id = "FK_RECIPIENT_ID";
    private final String f_avoid_duplication = "AVOID_DUPLICATION";
    private final String f_r_msgstruct_recipient = "R_MSGSTRUCT_RECIPIENT_DELIVINF";
    private final String f_fk_bie_topic = "FK_BIE_TOPIC_ID";
    private final String f_link = ".";

    /* -----------------------------------------------------------------------------
     *
     * STORING FUNCTIONS START HERE
     *
     * ----------------------------------------------------------------------------- */
    // Optimistic-concurrency update: only matches the row if the modcount is unchanged.
    private String storeold = "UPDATE NC_MESSAGESTRUCT SET  SOURCE = ?, SUBJECT =?, CHANNEL_TYPE =?, CONTACT =?, FK_DYNREC_ID =?, AVOID_DUPLICATION=?, CREDENTIAL=?, MODCOUNT = MODCOUNT+ 1 WHERE PK_MS_ID = ?  AND MODCOUNT=? ";

    /**
     * Store the supplied message structure.  This will entail storing of the
     * message structure object itself, the message lines and the recipient
     * links.
     *
     * @param objUpdate
     * The message structure to be stored, wrapped in a class associated with
     * 'optimistic-concurrency' the modcount.
     * @param user
     * The Principal object that represents the requesting user.
     *
     * @exception DTException
     * If a problem occurs during the store operation.
     */
    public void store(Connection connection, INCObjectUpdate objUpdate,
            Principal user)
            throws DTException {
        IMessageStruct message = null;
        PreparedStatement ps = null;
        NCObjectId messageID = null;
        String errMsg = "";

        boolean has_dyn_recipients = true;
        //the update operation
        try {  // exception management in next catch beneath
            message = (IMessageStruct) objUpdate.getObject();
            messageID = message.getNCObjectId();
            int modcount = objUpdate.getStamp();

            ps = connection.prepareStatement(storeold);

            String from = message.getFrom();
            String subject = message.getSubject();
            int channelTypeIndex = message.getChannelType().getIndex();
            String contact = message.getContact();
            String credential = message.getCredential();
            ps.setString(1, from);
            ps.setString(2, subject);
            ps.setInt(3, channelTypeIndex);
            ps.setString(4, contact);
            NCObjectIdUtil.instance().setIntoStatement(null, 5, ps);
            int useMsgDupe = MiscUtil.getInt(message.isAvoidMessageDuplication());
            ps.setInt(6, useMsgDupe);
            ps.setString(7, credential);
            NCObjectIdUtil.instance().setIntoStatement(messageID, 8, ps);
            ps.setInt(9, modcount);
            int rows = ps.executeUpdate();
            if (rows < 1) {
                throw new DTException(
                        I18NCode.MSG_SQL_EXCEPTION_WHEN_UPDATING_THE_MSG);
            }

        } catch (SQLException ex) {
            AuditProperties ap = AuditPropUtil.doProps(getClass(), "Failure");
            SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(ex);
            SDSLogger.getLogger(JSMCommonCategory.TRACE)
                    .log(SDSLevel.ERROR, I18NCode.MSG_SQL_EXCEPTION_WHEN_UPDATING_THE_MSG, ap);
            throw new DTException(
                    I18NCode.MSG_SQL_EXCEPTION_WHEN_UPDATING_THE_MSG);
        } finally {
            closeResources(ps, null);
        }
        storeStaticRecipientLinks(message, connection);
        purgeLinesElements(messageID, connection);
        storeMessageLines(message.getMessageLines(), connection, messageID);
    }

    /**
     * Delete the message with the supplied ID from the database.
     *
     * @param object_id
     * The NCObjectId of the message to delete.
     * @param user
     * The Principal object that represents the requesting user.
     *
     * @exception DTException
     * If a problem occurs during the delete operation.
     */
    public void delete(Connection conn, NCObjectId object_id, Principal user)
            throws DTException {
        try {
            // delete the various branches/links and any other rows to which this
            // object is related.

            // first the message lines and their elements
            purgeLinesElements(object_id, conn);

            // then the recipient links
            purgeRecipientLinks(object_id, conn);

            // the message struct itself
            purgeMessageStruct(conn, object_id);

        } catch (DTException dte) {
            throw dte;
        }
    }

    private String store_existing = "UPDATE NC_MESSAGESTRUCT SET  SOURCE = ?, SUBJECT =?, CHANNEL_TYPE =?, CONTACT =?, FK_DYNREC_ID =?, AVOID_DUPLICATION=?, CREDENTIAL=? WHERE PK_MS_ID = ? ";

    /**
     * Store the supplied message structure.  This will entail storing of the
     * message structure object itself, the message lines and the recipient
     * links.
     *
     * @param message
     * The message structure to be stored; no modcount check is performed.
     *
     * @exception DTException
     * If a problem occurs during the store operation.
     */
    public void storeExistingMessageStruct(Connection connection,
            IMessageStruct message)
            throws DTException {
        PreparedStatement ps = null;
        NCObjectId messageID = message.getNCObjectId();

        // store the recipient links first.
        storeStaticRecipientLinks(message,
                connection);

        try {
            ps = connection.prepareStatement(store_existing);
            String from = message.getFrom();
            String subject = message.getSubject();
            int channelTypeIndex = message.getChannelType().getIndex();
            String contact = message.getContact();
            String credential = message.getCredential();

            ps.setString(1, from);
            ps.setString(2, subject);
            ps.setInt(3, channelTypeIndex);
            ps.setString(4, contact);
            NCObjectIdUtil.instance().setIntoStatement(null, 5, ps);
            int useMsgDupe = MiscUtil.getInt(message.isAvoidMessageDuplication());
            ps.setInt(6, useMsgDupe);
            ps.setString(7, credential);
            NCObjectIdUtil.instance().setIntoStatement(messageID, 8, ps);

            ps.executeUpdate();

        } catch (SQLException ex) {
            AuditProperties ap = AuditPropUtil.doProps(getClass(), "Failure");
            SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(ex);
            SDSLogger.getLogger(JSMCommonCategory.TRACE)
                    .log(SDSLevel.ERROR, I18NCode.MSG_SQL_EXCEPTION_STORING_EXISTING_MSG_STRUCT, ap);
            throw new DTException(
                    I18NCode.MSG_SQL_EXCEPTION_STORING_EXISTING_MSG_STRUCT);
        } finally {
            closeResources(ps, null);
        }

        purgeLinesElements(messageID, connection);

        storeMessageLines(message.getMessageLines(), connection, messageID);
    }
    private String check_exists = "SELECT 1 FROM NC_MESSAGESTRUCT WHERE PK_MS_ID = ? ";

    /**
     * Check to see if the supplied IMessageStruct already exists as a persistent
     * object.
     *
     * @param message
     * The IMessageStruct to be checked against the persistent store.
     *
     * @exception DTException
     * If a problem occurs during the checkExists operation.
     */
    public boolean checkExistsMessageStruct(Connection connection,
            IMessageStruct message)
            throws DTException {
        boolean exists = false;
        String errMsg = "";
        PreparedStatement ps = null;
        ResultSet rs = null;

        NCObjectId messageID = message.getNCObjectId();
        try {  // exception management in next catch beneath
            ps = connection.prepareStatement(check_exists);
            NCObjectIdUtil.instance().setIntoStatement(messageID, 1, ps);

            rs = ps.executeQuery();
            if (rs.next()) {
                exists = true;
            }
        } catch (SQLException ex) {
            AuditProperties ap = AuditPropUtil.doProps(getClass(), "Failure");
            SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(ex);
            SDSLogger.getLogger(JSMCommonCategory.TRACE)
                    .log(SDSLevel.ERROR, I18NCode.MSG_UNABLE_TO_CHECK_FOR_EXISTING_MSG_STRUCT, ap);
            throw new DTException(
                    I18NCode.MSG_UNABLE_TO_CHECK_FOR_EXISTING_MSG_STRUCT);
        } finally {
            closeResources(ps, rs);
        }



        return exists;
    }
    private String storenew = "INSERT INTO NC_MESSAGESTRUCT "
            + "(PK_MS_ID,"
            + "SOURCE,"
            + "SUBJECT,"
            + "CHANNEL_TYPE,"
            + "CONTACT,"
            + "FK_DYNREC_ID,"
            + "MODCOUNT,"
            + "AVOID_DUPLICATION, "
            + "CREDENTIAL) "
            + "VALUES (?,?,?,?,?,?,?,?,?)";

    /**
     * Attempt to store the supplied object of type IMessageStruct, together
     * with its static recipient links and message lines.
     *
     * @param object
     * The object to store.
     * @param user
     * The Principal object that represents the requesting user.
     *
     * @exception DTException
     * If a problem occurs during the store operation.
     */
    public void storeNew(Connection connection, INCBaseObjectConsumer object,
            Principal user)
            throws DTException {
        IMessageStruct msgstruct = (IMessageStruct) object;
        String errMsg = "";

        PreparedStatement ps = null;
        NCObjectId messageId = null;


        try {  // local exception managemnt in next catch beneath
            ps = connection.prepareStatement(storenew);
            messageId = object.getNCObjectId();
            String from = msgstruct.getFrom();
            String subject = msgstruct.getSubject();
            int channelTypeIndex = msgstruct.getChannelType().getIndex();
            String contact = msgstruct.getContact();
            String credential = msgstruct.getCredential();

            NCObjectIdUtil.instance().setIntoStatement(messageId, 1, ps);
            ps.setString(2, from);
            ps.setString(3, subject);
            ps.setInt(4, channelTypeIndex);
            ps.setString(5, contact);
            NCObjectIdUtil.instance().setIntoStatement(null, 6, ps);
            ps.setInt(7, 1);
            int useMsgDupe = MiscUtil.getInt(msgstruct.isAvoidMessageDuplication());
            ps.setInt(8, useMsgDupe);
            ps.setString(9, credential);
            ps.executeUpdate();


            // Store the R_MSGSTRUCT_RECIPIENT_DELIVINF rows
            if (msgstruct.isStatic()) {
                storeStaticRecipientLinks(msgstruct, connection);
            }


        } catch (SQLException ex) {
            AuditProperties ap = AuditPropUtil.doProps(getClass(), "Failure");
            SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(ex);
            SDSLogger.getLogger(JSMCommonCategory.TRACE)
                    .log(SDSLevel.ERROR, I18NCode.MSG_SQL_EXCEPTION_WHEN_STORING_A_NEW_MESSAGE, ap);
            throw new DTException(
                    I18NCode.MSG_SQL_EXCEPTION_WHEN_STORING_A_NEW_MESSAGE);
        } finally {
            closeResources(ps, null);
        }


        Collection msglines = msgstruct.getMessageLines();
        storeMessageLines(msglines, connection, messageId);
    }

    /**
     * Retrieve the message structure with the supplied OID.
     *
     * @param oid
     * An NCObjectId object that represents the OID of the object to retrieve.
     * @param principal
     * The Principal object that represents the requesting user.
     *
     * @exception DTException
     * If an error occurs while retrieving the object.
     */
    public INCObjectUpdate findByOid(Connection connection, NCObjectId oid,
            Principal principal)
            throws DTException {
        return loadMessageStruct(oid, connection);
    }

    /**
     * Lookup by name is not supported; always returns null.
     *
     * @param name
     * The name of the object to retrieve.
     *
     * @exception DTException
     * If an error occurs while retrieving the object.
     */
    public Iterator findByName(Connection conn, String name)
            throws DTException {
        return null;

    }

    /**
     * Lookup by description is not supported; always returns null.
     *
     * @param description
     * The description of the object to retrieve.
     *
     * @exception DTException
     * If an error occurs while retrieving the object.
     */
    public Iterator findByDescription(Connection conn, String description)
            throws DTException {
        return null;

    }

    /**
     * Retrieve a copy of the message structure with the supplied OID.
     *
     * @param oid
     * An NCObjectId object that represents the OID of the object to retrieve.
     * @param principal
     * The Principal object that represents the requesting user.
     *
     * @exception DTException
     * If an error occurs while retrieving the object.
     */
    public INCBaseObjectConsumer findCopyByOid(Connection conn, NCObjectId oid,
            Principal principal)
            throws DTException {
        IMessageStruct message = null;
        INCObjectUpdate objUpdate = loadMessageStruct(oid, conn);
        message = (IMessageStruct) objUpdate.getObject();
        return message;
    }

    /**
     * Lookup of copies by name is not supported; always returns null.
     *
     * @param objectName
     * The name of the object to retrieve.
     *
     * @exception DTException
     * If an error occurs while retrieving the object.
     */
    public Iterator findCopyByName(Connection conn, String objectName)
            throws DTException {
        return null;
    }

    public void deleteMessageStruct(Connection connection, NCObjectId id)
            throws DTException {
        delete(connection, id, null);
    }
    private String store_message_line = "INSERT INTO NC_MESSAGELINE "
            + "(FK_MESSAGESTRUCT_ID,"
            + "LINE_NO,"
            + "LINE_TYPE) "
            + "VALUES (?,?,?)";
    private String store_message_element = "INSERT INTO NC_MESSAGELINE_ELEMENT "
            + "(FK_MESSAGESTRUCT_ID,"
            + "LINE_NO,"
            + "ELEMENT_NUMBER,"
            + "TEXT,"
            + "FK_BIE_TOPIC_ID) "
            + "VALUES (?,?,?,?,?)";

    /**
     * Store the message lines and their elements associated with the
     * IMessageStruct associated with the supplied NCObjectId.
     *
     * @param messageID
     * The NCObjectId of the IMessageStruct with which these lines are to be
     * associated.
     *
     * @exception DTException
     * If an error occurs while storing the lines.
     */
    private void storeMessageLines(Collection lines, Connection connection,
            NCObjectId messageID)
            throws DTException {
        PreparedStatement linePs = null;
        PreparedStatement elementsPs = null;
        String errMsg = "";


        try {
            int row_number = 0;
            Iterator linelist = lines.iterator();

            linePs = connection.prepareStatement(store_message_line);
            elementsPs = connection.prepareStatement(store_message_element);

            while (linelist.hasNext()) {
                IMessageLine line = (IMessageLine) linelist.next();
                MessageLineType lineType = null;
                if (line instanceof TextMessageLine) {
                    lineType = MessageLineType.TEXT_TYPE;
                } else if (line instanceof URLMessageLine) {
                    lineType = MessageLineType.URL_TYPE;
                }

                storeMessageLine(lineType, row_number, messageID, linePs);

                Collection elements = line.getMessageElements();
                storeMessageElements(row_number, messageID, elements, elementsPs);
                row_number++;
            }
        } catch (SQLException ex) {
            if (Debug.debug) {
                ex.printStackTrace(System.err);
            }
            AuditProperties ap = AuditPropUtil.doProps(getClass(), "Failure");
            SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(ex);
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.MSG_SQL_EXCEPTION_WHEN_ATTEMPTING_TO_STORE_MSG_LINES, new String[]{messageID.toString()}, ap);
            throw new DTException(
                    I18NCode.MSG_SQL_EXCEPTION_WHEN_ATTEMPTING_TO_STORE_MSG_LINES, new Object[]{messageID});
        } finally {
            closeResources(linePs, null);
            closeResources(elementsPs, null);
        }
    }
    private String select_message = "SELECT PK_MS_ID , SOURCE , SUBJECT ,"
            + " CHANNEL_TYPE , CONTACT , FK_DYNREC_ID , MODCOUNT , AVOID_DUPLICATION"
            + " , CREDENTIAL FROM NC_MESSAGESTRUCT WHERE PK_MS_ID= ?";

    /**
     * Load and build the IMessageStruct associated with the suplied NCObjectId from
     * the database.
     *
     * @param oid
     * The NCObjectId of the IMessageStruct object to load.
     *
     * @exception DTException
     * If a problem occurs while loading the IMessageStruct and/or storing the
     * results in the persistent object.
     */
    private INCObjectUpdate loadMessageStruct(NCObjectId oid,
            Connection connection)
            throws DTException {
        IMessageStruct message = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        NCObjectId object_id = null;
        String from = "";
        String subject = "";
        boolean dupeBool = false;
        int channelTypeIndex = -999;
        String contact = "";
        int modcount = -999;
        String credential = "";
        NCObjectId dyn_rec_id = null;
        boolean is_static_rec = false;
        String errMsg = "";
        try {
            ps = connection.prepareStatement(select_message);

            NCObjectIdUtil.instance().setIntoStatement(oid, 1, ps);
            rs = ps.executeQuery();

            // Make sure the oid matches an existing message
            if (!rs.next()) {
                AuditProperties ap = AuditPropUtil.doProps(getClass(), "Failure");
                SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.MSG_MESSAGE_STRUCT_NOTFOUND, new String[]{oid.toString()}, ap);
                throw new DTException(
                        I18NCode.MSG_MESSAGE_STRUCT_NOTFOUND, new Object[]{oid});
            }

            // Get the field values from the rs
            object_id = NCObjectIdUtil.instance().createObjectId(rs, f_pk_id);
            from = rs.getString(f_from);
            subject = rs.getString(f_subject);
            channelTypeIndex = rs.getInt(f_channel_type);
            contact = rs.getString(f_contact);
            dyn_rec_id = NCObjectIdUtil.instance().createObjectId(rs, f_fk_dynamicrecipient_id);
            if (dyn_rec_id == null) {
                is_static_rec = true;
            }
            modcount = rs.getInt(f_modcount);
            int dupe = rs.getInt(f_avoid_duplication);
            dupeBool = MiscUtil.getBoolean(dupe);
            credential = rs.getString(f_credential);
        } catch (SQLException ex) {
            AuditProperties ap = AuditPropUtil.doProps(getClass(), "Failure");
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.MSG_SQL_EXCEPTION_WHEN_RETRIEVING_MSG_STRUCT, ap);
            throw new DTException(
                    I18NCode.MSG_SQL_EXCEPTION_WHEN_RETRIEVING_MSG_STRUCT);
        } finally {
            closeResources(ps, rs);
        }

        message = buildMessageStruct(connection, object_id, from, subject, contact,
                channelTypeIndex, dyn_rec_id, is_static_rec, dupeBool, credential);
        INCObjectUpdate update = null;
        try {
            update = new NCObjectUpdateImpl(message, NCObjectType.MESSAGE_STRUCT, modcount);
        } catch (LogictierException ex) {
            throw new DTException(
                    I18NCode.MSG_MESSAGE_STRUCT_NOTFOUND, new Object[]{oid}, ex);
        }
        return update;
    }
    private String load_recipient_links = "SELECT "
            + t_objcat + ".PK_OID,"
            + t_objcat + ".NAME, "
            + t_objcat + ".DESCRIPTION, "
            + f_r_msgstruct_recipient + ".FK_RECIPIENT_ID, "
            + f_r_msgstruct_recipient + ".ADDED_BY_RECIP_ID, "
            + f_r_msgstruct_recipient + ".DATE_ADDED "
            + "FROM " + t_objcat + ", " + f_r_msgstruct_recipient + " "
            + "WHERE " + t_objcat + ".PK_OID" + "=" + f_r_msgstruct_recipient + ".FK_RECIPIENT_ID AND "
            + f_fk_messagestructid + " =?";

    /**
     * Retrieve the recipient association with the supplied NCObjectId.  This will
     * be the message structure NCObjectId.
     *
     * @param messageID
     * The NCObjectId of the message structure.
     * @param connection
     * The Connection object to be used for the retrieval.
     *
     * @exception DTException
     * If a problem occurs during the retrieval of the static recipient links.
     */
    public IRecipientLink[] getStaticRecipientLinks(NCObjectId messageID,
            Connection connection)
            throws DTException {

        PreparedStatement ps = null;
        ResultSet rs = null;
        String errMsg = "";
        ArrayList list = new ArrayList();
        try {
            ps = connection.prepareStatement(load_recipient_links);

            NCObjectIdUtil.instance().setIntoStatement(messageID, 1, ps);
            rs = ps.executeQuery();

            IRecipientLink link = null;
            INCFeatherWeight fw = null;
            boolean flag = false;
            NCObjectId recipient_id = null;
            NCObjectId adderId = null;
            while (rs.next()) {
                recipient_id = NCObjectIdUtil.instance().createObjectId(rs, f_fk_recipient_id);
                adderId = NCObjectIdUtil.instance().createObjectId(rs, f_recipient_adder_id);
                long addedDateLong = rs.getLong(f_recipient_date_added);
                Date addedDate = new Date(addedDateLong);

                String name = rs.getString(f_objcat_name);
                String desc = rs.getString(f_objcat_description);
                fw = new NCFeatherWeightImpl(NCObjectType.RECIPIENT, recipient_id, name, desc);

                // Construct a new RecipientLinkImpl
                link = new RecipientLinkImpl(fw, addedDate, adderId);

                list.add(link);
            }
        } catch (SQLException ex) {
            AuditProperties ap = AuditPropUtil.doProps(getClass(), "Failure");
            SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(ex);
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.MSG_EXCEPTION_WHEN_LOADING_STATIC_RECIPIENTS, ap);
            throw new DTException(I18NCode.MSG_EXCEPTION_WHEN_LOADING_STATIC_RECIPIENTS);
        } catch (NCException ex) {
            AuditProperties ap = AuditPropUtil.doProps(getClass(), "Failure");
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.INFO, ex);
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.MSG_EXCEPTION_WHEN_LOADING_STATIC_RECIPIENTS, ap);
            throw new DTException(I18NCode.MSG_EXCEPTION_WHEN_LOADING_STATIC_RECIPIENTS, ex);
        } finally {
            closeResources(ps, rs);
        }


        return (IRecipientLink[]) list.toArray(new IRecipientLink[0]);
    }

    /**
     * Load the IRecipientLink objects associated with the IMessageStruct.
     *
     * @param message
     * The IMessageStruct to associate with the retrieved IRecipientLink objects.
     * @param connection
     * The Connection object to be used for the retrieval.
     *
     * @exception DTException
     * If a problem occurs while loading the IRecipientLink objects and/or
     * storing the results in the persistent object.
     */
    private void loadStaticRecipientLinks(IMessageStruct message,
            Connection connection)
            throws DTException {
        IRecipientLink[] links = getStaticRecipientLinks(message.getNCObjectId(),
                connection);
        for (int i = 0; i < links.length; i++) {
            message.addRecipientLink(links[i]);
        }
    }

    /**
     * Load the IMessageLine objects associated with the IMessageStruct.
     *
     * @param messageID
     * The NCObjectId of the IMessageStruct whose IMessageLine objects are loaded.
     *
     * @exception DTException
     * If a problem occurs while loading the IMessageLine objects.
     */
    private Collection loadMessageLines(Connection connection,
            NCObjectId messageID)
            throws DTException {
        if (Debug.debug) {
            System.out.println(line_element_statement);
        }
        MessageRowConstructor constructor = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        int row_count = 0;
        String errMsg = "";
        Collection rows = new TreeSet();
        Collection builtrows = new ArrayList();

        try {
            ps = connection.prepareStatement(line_element_statement);

            NCObjectIdUtil.instance().setIntoStatement(messageID, 1, ps);
            rs = ps.executeQuery();

            constructor = new MessageRowConstructor();

            while (rs.next()) {

                Integer row_number = new Integer(rs.getInt(1));
                rows.add(row_number);
                NCObjectIdUtil.instance().createObjectId(rs, 2);
                Object element = JDBCConnectionProperties.instance("SDS").getTokenWriter().readToken(rs, 3);
                NCObjectIdUtil.instance().createObjectId(rs, 4);
                Integer element_index = new Integer(rs.getInt(5));
                int lineTypeInt = rs.getInt(6);
                MessageLineType lineType = MessageLineType.getType(lineTypeInt);
                constructor.addElement(lineType, row_number, element_index, element);
            }
        } catch (SQLException ex) {
            SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(ex);
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.DEBUG, I18NCode.MSG_FAILED_SQL, new Object[]{line_element_statement, ex.getMessage()});
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR,
                    I18NCode.MSG_SQL_EXCEPTION_WHEN_LOADING_MESSAGE_LINES);
            throw new DTException(I18NCode.MSG_SQL_EXCEPTION_WHEN_LOADING_MESSAGE_LINES);
        } finally {
            SqlResourceCloser.closeResources(rs, ps);
        }

        int line_no = 0;
        Iterator list = rows.iterator();
        while (list.hasNext()) {
            Integer I_line_no = (Integer) list.next();
            Collection elements = constructor.getSortedElements(I_line_no);
            Iterator elementlist = elements.iterator();

            IMessageLine line = null;
            // create a new line according to the rules defined in the
            // MessageRowConstructor class with respect to line types.
            MessageLineType messageLineType = constructor.getMessageLineType(I_line_no);
            if (messageLineType.equals(MessageLineType.TEXT_TYPE)) {
                line = new TextMessageLine();
            } else if (messageLineType.equals(MessageLineType.URL_TYPE)) {
                line = new URLMessageLine();
            }

            while (elementlist.hasNext()) {
                SortableElement element = (SortableElement) elementlist.next();
                line.addMessageElement(element.getElement());
            }
            builtrows.add(line);
            line_no++;
        }
        return builtrows;
    }
    private String store_recipient_links = "INSERT INTO R_MSGSTRUCT_RECIPIENT_DELIVINF "
            + "(FK_MESSAGESTRUCT_ID,"
            + "FK_RECIPIENT_ID,"
            + "ADDED_BY_RECIP_ID,"
            + "DATE_ADDED) "
            + "VALUES (?,?,?,?)";

    /**
     * Any static recipient links associated with the supplied IMessageStruct will
     * be stored in the database.  An attempt will be made to store a link
     * between the supplied IMessageStruct and the IRecipients.
     *
     * @param message
     * The IMessageStruct to associate with the IRecipientLink objects.
     * @param connection
     * The Connection object to be used for the store operation.
     *
     * @exception DTException
     * If a problem occurs while storing the supplied IRecipientLink objects.
     */
    private void storeStaticRecipientLinks(IMessageStruct message,
            Connection connection)
            throws DTException {
        String errMsg = "";


        // First, lets delete any pre-existing recipient links
        purgeRecipientLinks(message.getNCObjectId(), connection);

        // Next, lets loop through the recipient links and link the
        // persistent objects.
        IRecipientLink[] recipLinks = message.getRecipientLinks();

        PreparedStatement ps = null;
        try {
            ps = connection.prepareStatement(store_recipient_links);
            for (int i = 0; i < recipLinks.length; i++) {
                storeRecipientLink(ps, message, recipLinks[i]);
            }

        } catch (SQLException ex) {
            AuditProperties ap = AuditPropUtil.doProps(getClass(), "Failure");
            SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(ex);
            SDSLogger.getLogger(JSMCommonCategory.TRACE)
                    .log(SDSLevel.ERROR, I18NCode.MSG_SQL_EXCEPTION_WHEN_STORING_STATIC_RECIPIENTS, ap);
            throw new DTException(
                    I18NCode.MSG_SQL_EXCEPTION_WHEN_STORING_STATIC_RECIPIENTS);
        } finally {
            closeResources(ps, null);
        }
    }

    /**
     * Store the specified RecipientLink.
     *
     * @param ps
     * The PreparedStatement object to use when executing the statement.
     * @param message
     * The IMessageStruct with which the RecipientLink object is associated.
     * @param recipientLink
     * The IRecipientLink object to store.
     *
     * @exception SQLException
     * If a problem occurs while storing the supplied IRecipientLink object.
     */
    private void storeRecipientLink(PreparedStatement ps,
            IMessageStruct message, IRecipientLink recipientLink)
            throws SQLException {

        NCObjectId messagestructId = message.getNCObjectId();
        NCObjectId recipientId = recipientLink.getRecipientId();
        NCObjectId recipAdderId = recipientLink.getRecipientAdderId();
        long recipientAddDate = recipientLink.getLinkedDate().getTime();

        NCObjectIdUtil.instance().setIntoStatement(messagestructId, 1, ps);
        NCObjectIdUtil.instance().setIntoStatement(recipientId, 2, ps);
        NCObjectIdUtil.instance().setIntoStatement(recipAdderId, 3, ps);
        ps.setLong(4, recipientAddDate);

        ps.executeUpdate();
    }

    /**
     * Store the supplied IMessageLine for the IMessageStruct associated with the
     * supplied NCObjectId.
     *
     * @param rownumber
     * The row number associated with the IMessageLine.
     * @param messageID
     * The NCObjectId of the IMessageStruct associated with the IMessageLine.
     * @param ps
     * The PreparedStatement object to use when executing the statement.
     *
     * @exception DTException
     * If an error occurs while storing the IMessageLine.
     */
    private void storeMessageLine(MessageLineType lineType,
            int rownumber, NCObjectId messageID, PreparedStatement ps)
            throws DTException {
        int i = 0;
        try {
            NCObjectIdUtil.instance().setIntoStatement(messageID, 1, ps);
            ps.setInt(2, rownumber);
            ps.setInt(3, lineType.getIndex());
            i = ps.executeUpdate();
        } catch (SQLException ex) {
            AuditProperties ap = AuditPropUtil.doProps(getClass(), "Failure");
            SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(ex);
            SDSLogger.getLogger(JSMCommonCategory.TRACE)
                    .log(SDSLevel.ERROR, I18NCode.MSG_SQL_EXCEPTION_WHEN_STORING_MESSAGE_LINES, ap);
            throw new DTException(
                    I18NCode.MSG_SQL_EXCEPTION_WHEN_STORING_MESSAGE_LINES);
        }

        if (Debug.checkConstraints && i < 1) {
            AuditProperties ap = AuditPropUtil.doProps(getClass(), "Failure");
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.MSG_MESSAGE_STRUCT_LINES_HAVE_NOT_BEEN_STORED, ap);
            throw new DTException(
                    I18NCode.MSG_MESSAGE_STRUCT_LINES_HAVE_NOT_BEEN_STORED);
        }
    }

    /**
     * Store the supplied message elements for the IMessageStruct associated with
     * the supplied NCObjectId and IMessageLine associated with the supplied row
     * number.
     *
     * @param rownumber
     * The row number associated with the IMessageLine.
     * @param messageID
     * The NCObjectId of the IMessageStruct associated with the IMessageLine.
     * @param elements
     * The message elements to store.
     * @param ps
     * The PreparedStatement object to use when executing the statement.
     *
     * @exception DTException
     * If an error occurs while storing the elements.
     */
    private void storeMessageElements(int rownumber, NCObjectId messageID,
            Collection elements, PreparedStatement ps)
            throws DTException {
        Iterator list = elements.iterator();
        int i = 0;
        boolean flag = false;
        NCObjectId bieTopicId = null;
        Object element = null;
        try {
            while (list.hasNext()) {
                i++;
                element = list.next();

                String text = element.toString();
                storeElement(rownumber, i, text, bieTopicId, messageID, ps);
            }
        } catch (SQLException ex) {
            AuditProperties ap = AuditPropUtil.doProps(getClass(), "Failure");
            SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(ex);
            SDSLogger.getLogger(JSMCommonCategory.TRACE)
                    .log(SDSLevel.ERROR, I18NCode.MSG_SQL_EXCEPTION_WHEN_STORING_MESSAGE_ELEMENTS, ap);
            throw new DTException(I18NCode.MSG_SQL_EXCEPTION_WHEN_STORING_MESSAGE_ELEMENTS);
        }

    }

    private void storeElement(int rownumber, int elementNumber, String text,
            NCObjectId bieTopicId,
            NCObjectId messageID, PreparedStatement ps)
            throws SQLException {
        NCObjectIdUtil.instance().setIntoStatement(messageID, 1, ps);

        ps.setInt(2, rownumber);
        ps.setInt(3, elementNumber);
        if (bieTopicId != null) {
            ps.setNull(4, Types.VARCHAR);
            NCObjectIdUtil.instance().setIntoStatement(bieTopicId, 5, ps);
        } else {
            JDBCConnectionProperties.instance("SDS").getTokenWriter().writeToken(ps, 4, text);
            NCObjectIdUtil.instance().setIntoStatement(null, 5, ps);
        }
        ps.executeUpdate();
    }
    private String delete_recipient_links = "DELETE FROM " + f_r_msgstruct_recipient
            + " WHERE " + f_fk_messagestructid + "= ?";

    /**
     * Purge any RecipientLinks associated with the specified IMessageStruct.
     *
     * @param messageID
     * The NCObjectId of the IMessageStruct whose RecipientLinks are to be
     * deleted.
     *
     * @exception DTException
     * If a problem occurs during the delete operation.
     */
    private void purgeRecipientLinks(NCObjectId messageID, Connection connection)
            throws DTException {
        String errMsg = "";
        PreparedStatement ps = null;
        try {
            ps = connection.prepareStatement(delete_recipient_links);
            NCObjectIdUtil.instance().setIntoStatement(messageID, 1, ps);
            ps.executeUpdate();
        } catch (SQLException ex) {
            AuditProperties ap = AuditPropUtil.doProps(getClass(), "Failure");
            SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(ex);
            SDSLogger.getLogger(JSMCommonCategory.TRACE)
                    .log(SDSLevel.ERROR, I18NCode.MSG_SQL_EXCEPTION_WHEN_PURGING_RECIPIENT_LINKS, new String[]{messageID.toString()}, ap);
            throw new DTException(
                    I18NCode.MSG_SQL_EXCEPTION_WHEN_PURGING_RECIPIENT_LINKS);
        } finally {
            closeResources(ps, null);
        }
    }
    private String delete_message = "DELETE FROM NC_MESSAGESTRUCT "
            + "WHERE PK_MS_ID=?";

    /**
     * Purge the message struct associated with the supplied NCObjectId.
     *
     * @param id
     * The NCObjectId of the IMessage object to purge.
     *
     * @exception DTException
     * If a problem occurs during the delete operation.
     */
    private void purgeMessageStruct(Connection connection, NCObjectId id)
            throws DTException {
        String errMsg = "";
        PreparedStatement ps = null;

        try {
            ps = connection.prepareStatement(delete_message);
            NCObjectIdUtil.instance().setIntoStatement(id, 1, ps);
            ps.executeUpdate();
        } catch (SQLException ex) {
            AuditProperties ap = AuditPropUtil.doProps(getClass(), "Failure");
            SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(ex);
            SDSLogger.getLogger(JSMCommonCategory.TRACE)
                    .log(SDSLevel.ERROR, I18NCode.MSG_SQL_EXCEPTION_WHEN_PURGING_THE_MESSAGE, new String[]{id.toString()}, ap);
            throw new DTException(
                    I18NCode.MSG_SQL_EXCEPTION_WHEN_PURGING_THE_MESSAGE);
        } finally {
            closeResources(ps, null);
        }
    }
    private String delete_lines = "DELETE FROM " + f_ncmessageline
            + " WHERE " + f_fk_messagestructid + "= ?";

    private String delete_elements = "DELETE FROM " + f_ncmessagelineelement
            + " WHERE " + f_fk_messagestructid + "= ?";

    /**
     * Purge any IMessageLine objects associated with the specified
     * IMessageStruct.
     *
     * @param messageID
     * The NCObjectId of the IMessageStruct whose IMessageLine objects are to be
     * deleted.
     *
     * @exception DTException
     * If a problem occurs during the delete operation.
     */
    private void purgeLinesElements(NCObjectId messageID, Connection connection)
            throws DTException {
        PreparedStatement ps = null;
        try {
            ps = connection.prepareStatement(delete_elements);
            NCObjectIdUtil.instance().setIntoStatement(messageID, 1, ps);
            ps.executeUpdate();

            // Close off the ps object and reset to null
            ps.close();
            ps = null;

            ps = connection.prepareStatement(delete_lines);
            NCObjectIdUtil.instance().setIntoStatement(messageID, 1, ps);
            ps.executeUpdate();
        } catch (SQLException ex) {
            AuditProperties ap = AuditPropUtil.doProps(getClass(), "Failure");
            SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(ex);
            SDSLogger.getLogger(JSMCommonCategory.TRACE)
                    .log(SDSLevel.ERROR, I18NCode.MSG_SQL_EXCEPTION_WHEN_PURGING_MESSAGE_LINES,
                            new String[]{messageID.toString()}, ap);
            throw new DTException(
                    I18NCode.MSG_SQL_EXCEPTION_WHEN_PURGING_MESSAGE_LINES);
        } finally {
            closeResources(ps, null);
        }
    }

    /**
     * Get the IPersistManager object from the repository services.
     */
    private IPersistManager getPersistManager() {
        IRepositoryServices service = RepositoryServicesImpl.instance();
        IPersistManager manager = service.getPersistManager();

        return manager;
    }
    private String line_element_statement = "SELECT "
            + f_ncmessagelineelement + "." + f_line_no + " , "
            + f_ncmessagelineelement + "." + f_fk_messagestructid + " , "
            + f_ncmessagelineelement + "." + f_text + " , "
            + f_ncmessagelineelement + "." + f_fk_bie_topic + " , "
            + f_ncmessagelineelement + "." + f_element_number + " , "
            + f_ncmessageline + "." + f_line_type + " "
            + "FROM " + f_ncmessagestruct + " , "
            + f_ncmessageline + " , " + f_ncmessagelineelement + " "
            + "WHERE " + f_ncmessagelineelement + "." + f_line_no + " = "
            + f_ncmessageline + "." + f_line_no + " "
            + "AND " + f_ncmessagelineelement + "." + f_fk_messagestructid + " = "
            + f_ncmessageline + "." + f_fk_messagestructid + " "
            + "AND " + f_ncmessagestruct + "." + f_pk_id + " = "
            + f_ncmessageline + "." + f_fk_messagestructid + " "
            + "AND " + f_ncmessagestruct + "." + f_pk_id + " = ?";

    // Closes the supplied result set and statement, logging any failure.
    private void closeResources(Statement st, ResultSet rs) {
        String errMsg = "";

        // Closes the statement and its result set
        try {

            if (null != rs) {
                rs.close();
                rs = null;
            }

            if (null != st) {
                st.close();
                st = null;
            }
        } catch (SQLException ex) {
            AuditProperties ap = AuditPropUtil.doProps(getClass(), "Failure");
            SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(ex);
            SDSLogger.getLogger(JSMCommonCategory.TRACE)
                    .log(SDSLevel.ERROR, I18NCode.MSG_SQL_EXCEPTION_WHEN_CLOSING_RESOURCES, ap);
        }
    }

    private IMessageStruct buildMessageStruct(Connection connection,
            NCObjectId object_id,
            String from,
            String subject,
            String contact,
            int channelTypeIndex,
            NCObjectId dynamic_recipient_id,
            boolean is_static,
            boolean is_avoid_dupe, String credential)
            throws DTException {
        IMessageStruct message = new MessageStructImpl();

        message.setNCObjectId(object_id);
        loadStaticRecipientLinks(message, connection);

        message.setStatic(true);

        message.setFrom(from);
        message.setSubject(subject);
        message.setContact(contact);
        ChannelType channelType = ChannelType.get(channelTypeIndex);
        message.setChannelType(channelType);
        Collection lines = loadMessageLines(connection, object_id);
        Vector vlines = new Vector(lines);
        message.setMessageLines(vlines);
        message.setCredential(credential);
        message.setAvoidMessageDuplication(is_avoid_dupe);



        return message;
    }


    public INCObjectUpdate[] findNCObjectUpdateByHelperOption(Connection conn,
            HelperOption option)
            throws DTException {
        return new INCObjectUpdate[0];
    }
}
