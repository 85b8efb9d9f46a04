package cz.taldafen.glapp

import androidx.compose.runtime.Composable

/**
 * The platform's handle for starting activities and reaching devices; on Android it holds the
 * application Context.
 */
expect class PlatformContext

@Composable
expect fun rememberContext(): PlatformContext

expect fun PlatformContext.openUrl(url: String)
