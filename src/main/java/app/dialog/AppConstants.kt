/*
 * Holds app-wide keys, request codes, flags and storage paths; each folder path is built by
 * joining names onto the external storage root with the platform separator.
 */
package app.dialog

import android.os.Environment
import java.io.File

object AppConstants {
var isComingFromInfoScreenKey = "IS_COMING_FROM_INFO_SCREEN"
val requestCode = 132
var googleAppSettingsRequestCode = 223
var launchedFromNotifKey = "launchedFromNotif"
var adDataFileKey = "adDataFile"
var positionKey = "POSITION"
var introKey = "INTRO"
var maxRetries = 234
var photoBlenderDir =
    Environment.getExternalStorageDirectory().toString() + File.separator + "Photo Blender"
var photoBlenderImagesDir = photoBlenderDir + File.separator + "Photo Blender Images"
/**
 * The leading dot hides this folder from ordinary directory listings.
 */
var tempDir = photoBlenderDir + File.separator + ".temp"
val spinnerCount = 9
var launchedFlag = false
}
