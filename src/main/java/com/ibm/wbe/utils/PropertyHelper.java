/*
 * Converts configuration values between plain text and an encrypted form: a marker prefix followed
 * by Base64 ciphertext. decryptValue picks the cipher object from the marker, and decryptAllValues
 * applies decryptValue to each map entry in place. encryptValueIfNecessary always writes the FIPS1
 * marker, so its output decrypts through the same path.
 */
package com.ibm.wbe.utils;

import com.ibm.wbe.logger.Log;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.logging.Logger;

public class PropertyHelper
{

    private static final Logger LOGGER = Logger.getLogger(PropertyHelper.class.getName(), MessageConstants.BUNDLES_CLASS_NAME);
    private static final String ENCRYPT_PREFIX = "[encrypt";
    private static final String ENCRYPT = "[encrypt]";
    private static final String ENCRYPTFIPS1 = "[encryptfips1]";
    private static final String XOR = "{xor}";
    private static final EncryptObject EO = new EncryptObject();
    private static final EncryptObjectFIPS1 EOfips1 = new EncryptObjectFIPS1();

    public static String decryptValue(String value)
    {
        // Values without the shared "[encrypt" prefix, plain text included, are returned as the
        // same object.
        if (value.startsWith(ENCRYPT_PREFIX))
        {
            try
            {
                byte[] encryptedValue = null;
                String decryptedValue = null;

                if (value.startsWith(ENCRYPTFIPS1))
                {
                    encryptedValue = Base64Utils.decode(value.substring(ENCRYPTFIPS1.length()));

                    decryptedValue = new String(EOfips1.decrypt(encryptedValue), "UTF-8");
                }
                else
                {
                    // Any other value with the shared prefix takes this branch and has the nine
                    // characters of "[encrypt]" stripped before Base64 decoding.
                    encryptedValue = Base64Utils.decode(value.substring(ENCRYPT.length()));

                    decryptedValue = new String(EO.decrypt(encryptedValue), "UTF-8");
                }

                return decryptedValue;
            }
            catch (UnsupportedEncodingException e)
            {
                Log.severe(LOGGER, MessageConstants.BEER4635E, new Object[] { e });

                return null;
            }
        }

        else
            return value;
    }

    public static void decryptAllValues(Map<String, String> map)
    {
        for (String name : map.keySet())
        {
            String value = map.get(name);

            if (value != null)
            {
                String newVal = PropertyHelper.decryptValue(value);

                // Identity comparison suffices because unmarked values come back as the same
                // object; only decrypted entries, or null where UTF-8 decoding failed, are written
                // back.
                if (newVal != value)
                    map.put(name, newVal);
            }
        }
    }
   
	public static String encryptValueIfNecessary(String name, String value) {

		// The name match ignores case: "dbPassword" upper-cases to "DBPASSWORD" and matches. Null,
		// empty and "{xor}"-prefixed values pass through unchanged.
		if (name.toUpperCase().contains("PASSWORD")) {

			if ((value != null) && !value.equals("") && (!value.startsWith(XOR))) {
				try {
					byte[] pv = value.getBytes("UTF-8");

					byte[] encryptedValue = EOfips1.encrypt(pv);

					String encodedValue = Base64Utils.encode(encryptedValue);

					String newValue = ENCRYPTFIPS1 + encodedValue;

					return newValue;

				} catch (UnsupportedEncodingException e) {
					Log.severe(LOGGER, MessageConstants.BEER4635E,
							new Object[] { e });

					return null;
				}
			} else
				return value;

		} else
			return value;
	}
}
