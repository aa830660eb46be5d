/*
 * Turns Localytics event tags, screen views, custom dimensions and profile attributes into Hit
 * records of type "Loca" and hands their JSON to Logging.log for sending. Each method fills a
 * Message with a type string and the matching fields, converts any key/value data into a list of
 * Pair objects, and attaches the message to the Hit before serialising.
 */
package com.gardenor.analytics.logging;

import android.util.SparseArray;

import com.gardenor.analytics.loca.event.LocaEventTag;
import com.gardenor.analytics.logging.models.Hit;
import com.gardenor.analytics.logging.models.Message;
import com.gardenor.analytics.logging.models.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class LocaLogging {

	private static final String LOG_TYPE = "Loca";
	
	public static void log(LocaEventTag loca) {
		Hit hit = new Hit(LOG_TYPE);
		
		Message msg = new Message();
		msg.type = "event";
		msg.label = loca.name;
		
		// Attributes are attached only when present, so for a null or empty map the message
		// carries no attribute list.
		if(loca.attributes != null && loca.attributes.size() > 0) {
			List<Pair> attributes = new ArrayList<Pair>(loca.attributes.size());
			for(Map.Entry<String, String> pair : loca.attributes.entrySet()) {
				attributes.add(new Pair(pair.getKey(), pair.getValue()));
			}
			msg.attributes = attributes;
		}
		
		hit.message = msg;
		Logging.log(hit.toJson());
	}
	
	public static void logScreen(String pScreen) {
		Hit hit = new Hit(LOG_TYPE);
		
		Message msg = new Message();
		msg.type = "screenview";
		msg.screen = pScreen;
		
		hit.message = msg;
		
		Logging.log(hit.toJson());
	}
	
	public static void logCustomDimensions(SparseArray<String> pCustomDimensions) {
		Hit hit = new Hit(LOG_TYPE);
		
		hit.message = new Message();
		hit.message.type = "dimensions";
		
		// SparseArray keys are dimension indexes and become string keys, so index 3 is sent as
		// "3".
		List<Pair> dimens = new ArrayList<Pair>(pCustomDimensions.size());
		for(int i = 0; i < pCustomDimensions.size(); i++) {
			Pair pair = new Pair(Integer.toString(pCustomDimensions.keyAt(i)), pCustomDimensions.valueAt(i));
			dimens.add(pair);
		}
		hit.message.dimens = dimens;
		
		Logging.log(hit.toJson());
	}
	
	/**
	 * Unlike log(), this needs a non-null map, because its size is read straight away.
	 */
	public static void logProfileAttributes(Map<String, Object> pAttributes) {
		Hit hit = new Hit(LOG_TYPE);
		
		Message msg = new Message();
		hit.message = msg;
		msg.type = "profile";
		msg.profile = "Profile Attributes";
		
		List<Pair> attributes = new ArrayList<Pair>(pAttributes.size());
		for(Map.Entry<String, Object> entry : pAttributes.entrySet()) {
			// Entries with null values are dropped from the message.
			if(entry.getValue() == null) {
				continue;
			}
			String value;
			// Arrays of long, Date and String are spelled out element by element, so {1, 2}
			// becomes "[1, 2]"; any other array falls back to Object.toString().
			if(entry.getValue().getClass().isArray()) {
				if(entry.getValue() instanceof long[])
		            value = Arrays.toString((long[])entry.getValue());
		        else if(entry.getValue() instanceof Date[])
		            value = Arrays.toString((Date[])entry.getValue());
		        else if(entry.getValue() instanceof String[])
		            value = Arrays.toString((String[])entry.getValue());
		        else
		        	value = entry.getValue().toString();
			} else {
				value = entry.getValue().toString();
			}
			attributes.add(new Pair(entry.getKey(), value));
		}
		msg.attributes = attributes;
		
		Logging.log(hit.toJson());
	}
}
