/*
 * Renders a horizontally scrolling strip of photo thumbnails, followed by a tile for adding
 * another photo. Each thumbnail loads its image from the uri through Coil. It watches the image's
 * own state so it can show a spinner while uploading, or a tappable retry overlay after a failure.
 * A close icon in the corner reports removal. The composable keeps no state of its own, and every
 * action goes back to the caller through the three callbacks, which receive the affected Image.
 */
package cz.taldafen.glapp.screens.repairs

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage

@Composable
fun PhotoRow(
    photos: List<DefectViewModel.Image>,
    onAddClicked: () -> Unit,
    onRemoveClicked: (DefectViewModel.Image) -> Unit,
    onRetryClicked: (DefectViewModel.Image) -> Unit,
) {
    // The 12dp spacing also separates the last photo from the trailing add tile.
    LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        // No key is given, so lazy items are identified by their position in the list and the
        // index argument is ignored.
        itemsIndexed(
            items = photos,
        ) { _, image ->
            Box(
                modifier = Modifier.photoBox(),
                contentAlignment = Alignment.TopStart,
            ) {
                // Box stacks children in declaration order, so the image is drawn first and the
                // overlays and close icon sit above it.
                AsyncImage(
                    model = image.selectedImage.uri,
                    contentDescription = image.selectedImage.name,
                    contentScale = ContentScale.Crop,
                )
                // The no-argument collectAsState exists only on StateFlow, so image.state must be
                // one, and this item recomposes whenever it emits.
                val state by image.state.collectAsState()
                // While uploading, a translucent grey layer dims the whole thumbnail and centres a
                // spinner, but it takes no clicks.
                if (state is DefectViewModel.Image.State.Uploading) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color(0x55555555)),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.align(Alignment.Center),
                            color = MaterialTheme.colorScheme.onPrimary,
                        )
                    }
                }
                // After a failed upload, the entire dimmed tile becomes the retry target, not just
                // the icon.
                if (state is DefectViewModel.Image.State.Failed) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color(0x55555555))
                            .clickable { onRetryClicked(image) },
                        contentAlignment = Alignment.TopStart,
                    ) {
                        Icon(
                            imageVector = Icons.Default.Refresh,
                            contentDescription = "Try again",
                            modifier = Modifier
                                .align(Alignment.Center),
                            tint = MaterialTheme.colorScheme.onPrimary,
                        )
                    }
                }
                // The close icon is declared last, so it is drawn on top and gets taps in its 20dp
                // corner before the retry overlay underneath.
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = "Remove photo",
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(4.dp)
                        .size(20.dp)
                        .clickable { onRemoveClicked(image) },
                    tint = MaterialTheme.colorScheme.onPrimary,
                )
            }
        }
        // The add tile is always appended, so an empty list still shows one tile.
        item {
            // The border takes photoShape itself, so its rounded outline matches the clipped
            // thumbnails.
            Box(
                modifier = Modifier
                    .border(0.5.dp, Color.Gray, photoShape)
                    .photoBox()
                    .clickable(onClick = onAddClicked),
                contentAlignment = Alignment.Center,
            ) {
                Icon(imageVector = Icons.Default.Add, contentDescription = "Add photo")
            }
        }
    }
}

/**
 * The same shape is used both for clipping thumbnails and for outlining the add tile.
 */
private val photoShape: Shape = RoundedCornerShape(12.dp)

/**
 * Size is set before clip, so the rounded clip covers the whole 120dp square.
 */
private fun Modifier.photoBox() = this
    .size(120.dp)
    .clip(photoShape)
