/*
 * Drives a Zebra RFID reader over the serial transport as an EpcReader. initialize takes the first
 * reader the SDK lists, then connects and configures it on the IO dispatcher, and sets initialized
 * only after both succeed. Read events are pulled as tag lists, turned into lowercase EpcTag
 * values and emitted on a shared flow. The private _reader field is the shared state: the scan
 * methods need it set, and destroyEpcReader detaches the listener and clears it, so callers
 * initialize before scanning and destroy when done.
 */
package cz.taldafen.glapp.epcdrivers

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.zebra.rfid.api3.ENUM_TRANSPORT
import com.zebra.rfid.api3.Events
import com.zebra.rfid.api3.INVENTORY_STATE
import com.zebra.rfid.api3.OperationFailureException
import com.zebra.rfid.api3.RFIDReader
import com.zebra.rfid.api3.Readers
import com.zebra.rfid.api3.RfidEventsListener
import com.zebra.rfid.api3.RfidReadEvents
import com.zebra.rfid.api3.RfidStatusEvents
import com.zebra.rfid.api3.SESSION
import com.zebra.rfid.api3.SL_FLAG

import cz.taldafen.glapp.EpcReader
import cz.taldafen.glapp.EpcTag
import cz.taldafen.glapp.PlatformContext

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object ZebraEpc : EpcReader {
	private var _reader: RFIDReader? = null

	override var message: MutableState<String> = mutableStateOf("")

	/**
	 * With no replay, tags read while nothing collects are lost; once 64 tags are buffered, emit
	 * suspends the launching coroutine instead of dropping tags.
	 */
	private val _epcFlow = MutableSharedFlow<EpcTag>(replay = 0, extraBufferCapacity = 64, BufferOverflow.SUSPEND)
	override val sharedFlow: SharedFlow<EpcTag> = _epcFlow.asSharedFlow()
	/**
	 * Compose state, so UI that reads it updates when the background connect finishes or the
	 * reader is destroyed.
	 */
	override var initialized by mutableStateOf(false)

	/**
	 * Has its own Job and is not tied to any lifecycle; coroutines started here run on Main unless
	 * they switch.
	 */
	private val scope = CoroutineScope(Job() + Dispatchers.Main + CoroutineName("Zebra EPC"))

	private val _eventHandler = object : RfidEventsListener {
		override fun eventReadNotify(newTagEvent: RfidReadEvents?) {
			// Read events that arrive after destroyEpcReader cleared _reader are ignored.
			val reader = _reader ?: return

			scope.launch {
				// configure turns off attaching tag data to read events, so the tags are pulled
				// here, at most 100 per call; a null list emits nothing.
				val tagList = reader.Actions.getReadTags(100) ?: return@launch

				// Emit each tag ID only once per batch
				tagList.asSequence()
					.distinctBy { it.tagID.lowercase() }
					.forEach { tagData ->
						val newTag = EpcTag(tagData.tagID.lowercase(), tagData.peakRSSI.toString())
						// For a batch holding "ABC1" and "abc1", only "abc1" is emitted, with the
						// RSSI of the first entry; the same tag in a later batch is emitted again.
						_epcFlow.emit(newTag)
					}
			}

		}

		override fun eventStatusNotify(rfidStatusEvents: RfidStatusEvents?) {
			Log.d("Status Notification: ${rfidStatusEvents?.StatusEventData?.statusEventType}")
		}
	}


	/**
	 * The Zebra driver does not narrow the inventory to one tag: it keeps reading every tag.
	 */
	override fun initializeSingleScanTag(context: PlatformContext, power: Int, tag: String) {
		initialize(context, power)
	}

	override fun hasEpcCapability(context: PlatformContext): Boolean {
		// Once connected, the reader list is not queried again.
		if (initialized) return true

		val readers = Readers(context.context, ENUM_TRANSPORT.RE_SERIAL)
		val availableReaders = readers.GetAvailableRFIDReaderList()

		return availableReaders.isNotEmpty()
	}



	override fun initialize(context: PlatformContext, power: Int) {
		// Locks on the object, as destroyEpcReader does. The connect runs in a launched coroutine
		// after the lock is released, so this returns before the reader is usable.
		synchronized(this) {
			// Clears any earlier error shown to the user.
			message.value = ""

			Log.d("Starting init")
			if (initialized) {
				Log.d("Already initialized, aborting")
				return
			}
			val readers = Readers(context.context, ENUM_TRANSPORT.RE_SERIAL)
			val availableReaders = readers.GetAvailableRFIDReaderList()
			Log.d("Found ${availableReaders.size} readers")

			val device = availableReaders.firstOrNull()
			if (device != null) {
				val rfidReader = device.rfidReader
				if (rfidReader != null) {
					_reader = rfidReader
					// Connection failures do not reach the caller; they only set message and clear
					// _reader.
					scope.launch {
						withContext(Dispatchers.IO) {
							try {
								rfidReader.connect()
								rfidReader.configure()
								rfidReader.printDebugInfo()

								initialized = true
							} catch (e: OperationFailureException) {
								// Only this exact vendor text gets the charger hint; other
								// failures show the vendor message, then the exception message,
								// then a fixed text.
								if (e.vendorMessage == "Charging source connected") {
									message.value = "EPC reader does not work with charger connected. Please disconnect it."
								} else {
									message.value = e.vendorMessage ?: e.message ?: "Unknown error occurred"
								}
								Log.e("Error with connection", e)
								// A reader that connected but failed to configure is disconnected
								// first, as destroyEpcReader can no longer reach it.
								if (rfidReader.isConnected) {
									rfidReader.Events.removeEventsListener(_eventHandler)
									rfidReader.disconnect()
								}
								_reader = null
							}
						}
					}
				} else {
					throw Exception("No reader found")
				}
			} else {
				// Unlike connection failures, having no reader throws straight to the caller.
				throw Exception("No reader found")
			}
		}
	}

	/**
	 * The listener is added first, so the catch in initialize must remove it if a later step
	 * throws.
	 */
	private fun RFIDReader.configure() {
		val events: Events = Events
		// Adds EPC RFID events listener to events.
		events.addEventsListener(_eventHandler)
		// Reports handheld events, e.g. trigger presses
		events.setHandheldEvent(true)
		// Enables tag read events
		events.setTagReadEvent(true)
		// Tag data is not attached to read events
		events.setAttachTagDataWithReadEvent(false);

		// Singulation control for antenna 1
		val singulationControl = Config.Antennas.getSingulationControl(1)
		// Gen2 session S0, target inventory state A and SL_ALL select all tags; this applies to
		// antenna 1 only.
		singulationControl.setSession(SESSION.SESSION_S0)
		singulationControl.Action.setInventoryState(INVENTORY_STATE.INVENTORY_STATE_A)
		singulationControl.Action.setSLFlag(SL_FLAG.SL_ALL)
		Config.Antennas.setSingulationControl(1, singulationControl)
		val antennaRfConfig = Config.Antennas.getAntennaRfConfig(1)
		// Highest available transmit power index
		val maximumAntennaPower = ReaderCapabilities.transmitPowerLevelValues.size - 1
		// For example, with 30 listed power levels, index 29 is chosen.
		antennaRfConfig.transmitPowerIndex = maximumAntennaPower
		Config.Antennas.setAntennaRfConfig(1, antennaRfConfig)

		// Removes pre-filters already on the reader so the inventory is not narrowed to particular
		// tags.
		Actions.PreFilters.deleteAll()

		Log.d("Finished Config with TX power ${ReaderCapabilities.transmitPowerLevelValues[maximumAntennaPower]} dBm")
	}

	override fun destroyEpcReader() {
		synchronized(this) {
			Log.d("Destroying epc reader")
			_reader?.let {
				it.Events.removeEventsListener(_eventHandler)
				it.disconnect()
				// Both branches reset initialized, so the next hasEpcCapability or initialize call
				// probes the hardware again.
				initialized = false
				_reader = null
			} ?: run {
				Log.e("Attempted to destroy EpcReader with _reader set to null")
				initialized = false
			}
		}
	}

	/**
	 * Tags started by this inventory arrive through eventReadNotify. On failure it stops and
	 * retries once, and a second failure propagates.
	 */
	override fun startEpcScan() {
		val reader = _reader
		if (reader == null) {
			Log.e("Attempted to start scan with _reader set to null")
			// A missing reader marks the driver uninitialized instead of throwing.
			initialized = false
			return
		}

		try {
			reader.Actions.Inventory.perform()
		} catch (e: OperationFailureException) {
			Log.e("Failed to start epc scan. Attempting to restart the scan.", e)
			stopEpcScan()
			_reader!!.Actions.Inventory.perform()
		}
	}

	override fun stopEpcScan() {
		val reader = _reader
		if (reader == null) {
			Log.e("Attempted to stop scan with _reader setq to null")
			initialized = false
			return
		}
		// A reader that is still held but no longer connected makes this throw to the caller.
		if (!reader.isConnected) throw Exception("Device disconnected add handling")

		_reader!!.Actions.Inventory.stop()

		Log.e(_reader!!.Actions.Inventory.toString())
	}

	/**
	 * Runs on the IO dispatcher right after configure and only writes capability and regulatory
	 * values to the log.
	 */
	private fun RFIDReader.printDebugInfo() {
		val rc = ReaderCapabilities

		Log.d("Reader ID: ${rc.ReaderID.getID()}")
		Log.d("ModelName: ${rc.getModelName()}")
		Log.d("Communication Standard: ${rc.communicationStandard}")
		Log.d("Country Code: ${rc.countryCode}")
		Log.d("RSSI Filter: ${rc.isRSSIFilterSupported()}")
		Log.d("Tag Event Reporting: ${rc.isTagEventReportingSupported()}")
		Log.d("Tag Locating Reporting: ${rc.isTagLocationingSupported()}")
		Log.d("NXP Command Support: ${rc.isNXPCommandSupported()}")
		Log.d("BlockEraseSupport: ${rc.isBlockEraseSupported()}")
		Log.d("BlockWriteSupport: ${rc.isBlockWriteSupported()}")
		Log.d("BlockPermalockSupport:" + rc.isBlockPermalockSupported())
		Log.d("RecommisionSupport: " + rc.isRecommisionSupported())
		Log.d("WriteWMISupport: " + rc.isWriteUMISupported())
		Log.d("RadioPowerControlSupport: " + rc.isRadioPowerControlSupported())
		Log.d("HoppingEnabled: " + rc.isHoppingEnabled())
		Log.d("StateAwareSingulationCapable: " + rc.isTagInventoryStateAwareSingulationSupported())
		Log.d("UTCClockCapable: " + rc.isUTCClockSupported())
		Log.d("NumOperationsInAccessSequence: " + rc.maxNumOperationsInAccessSequence)
		Log.d("NumPreFilters: " + rc.maxNumPreFilters)
		Log.d("NumAntennaSupported: " + rc.numAntennaSupported)
		Log.d("Standard: ${Config.getRegulatoryConfig().getStandardName()}")
		Log.d("Region: ${Config.getRegulatoryConfig().getRegion()}")
	}
}
