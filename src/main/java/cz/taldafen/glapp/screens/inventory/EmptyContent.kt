/*
 * Composable lambda whose body is empty, so it emits no UI.
 */
package cz.taldafen.glapp.screens.inventory

import androidx.compose.runtime.Composable

val emptyContent:@Composable ()-> Unit = {

}
