/*
 * Draws one main-menu entry as a rounded, raised card with a list row that shows the name, the
 * description and a shared arrow icon, and reports taps through onClick.
 */
package cz.taldafen.glapp.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * One main menu entry: its name, what it is for, and an arrow.
 */
@Composable
fun MenuNavigationItem(name: String, description: String, onClick: () -> Unit) {
    // fillMaxWidth makes every entry span the menu's width, so stacked cards line up.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
    ) {
        // The click sits on the ListItem, not the Card, so the whole row reacts and not just the
        // trailing arrow.
        ListItem(
            headlineContent = { Text(name) },
            supportingContent = { Text(description) },
            trailingContent = menuNavigationArrowIcon,
            modifier = Modifier.clickable(onClick = onClick)
        )
    }
}
