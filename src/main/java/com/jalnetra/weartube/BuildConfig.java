package com.jalnetra.weartube;

import com.probelytics.runtime.ClassMetadata;
import com.probelytics.runtime.FieldMetadata;
import com.probelytics.runtime.MethodMetadata;
import com.probelytics.runtime.OnEnterToggle;
import com.probelytics.runtime.OnThrowToggle;
import com.probelytics.runtime.RT;

@ClassMetadata(clazz = -6523670578409068725L, container = -6523670578409068725L, user = true)
public final class BuildConfig {
    @OnEnterToggle
    private static boolean $ON_ENTER_TOGGLE;
    @OnThrowToggle
    private static boolean $ON_THROW_TOGGLE;
    @FieldMetadata(field = 2379660739972772355L)
    public static final String APPLICATION_ID = "com.jalnetra.weartube";
    @FieldMetadata(field = -2831551309579595196L)
    public static final String BUILD_TYPE = "release";
    @FieldMetadata(field = -1143985800152287595L)
    public static final String FLAVOR = "aw10";
    @FieldMetadata(field = -4756459257970408599L)
    public static final int VERSION_CODE = 2008000100;
    @FieldMetadata(field = -4737218157523594323L)
    public static final String VERSION_NAME = "1.0.200803";
    @FieldMetadata(field = -692984086403482720L)
    public static final boolean DEBUG = false;
    
    static {
        RT.onClassInit(BuildConfig.class);
    }
    
    @MethodMetadata(method = -3107377829943907540L)
    public BuildConfig() {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(-2820564645201079227L, null);
            }
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, -2820564645201079227L, null);
            }
            throw e;
        }
    }
}
