package com.fenbetix.util;

import java.security.MessageDigest;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Enumeration;

/**
 * Installs the Cryptix security provider that SNMPv3 needs for HMAC-MD5, HMAC-SHA and DES.
 */
public class SecurityProviderInstaller
{
    private SecurityProviderInstaller()
    {
    }

    /**
     * Adds the Cryptix provider unless it is already installed. Cryptix publishes its algorithms
     * only through propertyNames/getProperty, which the JDK's lookup ignores, so each property is
     * copied into the provider itself before it is added.
     *
     * @return true if the provider is usable, false if it is not
     */
    public static synchronized boolean doIt()
    {
        if (Security.getProvider("Cryptix") == null)
        {
            Provider provider = new cryptix.provider.Cryptix();
            ArrayList names = new ArrayList();
            for (Enumeration e = provider.propertyNames(); e.hasMoreElements();)
            {
                names.add(e.nextElement());
            }
            for (int i = 0; i < names.size(); i++)
            {
                String key = (String)names.get(i);
                provider.put(key, provider.getProperty(key));
            }
            Security.addProvider(provider);
        }
        try
        {
            MessageDigest.getInstance("HMAC-MD5", "Cryptix");
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }
}
