/*
 * Looks up messages in a ResourceBundle and fills their placeholders with ICU MessageFormat. A
 * bundle that can't be found leaves lookups falling back to the key itself.
 */
package com.ibm.wbe.utils;

import com.ibm.icu.text.MessageFormat;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Localiser {
    
    /**
     * Null when getBundle threw MissingResourceException in a constructor.
     */
    private ResourceBundle bundle = null;
    
    public Localiser( String bundleName )
    {
        try
        {
            bundle = ResourceBundle.getBundle( bundleName );
        }
        catch ( MissingResourceException mre )
        {
            // The localised messages will not exist
            
            System.out.println( mre );
        }
    }
    
    public Localiser( String bundleName, Locale locale )
    {
        try
        {
            bundle = ResourceBundle.getBundle( bundleName, locale );
        }
        catch ( MissingResourceException mre )
        {
            // The localised messages will not exist
            
            System.out.println( mre );
        }
    }
    
    /**
     * Returns the key unchanged when there is no bundle or the key is missing from it.
     */
    public String getString( String key )
    {
        String string = key;
        
        ResourceBundle bundle = getBundle();
        
        if ( null != bundle )
        {
            try
            {
                string = getBundle().getString( key );
            }
            catch ( MissingResourceException mre )
            {
                // Ignore - the key itself is returned
            }
        }
        
        return string;
    }
    
    /**
     * When the pattern can't be parsed or formatted with the arguments, the unformatted string is
     * returned. For example, a missing key "greet" with args {"Bob"} yields "greet".
     */
    public String getFormattedString( String key, Object[] args )
    {
        String string = getString( key );
        String formattedString = string;
        
        try
        {
            formattedString = MessageFormat.format( string, args );
        }
        catch( IllegalArgumentException iae )
        {
            // Ignore - the original string will be used
        }
        
        return formattedString;
    }
    
    /**
     * Requires the bundle to have loaded; bundle is dereferenced directly.
     */
    public Locale getLocale()
    {
        return bundle.getLocale();
    }
    
    private ResourceBundle getBundle()
    {
        return bundle;
    }
}
