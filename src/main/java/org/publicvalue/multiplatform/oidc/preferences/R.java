package org.publicvalue.multiplatform.oidc.preferences;

public final class R {
    private R() {}
}
