/*
 * A complication provider service whose base class works from the key returned by getComplication.
 */
package com.jalnetra.weartube;

import com.jalnetra.wearlibrary.wear.complications.ComplicationProviderServiceBase;

public class LatestVideoComplication extends ComplicationProviderServiceBase {	
	public LatestVideoComplication(){
		super();
	}
	
	@Override
	protected String getComplication(){
		return "LATEST_VIDEO_COMPLICATION";
	}
}
