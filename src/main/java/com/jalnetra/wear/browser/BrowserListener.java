/*
 * Callbacks a listener implements to receive browser events: soft-keyboard display, end of
 * initialization, finished page loads, scroll position changes, load progress and URL updates.
 */
package com.jalnetra.wear.browser;

import com.probelytics.runtime.ClassMetadata;
import com.probelytics.runtime.MethodMetadata;

@ClassMetadata(clazz=-2589101988851318337L,container=-2589101988851318337L,user=true)
public interface BrowserListener{
    @MethodMetadata(method=-298047071369954784L)
	void aboutToShowSoftKeyboard();
    @MethodMetadata(method=-130748876761255597L)
	void didFinishInitialization();
    @MethodMetadata(method=-5005324739054459092L)
	void didFinishLoad(String url);
    /**
     * Passes the scroll offset together with the scroll extent.
     */
    @MethodMetadata(method=-4072055547589783069L)
	void onScrollOffsetOrExtentChanged(int scrollOffset, int scrollExtent);
    @MethodMetadata(method=464188082942760912L)
	void onLoadProgressChanged(double progress);
	@MethodMetadata(method=906841971175209575L)
	void onUpdateUrl(String url);
}
