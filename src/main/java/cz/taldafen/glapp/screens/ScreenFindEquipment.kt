/*
 * Builds the repair request entry screen as a centered column with a heading, an EPC scan
 * component and a manual search box. Both paths end in navigateEquipmentDetail. The scan path
 * lowercases the scanned item's id first, while the manual box gets the callback directly.
 * PreviewCurrent renders the screen with a no-op callback.
 */
package cz.taldafen.glapp.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cz.taldafen.glapp.components.EPCSearchBox
import cz.taldafen.glapp.components.SingleItemEpcScan
import cz.taldafen.glapp.rememberContext

@Composable
fun ScreenFindEquipmentContent(
	navigateEquipmentDetail: (String) -> Unit
){
	rememberContext()
	Column(
		modifier = Modifier
			.padding(16.dp)
			.fillMaxSize(),
		verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
		horizontalAlignment = Alignment.CenterHorizontally
	) {
		Text(
			"Create a Repair Request",
			fontWeight = FontWeight.SemiBold,
			style = MaterialTheme.typography.headlineMedium
		)
		Text("Start by scanning the EPC", style = MaterialTheme.typography.titleMedium)
		SingleItemEpcScan(){
			// Lowercasing means a scanned id such as ABC1 navigates as abc1.
			navigateEquipmentDetail(it.id.lowercase())
		}
		HorizontalDivider(modifier = Modifier.padding(20.dp))
		Text("Manual entry:", style = MaterialTheme.typography.titleMedium)
		EPCSearchBox(navigateEquipmentDetail, "EPC or REF")
	}
}

@Composable
private fun PreviewCurrent(){
	ScreenFindEquipmentContent({})
}
