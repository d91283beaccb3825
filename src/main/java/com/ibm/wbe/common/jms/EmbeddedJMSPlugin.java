/*
 * Holds a static plugin reference and flag; start only prints a message, while stop stops the held
 * plugin and discards any exception it throws.
 */
package com.ibm.wbe.common.jms;

import java.util.logging.Logger;

public class EmbeddedJMSPlugin
{
    private static final Logger m_logger = Logger.getLogger( EmbeddedJMSPlugin.class.getName(), "com.ibm.wbe.common.messages" );
    private static JMSPluginInterface m_instance = null;
    static boolean m_enableBuiltinJMS = false ;
 
    public static void start()
    {
        System.out.println( "Unsupported" );
    } // start
    
    public static void stop()
    {
        try
        {
            // With no plugin held, stop does nothing.
            if ( m_instance != null )
            {
                m_instance.stop();
            } // if
        } // try
        catch ( Exception e ) {}  // catch
    } // stop
}
