package app.dialog

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Runtime permission checks, requests and the rationale dialog.
 */
object PermissionHelper {
    private var rationale: AlertDialog? = null

    fun hasPermissions(context: Context, permissions: Array<String>) =
        permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    fun requestPermissions(activity: Activity, permissions: Array<String>, requestCode: Int) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode)
    }

    fun shouldShowRationale(activity: Activity, permissions: Array<String>) =
        permissions.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }

    fun showRationaleDialog(
        activity: Activity, title: String, message: String, onPositive: () -> Unit, onNegative: () -> Unit
    ) {
        rationale = AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ -> onPositive() }
            .setNegativeButton(android.R.string.cancel) { _, _ -> onNegative() }
            .show()
    }

    fun dismissRationale() {
        rationale?.dismiss()
        rationale = null
    }
}
