package com.ibm.wbe.common.jms;

/**
 * Lifecycle of a JMS plugin.
 */
public interface JMSPluginInterface
{
    /**
     * EmbeddedJMSPlugin forwards only stop() to its instance, never start().
     */
    void start();
    void stop();
}
