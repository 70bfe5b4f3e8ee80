/*
 * Stand-in for Google Analytics v2's Tracker: keeps the custom dimensions and the events it is sent,
 * so a run can show them; nothing leaves the process.
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
	public final String trackingId;
	public final Map<Integer, String> customDimensions = new HashMap<Integer, String>();
	/** Each sent event as {category, action, label, value}. */
	public final List<String[]> events = new ArrayList<String[]>();

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void setCustomDimension(int index, String value) {
		customDimensions.put(index, value);
	}

	public void sendEvent(String category, String action, String label, Long value) {
		events.add(new String[] { category, action, label, String.valueOf(value) });
	}
}
