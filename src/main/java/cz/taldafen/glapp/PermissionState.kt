/*
 * Contract for checking whether permissions are granted and requesting them.
 */
package cz.taldafen.glapp

interface PermissionState {
    fun grantPermissions()
    val granted: Boolean
}
