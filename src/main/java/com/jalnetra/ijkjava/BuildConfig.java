package com.jalnetra.ijkjava;

import com.probelytics.runtime.ClassMetadata;
import com.probelytics.runtime.FieldMetadata;
import com.probelytics.runtime.MethodMetadata;
import com.probelytics.runtime.OnEnterToggle;
import com.probelytics.runtime.OnThrowToggle;
import com.probelytics.runtime.RT;

@ClassMetadata(clazz = 3985927953671522592L, container = 3985927953671522592L, user = true)
public final class BuildConfig {
    @OnEnterToggle
    private static boolean $ON_ENTER_TOGGLE;
    @OnThrowToggle
    private static boolean $ON_THROW_TOGGLE;

    static {
        RT.onClassInit(BuildConfig.class);
    }

    @FieldMetadata(field = 827526159741544551L)
    public static final boolean	DEBUG = false;
    @FieldMetadata(field = 671112290090425260L)
    public static final String	APPLICATION_ID = "com.jalnetra.ijkjava";
    @FieldMetadata(field = 299742396683408399L)
    public static final String	BUILD_TYPE = "release";
    @FieldMetadata(field = 3416639592692459608L)
    public static final String	FLAVOR = ""; 
    @FieldMetadata(field = 2409828631613894808L)
    public static final int	VERSION_CODE = 1;
    @FieldMetadata(field = 2434427988839205488L)
    public static final String	VERSION_NAME = "1.0";
    @MethodMetadata(method = 1546147564354141985L)
    public BuildConfig() {
        try {
            if ($ON_ENTER_TOGGLE) RT.onEnter(-2385908922852310185L, null);
        }catch(Throwable $t) {
            if ($ON_THROW_TOGGLE) RT.onThrow($t, -2385908922852310185L, null);
            throw $t;
        }
    }
}
