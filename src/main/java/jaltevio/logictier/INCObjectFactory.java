/*
 * Contract for creating business objects from an object type, either by default construction or
 * with constructor arguments; each form takes a Principal and fails with LogictierException.
 */
package jaltevio.logictier;

import java.security.Principal;

import jaltevio.exceptions.LogictierException;
import jaltevio.logictier.base.INCBaseObject;

public interface INCObjectFactory
{
    INCBaseObject makeByValue( NCObjectType objectType, Principal incoming)
    throws LogictierException;


    INCBaseObject makeByValue( 	NCObjectType objectType,
                                                Object[] parameters,
                                                Principal incoming) throws LogictierException;
}
