/*
 * Resolves names under a fixed "/resources/" prefix on the classpath, returning a URL, a buffered
 * reader or an absolute path; a null name gives null.
 */
package com.fenbetix.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

/**
 * Carries helper methods to access Jar resources.
 */

public class ResourceUtil {

	public final static String RESOUCE_DIR = "/resources/";
	/**
	 * Used only for getClass(); the leading slash of the prefix makes lookups start at the
	 * classpath root, so "a.mib" becomes "/resources/a.mib".
	 */
	private final static Object resourceAnchor = new ResourceUtil();
	
	public static URL getResource(String resName) {
	    if(resName != null) {
	    	return resourceAnchor.getClass().getResource(RESOUCE_DIR+resName);
	    }
	    else return null;
	}
	
	public static Reader getResourceAsReader(String resName) {
	    if(resName != null) {
	    	InputStream in = resourceAnchor.getClass().getResourceAsStream(RESOUCE_DIR+resName);
			// A missing resource gives a null stream, so null is returned; the reader uses the
			// platform default charset.
			if(in != null)
				return  new BufferedReader(new InputStreamReader(in));
			else
				return null;
	    }
	    else return null;
	}
	
	/**
	 * Returns the absolute file path of the resource's URL.
	 */
	public static String getResourcePath(String resName) {
		URL url = getResource(resName);
		// A null name or missing resource leaves url null, so getFile() throws
		// NullPointerException here.
		return new File(url.getFile()).getAbsolutePath();
	}
	
	
}
