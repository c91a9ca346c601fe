/*
 * A complication provider service, like the latest-video one, that gives its base class a separate
 * thumbnail key.
 */
package com.jalnetra.weartube;

import com.jalnetra.wearlibrary.wear.complications.ComplicationProviderServiceBase;

public class LatestVideoThumbnailComplication extends ComplicationProviderServiceBase {	
	public LatestVideoThumbnailComplication(){
		super();
	}
	
	@Override
	protected String getComplication(){
		return "LATEST_VIDEO_THUMBNAIL_COMPLICATION";
	}
}
