/*
 * Shows a full-screen, centred message made of a large tinted icon, a title-style text, an
 * optional caller-supplied composable and an optional action button. Spacing puts 25dp gaps
 * between whichever children are present, so omitted parts leave no empty space. The button
 * appears only when a click handler is given. Its icon and label are each drawn only when passed.
 */
package cz.taldafen.glapp.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

@Composable
fun MessageScreen(
    text: String,
    icon: ImageVector,
    onClick: (() -> Unit)? = null,
    buttonText: String? = null,
    buttonIcon: ImageVector? = null,
    content: @Composable (() -> Unit)? = null,
) {
    // spacedBy with CenterVertically both separates the children and centres them as one block, so
    // with fillMaxSize the message sits in the middle of the available area.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(15.dp),
        verticalArrangement = Arrangement.spacedBy(25.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // contentDescription is null, so accessibility services announce only the text below, not
        // this icon.
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(65.dp),
            tint = MaterialTheme.colorScheme.primary,
        )
        Text(
            text = text,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleMedium,
        )
        // Extra content is placed between the text and the button; passing null adds nothing.
        content?.invoke()
        // buttonText and buttonIcon have no effect unless onClick is set, because they are read
        // only inside this branch.
        if (onClick != null) {
            Button(
                onClick = onClick,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp),
                shape = RoundedCornerShape(16.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.error
                )
            ) {
                if (buttonIcon != null) {
                    Icon(buttonIcon, null, Modifier.size(24.dp))
                }
                // The spacer is added regardless of the arguments, so it stays in the row even
                // when only the icon or only the label is given.
                Spacer(Modifier.width(10.dp))
                if (buttonText != null) {
                    Text(buttonText, style = MaterialTheme.typography.titleMedium)
                }
            }
        }
    }
}

@Composable
@Preview
private fun Preview() {
    // Positional arguments fill text, icon, an empty click handler, a label and a button icon, so
    // the preview renders the button branch.
    MessageScreen(
        "Strašně strašně strašně dlouhý text, takový, že přetéká na dva řádky.",
        Icons.Default.Info,
        {},
        "Zkusit znovu",
        Icons.Default.Refresh
    )
}
