package cz.taldafen.glapp

/**
 * What the platform the app runs on offers; each platform gives its own actual object.
 */
expect object PlatformInfo {
    val name: String
    val version: String
    val supportEPC: Boolean
    val supportCamera: Boolean
}
