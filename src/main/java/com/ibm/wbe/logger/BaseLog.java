package com.ibm.wbe.logger;

import java.util.logging.Logger;

/**
 * Base implementation of the logging functions. Simply pass the message to the
 * appropriate logger.
 * 
 */
public class BaseLog implements LogImpl
{

    /**
     * Forwards the already localised and formatted message unchanged, so level filtering and
     * handlers are those of the given java.util.logging Logger.
     */
    @Override
    public void severe(Logger logger, String msg)
    {
        logger.severe(msg);
    }

    @Override
    public void warning(Logger logger, String msg)
    {
        logger.warning(msg);
    }

    @Override
    public void info(Logger logger, String msg)
    {
        logger.info(msg);
    }

    @Override
    public void finest(Logger logger, String msg)
    {
        logger.finest(msg);
    }
}
