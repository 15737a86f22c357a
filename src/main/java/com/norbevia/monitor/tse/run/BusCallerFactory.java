package com.norbevia.monitor.tse.run;

/**
 * A factory for BusCaller instances.
 */
public class BusCallerFactory
{
    private static BusCaller DEFAULT_CALLER = new BusCallerImpl();

    private static BusCaller caller = DEFAULT_CALLER;

    /**
     * Sets the BusCaller to use.
     * @param caller the BusCaller to use.
     */
    public static void setCaller (BusCaller caller)
    {
        BusCallerFactory.caller = caller;
    }

    /**
     * Returns the BusCaller to use.
     * @return the BusCaller to use.
     */
    public static BusCaller getCaller ()
    {
        // A null passed to setCaller falls back to the default, so this never returns null.
        return caller == null ? DEFAULT_CALLER : caller;
    }
}
