/*
 * Maps each typed route object to the screen composable it shows, starting at the main menu.
 * Routes that carry data, namely the inventory, RFID inventory, defect and box-contents routes,
 * are decoded back from the back stack entry with toRoute, and their fields are passed on as plain
 * parameters. The find-equipment and find-box screens get navigation lambdas instead of the
 * controller, and these lambdas push the defect or box-contents route with the chosen ids.
 */
package cz.taldafen.glapp

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.toRoute
import cz.taldafen.glapp.screens.ScreenFindBoxContent
import cz.taldafen.glapp.screens.ScreenFindEquipmentContent
import cz.taldafen.glapp.screens.ScreenScanAllRfidComposable
import cz.taldafen.glapp.screens.ScreenScanContentsBoxContent
import cz.taldafen.glapp.screens.ScreenMainMenuComposable
import cz.taldafen.glapp.screens.ScreenSettingsComposable
import cz.taldafen.glapp.screens.repairs.ScreenDefectManager
import cz.taldafen.glapp.screens.inventory.ChooseRoomComposable
import cz.taldafen.glapp.screens.inventory.ScreenInventoryComposable
import cz.taldafen.glapp.screens.inventory.ScreenInventoryRFIDComposable
import cz.taldafen.updater.UpdateUI

@Composable
fun AppNavHost(navController: NavHostController) {
    // UpdateUI is composed beside the NavHost rather than inside one destination, so it stays in
    // the composition whichever route is currently shown.
    UpdateUI()

    NavHost(
        navController = navController,
        startDestination = ScreenMainMenu
    ) {
        // Picking equipment opens the defect manager for that id, and navigate pushes it onto the
        // back stack, so going back returns to this search screen.
        composable<ScreenFindEquipment> {
            ScreenFindEquipmentContent(
                navigateEquipmentDetail = { equipmentId ->
                    navController.navigate(ScreenNewDefect(equipmentId))
                }
            )
        }

        composable<ScreenFindBox> {
            ScreenFindBoxContent(
                navigateToContentsBox = { boxId, boxName ->
                    navController.navigate(ScreenScanContentsBox(boxId, boxName))
                }
            )
        }

        composable<EpcScreen> {
            ScreenScanAllRfidComposable()
        }

        composable<ScreenChooseRoom> {
            ChooseRoomComposable()
        }

        // The route's roomName is handed to the screen as locationName, while the RFID route below
        // passes its location and room names separately.
        composable<ScreenInventory> {
            val inventoryData = it.toRoute<ScreenInventory>()
            ScreenInventoryComposable(
                inventoryId = inventoryData.inventoryId,
                useRFID = inventoryData.useRFID,
                locationName = inventoryData.roomName
            )
        }

        composable<ScreenInventoryRFID> {
            val inventoryData = it.toRoute<ScreenInventoryRFID>()
            ScreenInventoryRFIDComposable(
                inventoryId = inventoryData.inventoryId,
                locationName = inventoryData.locationName,
                roomName = inventoryData.roomName
            )
        }

        composable<ScreenMainMenu> {
            ScreenMainMenuComposable()
        }

        composable<ScreenSettings> {
            ScreenSettingsComposable()
        }

        composable<ScreenNewDefect> {
            val route = it.toRoute<ScreenNewDefect>()
            ScreenDefectManager(route.equipmentId)
        }

        composable<ScreenScanContentsBox> {
            val route = it.toRoute<ScreenScanContentsBox>()
            ScreenScanContentsBoxContent(route.boxId, route.boxName)
        }
    }
}
