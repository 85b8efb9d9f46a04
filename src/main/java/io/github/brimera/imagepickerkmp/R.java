package io.github.brimera.imagepickerkmp;

public final class R {

    private R() {}

    /** Resource type mapping.
     */
    public static final class string {
        private string() {}
        public static int accept_button = 2131558427;
        public static int camera_permission_denied = 2131558439;
        public static int camera_permission_denied_description = 2131558440;
        public static int camera_permission_description = 2131558441;
        public static int camera_permission_permanently_denied = 2131558442;
        public static int camera_permission_required = 2131558443;
        public static int cancel_option = 2131558444;
        public static int gallery_btn_settings = 2131558472;
        public static int gallery_grant_permission = 2131558473;
        public static int gallery_permission_denied = 2131558474;
        public static int gallery_permission_denied_description = 2131558475;
        public static int gallery_permission_description = 2131558476;
        public static int gallery_permission_required = 2131558477;
        public static int gallery_selection_error = 2131558478;
        public static int grant_permission = 2131558479;
        public static int hd_quality_description = 2131558480;
        public static int image_confirmation_title = 2131558481;
        public static int invalid_context_error = 2131558484;
        public static int open_settings = 2131558554;
        public static int permission_error = 2131558555;
        public static int photo_capture_error = 2131558556;
        public static int preview_image_description = 2131558557;
        public static int retry_button = 2131558560;
        public static int sd_quality_description = 2131558561;
        public static int select_from_gallery_option = 2131558563;
        public static int select_option_dialog_title = 2131558564;
        public static int take_photo_option = 2131558573;
    }

    /** Resource type mapping.
     */
    public static final class xml {
        private xml() {}
        public static int file_paths = 2131755011;
    }
}
