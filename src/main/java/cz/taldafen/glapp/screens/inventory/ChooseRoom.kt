/*
 * Shows a screen for choosing a room and sends the user to the matching inventory route. A view
 * model supplies four state flows: rooms, loading, failed and inventory. Loading starts once, when
 * the screen first enters composition. A failure replaces the whole screen with a retry message.
 * Otherwise a card list of rooms is shown, and tapping a card navigates to either the RFID route
 * or the box route, depending on the room's type.
 */
package cz.taldafen.glapp.screens.inventory

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import cz.taldafen.glapp.LocalNavHost
import cz.taldafen.glapp.PlatformInfo
import cz.taldafen.glapp.RoomType
import cz.taldafen.glapp.ScreenInventory
import cz.taldafen.glapp.ScreenInventoryRFID
import cz.taldafen.glapp.components.MessageScreen

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChooseRoomComposable() {
  val currentNavHost = LocalNavHost.current
  // The factory runs only when the current ViewModelStoreOwner has no instance yet, so
  // recompositions and configuration changes reuse the same view model and its loaded state.
  val chooseRoomVm: ChooseRoomViewModel = viewModel(
      factory = viewModelFactory {
        initializer { ChooseRoomViewModel() }
      })
  // Collected without a delegate because the value is nullable. Null means no rooms have arrived
  // yet.
  val rooms = chooseRoomVm.rooms.collectAsState().value
  val loading by chooseRoomVm.loading.collectAsState()
  val failed by chooseRoomVm.failed.collectAsState()
  val inventory by chooseRoomVm.inventory.collectAsState()

  // With Unit as the key, the effect runs once per entry into composition, not on every
  // recomposition. Later loads come only from the retry button.
  LaunchedEffect(key1 = Unit) {
    chooseRoomVm.loadInventory()
  }

  // The failure state is checked first, so while failed is true the room list stays hidden even if
  // rooms were loaded earlier.
  if (failed) {
    MessageScreen(
        text = "Načítání místností selhalo",
        icon = Icons.Filled.Error,
        onClick = { chooseRoomVm.loadInventory() },
        buttonText = "Zkusit znovu",
        buttonIcon = Icons.Filled.Refresh
    ) {
      TopAppBar(title = { Text("Výber miestnosti") })
    }
  } else {
    Scaffold(
      topBar = { TopAppBar(title = { Text("Výber miestnosti") }) }
    ) { paddingValues ->
      Column(modifier = Modifier
          .fillMaxSize()
          .padding(paddingValues)
      ) {

        // Initial data loading indicator
        if (loading) {
          // The indicator is placed above the list rather than replacing it, so it can appear
          // together with rooms that are already loaded.
          LinearProgressIndicator(
            modifier = Modifier
              .fillMaxWidth()
              .padding(5.dp)
          )
        }
        // A null map draws no list at all, while an empty map draws an empty LazyColumn.
        rooms?.let { r ->
          LazyColumn(
            modifier = Modifier
              .fillMaxSize()
              .padding(horizontal = 16.dp, vertical = 5.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
          ) {
            // The entries are copied to a list because items expects one. Card order follows the
            // map's iteration order.
            items(r.entries.toList()) { room ->
              RoomNavigationItem(room.key) {
                // Map keys are shown as room names; unpacked rooms are counted item by item over
                // RFID at the room's location, the others box by box. The inventory goes into the
                // route exactly as collected.
                if (room.value.type == RoomType.UNPACKED) {
                  currentNavHost.navigate(ScreenInventoryRFID(inventory, room.value.name, room.key))
                } else {
                  currentNavHost.navigate(ScreenInventory(inventory, PlatformInfo.supportEPC, room.key))
                }
              }
            }
          }
        }
      }
    }
  }
}

/**
 * The click handler sits on the ListItem, inside the Card's shape. The icon has no content
 * description, so accessibility services read only the room name.
 */
@Composable
fun RoomNavigationItem(name: String, onClick: () -> Unit) {
  Card(
    modifier = Modifier.fillMaxWidth(),
    shape = RoundedCornerShape(12.dp),
    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
    elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
  ) {
    ListItem(
      headlineContent = { Text(name) },
      modifier = Modifier
        .clickable { onClick() },
      leadingContent = {
        Icon(Icons.Filled.Home, contentDescription = null)
      }
    )
  }
}
