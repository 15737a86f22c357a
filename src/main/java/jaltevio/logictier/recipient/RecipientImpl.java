/*
 * Holds one recipient's profile (name parts, contact and organisational fields, time zone),
 * delivery addresses, per-schedule delivery settings, redirection settings and origin, and works
 * out from them which addresses a message should go to. Every address lookup starts from the
 * internal address list: getDefaultDeliveryAddresses filters it to the default addresses,
 * getValidDeliveryAddresses picks either those defaults or the addresses of the valid delivery
 * schedules, and the channel-type overloads filter those results again. isValid checks that a name
 * is set and, for recipients whose origin is JALTEVIO, asks the persistence manager whether
 * another recipient already uses that name.
 */
package jaltevio.logictier.recipient;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.jms.ChannelType;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.objectid.NCObjectId;
import com.norbevia.jsmcommon.util.AuditPropUtil;
import com.norbevia.jsmcommon.util.AuditProperties;
import com.norbevia.jsmcommon.util.JSMCommonCategory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import jaltevio.debug.Debug;
import jaltevio.logictier.NCObjectType;
import jaltevio.logictier.base.INCFeatherWeight;
import jaltevio.logictier.base.NCBaseObjectImpl;
import jaltevio.persist.IPersistManager;
import jaltevio.persist.PersistWrapperException;
import jaltevio.services.RepositoryServicesImpl;
import jaltevio.util.ValidResult;
import jaltevio.util.ValidityErrMsgs;

public class RecipientImpl extends NCBaseObjectImpl implements IRecipient
{

   static final long serialVersionUID = 70009003L;

   /**
    * The profile strings start as empty strings and their setters ignore null, so these getters
    * never return null; passing "" is the way to clear a field.
    */
   private String m_title = ""; //$NON-NLS-1$
   private String m_firstName = ""; //$NON-NLS-1$
   private String m_middleName = ""; //$NON-NLS-1$
   private String m_lastName = ""; //$NON-NLS-1$
   private String m_phoneNumber = ""; //$NON-NLS-1$
   private String m_jobTitle = ""; //$NON-NLS-1$
   private String m_companyName = ""; //$NON-NLS-1$
   private String m_department = ""; //$NON-NLS-1$
   private String m_office = ""; //$NON-NLS-1$
   private String m_country = ""; //$NON-NLS-1$
   private String m_timezone = ""; //$NON-NLS-1$
   /**
    * Unlike the other profile strings this one has no initial value, so it is null until
    * setAccManEmail is called, and never null after that.
    */
   private String m_accManEmail;
   /**
    * Transient, so it is not serialized and is null in a deserialized copy until setRecipientType
    * is called again.
    */
   private transient RecipientType m_recipient_type;
   private Vector m_groups;
   /**
    * The redirection target and m_redirect are independent: enableRedirect and disableRedirect
    * only toggle the flag and leave the target untouched, and setRedirection does not change the
    * flag.
    */
   private INCFeatherWeight m_redirection;
   private boolean m_redirect;
   private RecipientOrigin m_recipient_origin;
   private boolean m_isUseDefaultAddress;
   private ArrayList m_deliveryAddresses;
   /**
    * An empty array by default, so getValidDeliveryAddresses can read its length directly; an
    * empty array sends lookups to the default addresses.
    */
   private IRecipientDeliverySchedule[] m_recipientDeliverySchedule = new IRecipientDeliverySchedule[0];

   /**
    * Constructor
    */
   public RecipientImpl()
   {
      // Recipients start on their default addresses, so schedule addresses are ignored until
      // setIsUseDefaultAddress(false) is called.
      m_isUseDefaultAddress = true;
      m_deliveryAddresses = new ArrayList();
      m_groups = new Vector();
   }

   /**
    * @return the delivery schedules of this recipient
    */
   public IRecipientDeliverySchedule[] getRecipientDeliverySchedule()
   {
      return m_recipientDeliverySchedule;
   }

   /**
    * @param deliverySchedule the delivery schedules of this recipient
    */
   public void setRecipientDeliverySchedule(IRecipientDeliverySchedule[] deliverySchedule)
   {
      m_recipientDeliverySchedule = deliverySchedule;
   }

   /**
    * @return title
    */
   @Override
   public String getTitle()
   {
	   return m_title;
   }

   /**
    * @param title
    */
   @Override
   public void setTitle(String title)
   {
	   // A null argument leaves the previous value in place rather than clearing it; the same rule
	   // holds for every profile string setter below.
	   if (title != null ) {
		   m_title = title;
	   }
   }

   /**
    * @return first name
    */
   @Override
   public String getFirstName()
   {
	   return m_firstName;
   }

   /**
    * @param firstName
    */
   @Override
   public void setFirstName(String firstName)
   {
	   if ( firstName != null ) {
		   m_firstName = firstName;
	   }
   }

   /**
    * @return job title
    */
   @Override
   public String getJobTitle()
   {
	   return m_jobTitle;
   }

   /**
    * @param jobTitle
    */
   @Override
   public void setJobTitle(String jobTitle)
   {
	  if (jobTitle != null) {
		  m_jobTitle = jobTitle;
	  }
   }

   /**
    * @return middle name
    */
   @Override
   public String getMiddleName()
   {
	   return m_middleName;
   }

   /**
    * @param middleName
    */
   @Override
   public void setMiddleName(String middleName)
   {
	   if ( middleName != null) {
		   m_middleName = middleName;
	   }
   }

   /**
    * @return last name
    */
   @Override
   public String getLastName()
   {
	   return m_lastName;
   }

   /**
    * @param lastName
    */
   @Override
   public void setLastName(String lastName)
   {
	   if (lastName != null) {
		   m_lastName = lastName;
	   }
   }

   /**
    * @return phone number
    */
   @Override
   public String getPhoneNumber()
   {
	   return m_phoneNumber;
   }

   /**
    * @param phoneNumber
    */
   @Override
   public void setPhoneNumber(String phoneNumber)
   {
	   if (phoneNumber != null) {
		   m_phoneNumber = phoneNumber;
	   }
   }


   /**
    * @return company name
    */
   @Override
   public String getCompanyName()
   {
	   return m_companyName;
   }

   /**
    * @param companyName
    */
   @Override
   public void setCompanyName(String companyName)
   {
	   if (companyName != null) {
		   m_companyName = companyName;
	   }
   }

   /**
    * @return department
    */
   @Override
   public String getDepartment()
   {
	   return m_department;
   }

   /**
    * @param department
    */
   @Override
   public void setDepartment(String department)
   {
	   if (department != null) {
		   m_department = department;
	   }
   }


   /**
    * @param status use default address
    */
   @Override
   public void setIsUseDefaultAddress(boolean status)
   {
      m_isUseDefaultAddress = status;
   }


   /**
    * @return use default address
    */
   @Override
   public boolean isUseDefaultAddress()
   {
      return m_isUseDefaultAddress;
   }

   /**
    * @return office
    */
   @Override
   public String getOffice()
   {
	   return m_office;
   }

   /**
    * @param office
    */
   @Override
   public void setOffice(String office)
   {
	   if (office != null) {
		   m_office = office;
	   }
   }

   /**
    * @return country
    */
   @Override
   public String getCountry()
   {
	   return m_country;
   }

   /**
    * @param country
    */
   @Override
   public void setCountry(String country)
   {
	   if (country != null) {
		   m_country = country;
	   }
   }

   /**
    * @return time zone
    */
   @Override
   public String getTimezone()
   {
	   return m_timezone;
   }

   /**
    * @param timezone
    */
   @Override
   public void setTimezone(String timezone)
   {
	   if (timezone != null) {
		   m_timezone = timezone;
	   }
   }

   /**
    * Redefine the toString
    * @return a string representation of the object
    */
   @Override
   public String toString()
   {
      // The parts are joined with no separator: first "Ann", middle "" and last "Lee" give
      // "AnnLee".
      return m_firstName + m_middleName + m_lastName;
   }

   /**
    * Set the recipient redirection
    * @param newRedirection
    */
   @Override
   public void setRedirection(INCFeatherWeight newRedirection)
   {
      m_redirection = newRedirection;
   }

   /**
    * get the recipient redirection
    * @return
    */
   @Override
   public INCFeatherWeight getRedirection()
   {
   	 return m_redirection;
   }

   /**
    * Enable the redirection of messages
    *
    */
   @Override
   public void enableRedirect()
   {
      m_redirect = true;
   }

   /**
    * Disable the redirection of messages
    *
    */
   @Override
   public void disableRedirect()
   {
      m_redirect = false;
   }

   /**
    * Check if redirection is enabled
    * @return
    */
   @Override
   public boolean isRedirected()
   {
      return m_redirect;
   }

   /**
    * Set the recipient type
    * @param newRecipientType
    */
   @Override
   public void setRecipientType(RecipientType newRecipientType)
   {
      m_recipient_type = newRecipientType;
   }

   /**
    * Get the recipient type
    * @return
    */
   @Override
   public RecipientType getRecipientType()
   {
      return m_recipient_type;
   }

   /**
    * Get recipient origin
    * @return
    */
   @Override
   public RecipientOrigin getRecipientOrigin()
   {
      return m_recipient_origin;
   }

   /**
    * Set the recipient origin
    * @param source
    */
   @Override
   public void setRecipientOrigin(RecipientOrigin source)
   {
      m_recipient_origin = source;
   }

   /* (non-Javadoc)
    * @see jaltevio.logictier.recipient.IRecipient#getDefaultDeliveryAddresses()
    */
   @Override
   public IDeliveryAddress[] getDefaultDeliveryAddresses()
   {
      IDeliveryAddress[] defaultAddresses;
	  // The list's order is kept; an empty list, or a list with no default address, gives an empty
	  // array, never null.
	  List tempDefaultAddresses = new ArrayList(1);
      Iterator deliveryAddressIterator = m_deliveryAddresses.iterator();
      IDeliveryAddress defaultAddress;

      while (deliveryAddressIterator.hasNext()) {
         defaultAddress = (IDeliveryAddress)deliveryAddressIterator.next();

         if (defaultAddress.isDefault()) {
         	tempDefaultAddresses.add(defaultAddress);
         }
      }
	  defaultAddresses = (IDeliveryAddress[])tempDefaultAddresses.toArray(new IDeliveryAddress[0]);
      return defaultAddresses;
   }

   /* (non-Javadoc)
    * @see jaltevio.logictier.recipient.IRecipient#getDefaultDeliveryAddresses(com.norbevia.jsmcommon.jms.ChannelType)
    */
   @Override
   public IDeliveryAddress[] getDefaultDeliveryAddresses(ChannelType channelType)
   {
      ArrayList channelAddresses = new ArrayList();
      // Only the default addresses are filtered, so a non-default address on the requested channel
      // is never returned here.
      IDeliveryAddress[] defaultAddresses = getDefaultDeliveryAddresses();
      int len = defaultAddresses.length;
      IDeliveryAddress[] addressesToReturn;
      int i;

      for ( i = 0; i < len; i++) {
          if (defaultAddresses[i].getDeliveryChannelType().equals(channelType)) {
          	channelAddresses.add(defaultAddresses[i]);
          }
      }
      addressesToReturn = (IDeliveryAddress[])channelAddresses.toArray(new IDeliveryAddress[0]);
      return addressesToReturn;
   }

   /* (non-Javadoc)
    * @see jaltevio.logictier.recipient.IRecipient#getValidDeliveryAddresses(com.norbevia.jsmcommon.jms.ChannelType)
    */
   @Override
   public IDeliveryAddress[] getValidDeliveryAddresses(ChannelType channelType)
   {
      ArrayList channelAddresses = new ArrayList();
      IDeliveryAddress[] validAddresses = getValidDeliveryAddresses();
      int len = validAddresses.length;
      AuditProperties ap;
      int i;

      for ( i = 0; i < len; i++) {
         // With Debug.checkConstraints on, a null entry is logged as a warning and left out of the
         // result.
         if ( Debug.checkConstraints && validAddresses[i] == null) {
            ap = AuditPropUtil.doProps(getClass(), "Warning" ); //$NON-NLS-1$
           SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.WARN, I18NCode.MSG_AN_ADDRESS_IS_NULL, ap);
         } else {
         	// The comparison is called on the requested channel type, so channelType must not be
         	// null.
         	if (channelType.equals(validAddresses[i].getDeliveryChannelType())) {
         		channelAddresses.add(validAddresses[i]);
        	}
         }
      }
      validAddresses = (IDeliveryAddress[])channelAddresses.toArray(new IDeliveryAddress[0]);
      return validAddresses;
   }

   /* (non-Javadoc)
    * @see jaltevio.logictier.recipient.IRecipient#getValidDeliveryAddresses()
    */
   @Override
   public IDeliveryAddress[] getValidDeliveryAddresses()
   {
      ArrayList deliveryAddresses = new ArrayList();
      IDeliveryAddress[] addressesToReturn;
      IRecipientDeliverySchedule[] deliverySchedules;
      int schedulesLength;
      int i;
      boolean anyValidDSchedule;
      int delAddrLength = 0;

      // The address source is picked in one of three ways: with no schedules, or with the default
      // flag on, the default addresses are used; otherwise the addresses of every valid schedule
      // are joined in schedule order. Example: with the flag off, schedule A (invalid) and
      // schedule B (valid, addresses x and y) give [x, y]; if both schedules were invalid, the
      // result would be the default addresses.
      deliverySchedules = getRecipientDeliverySchedule();
      schedulesLength = deliverySchedules.length;
      if (schedulesLength != 0) {
         if (isUseDefaultAddress()) {
            deliveryAddresses.addAll(Arrays.asList(getDefaultDeliveryAddresses()));
         }
         else {
            anyValidDSchedule = false;
            // Duplicates across schedules are kept, so an address listed by two valid schedules
            // appears twice. A schedule entry with no DeliverySchedule attached counts as valid
            // here.
            for (i = 0; i < schedulesLength; i++) {
               if (deliverySchedules[i].isValid()) {
                    deliveryAddresses.addAll(Arrays.asList(deliverySchedules[i].getDeliveryAddress()));
                  anyValidDSchedule = true;
               }
            }
            // This fallback means a recipient whose schedules are all invalid still gets its
            // default addresses instead of nothing.
            if (!anyValidDSchedule) {
                deliveryAddresses.addAll(Arrays.asList(getDefaultDeliveryAddresses()));
            }
         }
      }
      else {
          deliveryAddresses.addAll(Arrays.asList(getDefaultDeliveryAddresses()));
      }
      addressesToReturn = (IDeliveryAddress[])deliveryAddresses.toArray(new IDeliveryAddress[0]);
      return addressesToReturn;
   }

   /* (non-Javadoc)
    * @see jaltevio.logictier.recipient.IRecipient#getDeliveryAddresses()
    */
   @Override
   public IDeliveryAddress[] getDeliveryAddresses()
   {
      // A fresh array is filled from the list, so changing that array does not change the
      // recipient's addresses; the address objects themselves are shared.
      return (IDeliveryAddress[])m_deliveryAddresses.toArray(new IDeliveryAddress[m_deliveryAddresses.size()]);
   }

   /* (non-Javadoc)
    * @see jaltevio.logictier.recipient.IRecipient#getDeliveryAddresses(com.norbevia.jsmcommon.jms.ChannelType)
    */
   @Override
   public IDeliveryAddress[] getDeliveryAddresses(ChannelType channelType)
   {
      ArrayList channelAddresses = new ArrayList();
      IDeliveryAddress[] allDeliveryAddresses = getDeliveryAddresses();
      int len = allDeliveryAddresses.length;
      IDeliveryAddress[] addressesToReturn;
      int i;

      for (i = 0; i < len; i++) {
         // Every stored address is matched by channel type here, whether it is a default address
         // or not.
         if (allDeliveryAddresses[i].getDeliveryChannelType().equals(channelType)) {
          	channelAddresses.add(allDeliveryAddresses[i]);
         }
      }
      addressesToReturn = (IDeliveryAddress[])channelAddresses.toArray(new IDeliveryAddress[0]);
      return addressesToReturn;
   }

   /* (non-Javadoc)
    * @see jaltevio.logictier.recipient.IRecipient#setDeliveryAddresses(jaltevio.logictier.recipient.IDeliveryAddress[])
    */
   @Override
   public void setDeliveryAddresses(IDeliveryAddress[] deliveryaddresses)
   {
      // The whole list is replaced by the array's elements. The array itself is not kept, so later
      // changes to it do not reach this recipient. A null array makes Arrays.asList throw after
      // the list has already been cleared.
      m_deliveryAddresses.clear();
      m_deliveryAddresses.addAll(Arrays.asList(deliveryaddresses));
   }

   private boolean isNameUnique()
   {
        boolean result = true;
        INCFeatherWeight[] rcpNames;
        INCFeatherWeight[] jdbcRcpNames;
        NCObjectId otherId;
        // Recipients with the same name are looked up through the repository's persistence
        // manager; the name counts as unique only if every match carries this recipient's own
        // object id.
        IPersistManager pm = RepositoryServicesImpl.instance().getPersistManager();
        try {
        	rcpNames = pm.getObjectList(NCObjectType.RECIPIENT, getName());
        	jdbcRcpNames = pm.getObjectList(NCObjectType.RECIPIENT, getName());
        	ArrayList all = new ArrayList(3);
        	all.addAll(Arrays.asList(rcpNames));
        	all.addAll(Arrays.asList(jdbcRcpNames));
			// Example: no matches, or only matches whose id equals getNCObjectId() (the recipient
			// already saved under this name), give true; the first match with a different id stops
			// the loop and gives false.
			if (!all.isEmpty() ) {
				otherId = null;
				INCFeatherWeight oneObj = null;
				for(Iterator sameNames = all.iterator(); sameNames.hasNext();) {
					oneObj = (INCFeatherWeight) sameNames.next();
					otherId = oneObj.getNCObjectId();
					// if it is same object as current, jump over it
					if ( otherId.equals(getNCObjectId()) ) {
						continue;
					} else {
						result = false;
						break;
					}
				}
			}
        }
        catch (PersistWrapperException ex)
        {
           if (Debug.debug) {
               ex.printStackTrace(System.err);
           }
           // A persistence failure is reported as "not unique", so for a JALTEVIO recipient
           // isValid reports a duplicate instead of passing the name.
           result = false;
        }
        return result;
   }

   /* (non-Javadoc)
    * @see jaltevio.logictier.recipient.IRecipient#isValid()
    */
   @Override
   public ValidResult isValid()
   {
      ValidResult result = new ValidResult();
      // The origin must be set before isValid is called, because isEqualTo is called on it.
      boolean isNC = m_recipient_origin.isEqualTo(RecipientOrigin.JALTEVIO );

      if(getName()==null){
        result.setValid(false);
        result.setMsgId(ValidityErrMsgs.RECIPIENT_UNDEFINED);
      } else if(!isNameUnique() && isNC ){
        result.setValid(false);
        result.setMsgId(ValidityErrMsgs.RECIPIENT_DUPLICATE);
      } else {
    	 result.setValid(true);
      }

      return result;
   }
   /**
    * @return accman email
    */
   @Override
   public String getAccManEmail() {
       return m_accManEmail;
   }
   /**
    * @param email
    * set accman email
    */
   @Override
   public void setAccManEmail(String email)
   {
	   // Null is stored as "" and anything else is trimmed first, e.g. "  x  " is stored as "x".
	   if( email == null )
		   m_accManEmail = ""; //$NON-NLS-1$
	   else
		   m_accManEmail = email.trim();
   }

}
