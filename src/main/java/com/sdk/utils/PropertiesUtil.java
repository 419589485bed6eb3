package com.sdk.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class PropertiesUtil {
	/**
	 * Reads UTF-8 properties from the stream and closes it.
	 */
	public static Properties getProperties(InputStream is) throws IOException {
		Properties props = new Properties();
		try {
			// A UTF-8 reader is used because load(InputStream) would read the bytes as ISO-8859-1.
			props.load(new InputStreamReader(is, "UTF-8"));
		} finally {
			is.close();
		}
		return props;
	}
}
