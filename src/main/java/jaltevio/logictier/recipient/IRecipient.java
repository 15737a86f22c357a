package jaltevio.logictier.recipient;

import com.norbevia.jsmcommon.jms.ChannelType;

import jaltevio.logictier.base.INCBaseObject;
import jaltevio.logictier.base.INCFeatherWeight;
import jaltevio.util.ValidResult;

/**
 * Generic recipient.
 * Represents the recipient object with both domain and application specific attributes.
 *
 * This class also takes the responsibility of handling defaultDeliveryAddress and validDeliveryAddresses for a given recipient
 */

public interface IRecipient extends INCBaseObject {
    static final long serialVersionUID = 70009003L;

    public String getTitle();

    public void setTitle(String title);


    public String getFirstName();

    public void setFirstName(String firstName);


    public String getJobTitle();

    public void setJobTitle(String jobTitle);


    public String getMiddleName();

    public void setMiddleName(String middleName);


    public String getLastName();

    public void setLastName(String lastName);


    public String getPhoneNumber();

    public void setPhoneNumber(String phoneNumber);


    public String getCompanyName();

    public void setCompanyName(String companyName);


    public String getDepartment();

    public void setDepartment(String department);


    public void setIsUseDefaultAddress(boolean useDefaultAddress);

    public boolean isUseDefaultAddress();


    public String getOffice();

    public void setOffice(String office);


    public String getCountry();

    public void setCountry(String country);


    // *************
    // Timezone in this case refers to the Recipients Local desired timezone
    // not what the server is set to.
    // *************
    public String getTimezone();

    public void setTimezone(String timezone);


	public RecipientOrigin getRecipientOrigin();

	public void setRecipientOrigin(RecipientOrigin recipientOrigin);


	// The redirection is a replacement recipient which messages can be sent to instead
	public void setRedirection( INCFeatherWeight replacementRecipient);
	public INCFeatherWeight getRedirection();


	public void enableRedirect();
	public void disableRedirect();
	public boolean isRedirected();

	/**
	 * StaticMessageBuilder sets STATIC_RECIPIENT on every recipient it puts into its single
	 * message. This changes the recipient object itself.
	 */
	public void setRecipientType(RecipientType type);
	public RecipientType getRecipientType();

	public IDeliveryAddress[] getDefaultDeliveryAddresses();
	public IDeliveryAddress[] getDefaultDeliveryAddresses(ChannelType deliveryChannelType);


	/**
	 * Standard, unfiltered, unsorted valid delivery addresses
	 * (does not contain empty string address)
	 * @return address
	 */
	public IDeliveryAddress[] getValidDeliveryAddresses();

	/**
	 * Standard, unfiltered, unsorted valid delivery addresses of the specified channel type
	 * (does not contain empty string address)
	 * @return address
	 */
	public IDeliveryAddress[] getValidDeliveryAddresses(ChannelType deliveryChannelType);

	/**
	 * Standard, possibly sorted delivery addresses
	 * @return IDeliveryAddress[]
	 */
	public IDeliveryAddress[] getDeliveryAddresses();

	/**
	 * @param deliveryChannelType ChannelType
	 * @return IDeliveryAddress[] of that type
	 */
	public IDeliveryAddress[] getDeliveryAddresses(ChannelType deliveryChannelType);

	/**
	 * @param deliveryAddresses - all addresses are collected from this
	 */
	public void setDeliveryAddresses(IDeliveryAddress[] deliveryAddresses);


    public ValidResult isValid();

    public String getAccManEmail();
    public void setAccManEmail( String accManEmail );
}
