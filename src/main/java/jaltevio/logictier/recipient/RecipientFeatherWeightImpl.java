/*
 * Lightweight recipient record that identifies a recipient through the base class by object id,
 * name and description, tagged with the RECIPIENT object type, and adds an email address, a phone
 * number and an origin. Values are stored exactly as given, and any NCException can only come from
 * the base-class constructor, since the rest of the constructor is plain assignment.
 */
package jaltevio.logictier.recipient;

import com.norbevia.jsmcommon.objectid.NCObjectId;

import jaltevio.exceptions.NCException;
import jaltevio.logictier.NCObjectType;
import jaltevio.logictier.base.NCFeatherWeightImpl;

public class RecipientFeatherWeightImpl extends NCFeatherWeightImpl
   implements IRecipientFeatherWeight
{
   static final long serialVersionUID = 70009003L;
   private String m_emailAddress;
   private String m_phoneNumber;
   private RecipientOrigin m_origin;

   /**
    * @return email address
    */
   public String getEmailAddress()
   {
	   return m_emailAddress;
   }

   /**
    * @return phone number
    */
   public String getPhoneNumber()
   {
	   return m_phoneNumber;
   }

   public RecipientFeatherWeightImpl(RecipientOrigin origin, NCObjectId ncid, String name, String description,
                                     String emailAddress, String phoneNumber) throws NCException
   {
      super( NCObjectType.RECIPIENT, ncid, name, description);
      m_emailAddress = emailAddress;
      m_phoneNumber = phoneNumber;
      m_origin = origin;
   }

   /* (non-Javadoc)
    * @see jaltevio.logictier.recipient.IRecipientFeatherWeight#getRecipientOrigin()
    */
   @Override
   public RecipientOrigin getRecipientOrigin()
   {
      return m_origin;
   }

}
