package com.norbevia.sds.api.converter;

/**
 * Converts in both directions between NC objects and adapter objects, either by creating a new one
 * or by filling an existing one. All arguments are typed Object, so each implementation decides
 * what it accepts. RecipientConverter, for example, casts them, so an argument of the wrong type
 * surfaces as a ClassCastException rather than a ConverterException.
 */
public interface IConverter {

    /**
     * Create NC object and populate the values from adapter object.
     * 
     * @param albObj :
     *            The object whose NC object has to be created.
     * @return The NC object if successfully created and populated.
     * @throws ConverterException
     *             If the creation or population of the values fails.
     */
    public Object createNCObject(Object albObj) throws ConverterException;

    /**
     * Update NC object with the values from adapter object.
     * 
     * @param albObj :
     *            The object containing values that needs to be updates in the
     *            existing NC object.
     * @param existingObjectToUpdate :
     *            The exiting NC object that needs to be updated.
     * @return The updated NC object.
     * @throws ConverterException
     *             If the updating of the values fails.
     */
    public Object updateNCObject(Object albObj, Object existingObjectToUpdate)
            throws ConverterException;

    /**
     * Create the adapter objects from the NC object.
     * 
     * @param ncObjectForAdapter :
     *            The NC object that needs to be converted to adapter object.
     * @return The adapter object created from the NC object provided.
     * @throws ConverterException
     *             If the creating adapter object in unsuccessful.
     */
    public Object createAdapter(Object ncObjectForAdapter) throws ConverterException;

    /**
     * Update the adapter object with the value from the NC object.
     *
     * @param ncObjectForAdapter :
     *            The NC object containing the values that needs to be updated.
     * @param existingAdapterToUpdate :
     *            Existing albObject that needs to be updates.
     * @return The adapter object with updated values..
     * @throws ConverterException
     *             If the values in albObject not updated successfully.
     */
    public Object updateAdapter(Object ncObjectForAdapter, Object existingAdapterToUpdate)
            throws ConverterException;
}
