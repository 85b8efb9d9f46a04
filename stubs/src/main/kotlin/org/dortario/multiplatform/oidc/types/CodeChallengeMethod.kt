// Stand-in for the OIDC client library org.dortario.multiplatform.oidc (not served under this name).
package org.dortario.multiplatform.oidc.types

enum class CodeChallengeMethod { S256, off }
