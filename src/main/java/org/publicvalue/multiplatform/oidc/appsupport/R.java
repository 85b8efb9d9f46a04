package org.publicvalue.multiplatform.oidc.appsupport;

public final class R {

    private R() {}

    /** Resource type mapping.
     */
    public static final class xml {
        private xml() {}
        public static int backup_rules = 2131755008;
        public static int data_extraction_rules = 2131755009;
    }
}
