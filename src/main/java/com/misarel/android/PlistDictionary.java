/*
 * The top-level dictionary of an XML property list, as key to value: <true/> and <false/> become
 * Boolean, every other value element (string, integer, real, date) its text.
 */
package com.misarel.android;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PlistDictionary extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	public static PlistDictionary mapFromAssetsFile(Context context, String name) throws IOException, XmlPullParserException {
		InputStream in = context.getAssets().open(name);
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			PlistDictionary dict = new PlistDictionary();
			String key = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				String tag = parser.getName();
				if (tag.equals("key")) {
					key = parser.nextText();
				} else if (key != null) {
					if (tag.equals("true") || tag.equals("false")) {
						dict.put(key, Boolean.valueOf(tag));
					} else {
						dict.put(key, parser.nextText());
					}
					key = null;
				}
			}
			return dict;
		} finally {
			in.close();
		}
	}

	/**
	 * Throws when the key is missing or holds no boolean.
	 */
	public boolean getBool(String key) {
		Object value = get(key);
		if (value instanceof Boolean == false) {
			throw new IllegalArgumentException("No boolean under key '" + key + "'");
		}
		return (Boolean) value;
	}

	/**
	 * Null when the key is missing.
	 */
	public String getString(String key) {
		Object value = get(key);
		return value == null ? null : value.toString();
	}
}
