package org.dortario.multiplatform.oidc.preferences;

public final class R {
    private R() {}
}
