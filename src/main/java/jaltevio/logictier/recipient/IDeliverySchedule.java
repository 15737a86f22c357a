package jaltevio.logictier.recipient;

import java.io.Serializable;
import java.util.Date;

/**
 * A delivery window that can be checked against a time and written to a string.
 * DeliverySchedule.parseRepositoryString reads that string back.
 */
public interface IDeliverySchedule extends Serializable {

    /**
     * @return True if the current time lies between startSecond and endSecond
     * false otherwise
     */
    public boolean isValid();


    /**
     * @param date
     * @return True if the Date object lies between startSeconds and endSecond
     * false otherwise, 
     */
    public boolean isValid(Date date);


    /**
     * @return A string representation of the delivery schedule
     */
    public String toRepositoryString();
}
