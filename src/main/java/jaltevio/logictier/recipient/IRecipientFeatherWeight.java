/*
 * Declares a serializable recipient view that adds only the recipient's origin to
 * INCFeatherWeight.
 */
package jaltevio.logictier.recipient;

import java.io.Serializable;

import jaltevio.logictier.base.INCFeatherWeight;

/**
 * A subset of an IRecipient
 */
public interface IRecipientFeatherWeight extends INCFeatherWeight, Serializable {
    static final long serialVersionUID = 70009003L;
    
    public RecipientOrigin getRecipientOrigin();

 }
