/*
 * Works like the framework ListPreference, except that the settings screen hosting it can veto a
 * confirmed choice. When the dialog closes with a positive result and the preference's context is
 * a SettingsActivityBase, that activity's onInterceptChangePreference gets the key first. A true
 * result skips the framework handling, so the picked entry is not stored. The three constructors
 * only pass their arguments to the framework class, so the preference can be built from code, or
 * from XML with or without a default style.
 */
package com.jalnetra.wearlibrary.phone.util;

import android.content.Context;
import android.util.AttributeSet;

import com.jalnetra.wearlibrary.phone.activities.SettingsActivityBase;
import com.probelytics.runtime.ClassMetadata;
import com.probelytics.runtime.MethodMetadata;
import com.probelytics.runtime.OnEnterToggle;
import com.probelytics.runtime.OnThrowToggle;
import com.probelytics.runtime.RT;

@ClassMetadata(clazz=-8308697286990911727L,container=-8308697286990911727L,user=true)
public class ListPreference extends android.preference.ListPreference {static {RT.onClassInit(ListPreference.class);}

	@OnEnterToggle
	private static boolean $ON_ENTER_TOGGLE;
	@OnThrowToggle
	private static boolean $ON_THROW_TOGGLE;

	@MethodMetadata(method=134048473363423817L)
	public ListPreference(Context context) {super(context);try{if($ON_ENTER_TOGGLE)RT.onEnter(-4720128985191202983L,null,context);
			
		}catch(Throwable e){if($ON_THROW_TOGGLE)RT.onThrow(e,-4720128985191202983L,null,context);throw e;}}
	
	@MethodMetadata(method=-34267043481665832L)
	public ListPreference(Context context, AttributeSet attrs) {super(context, attrs);try{if($ON_ENTER_TOGGLE)RT.onEnter(-3516834195549446464L,null,context,attrs);
			
		}catch(Throwable e){if($ON_THROW_TOGGLE)RT.onThrow(e,-3516834195549446464L,null,context,attrs);throw e;}}
	
	@MethodMetadata(method=2286230078126567507L)
    public ListPreference(Context context, AttributeSet attrs, int defStyle) {super(context, attrs, defStyle);try{if($ON_ENTER_TOGGLE)RT.onEnter(1692070276194306855L,null,context,attrs,new Integer(defStyle));
		
		}catch(Throwable e){if($ON_THROW_TOGGLE)RT.onThrow(e,1692070276194306855L,null,context,attrs,new Integer(defStyle));throw e;}}
	
	@MethodMetadata(method=1388287229655262824L)
	@Override
    protected void onDialogClosed(boolean positiveResult) {try{if($ON_ENTER_TOGGLE)RT.onEnter(3285233250384829477L,this,positiveResult);
		// A cancelled dialog always reaches super. A preference whose context is not a
		// SettingsActivityBase is never intercepted, even on a positive result.
		if (positiveResult && getContext() instanceof SettingsActivityBase && ((SettingsActivityBase)getContext()).onInterceptChangePreference(getKey()))return;
		super.onDialogClosed(positiveResult);
	}catch(Throwable e){if($ON_THROW_TOGGLE)RT.onThrow(e,3285233250384829477L,this,new Boolean(positiveResult));throw e;}}
}
