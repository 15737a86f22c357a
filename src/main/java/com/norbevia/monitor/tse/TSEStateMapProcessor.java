package com.norbevia.monitor.tse;

/**
 * This is a singleton class that can be used to get the
 * state map processor.
 */
public final class TSEStateMapProcessor
{
    private TSEStateMapProcessor() {}

    /**
     * Created when the class loads. getInstance returns whatever setInstance last stored.
     */
    private static ITSEStateMapProcessor singleton = new TSEStateMapProcessorImpl();

    public static ITSEStateMapProcessor getInstance()
    {
        return singleton;
    }

    // allow substitution of the mocked implementation - not thread safe!
    public static void setInstance(ITSEStateMapProcessor mockProcessor)
    {
        singleton = mockProcessor;
    }
}
