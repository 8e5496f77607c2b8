/*
 * Holds fixed int constants in two nested static holder classes, read as ResourceIds.Ids.name or
 * ResourceIds.Attributes.name. As compile-time constants they are copied into calling code when it
 * is compiled, so changing a value needs those callers rebuilt.
 */
package net.welravio;

/**
 * Resource ids of the SDK's views and attributes.
 */
public final class ResourceIds {

    /**
     * Eleven constants, each with a different value.
     */
    public static final class Ids {
        public static final int auto = 2131230753;
        public static final int standard = 2131230850;
        public static final int adjust_width = 2131230748;
        public static final int normal = 2131230812;
        public static final int wide = 2131230869;
        public static final int cv_id = 2131230772;
        public static final int none = 2131230811;
        public static final int adjust_height = 2131230747;
        public static final int dark = 2131230773;
        public static final int light = 2131230801;
        public static final int icon_only = 2131230795;
    }

    public static final class Attributes {
        public static final int cpv_default_is_indeterminate = 2130968581;
        public static final int isTablet = 2130968582;
        public static final int cpv_default_anim_autostart = 2130968580;
    }
}
