/*
 * Stand-in for the parts of Android's system UI that answer the app: the media permission dialog
 * and the trash confirmation prompt. Built with the tests and the start only.
 */
package cc.rentanex.chaiphoto.stubs

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import org.robolectric.Shadows.shadowOf

object SystemPrompts {
    val MEDIA = arrayOf(
        Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
        Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED,
    )

    /**
     * Answers the last permission request: the listed permissions granted, the others refused. As the system does,
     * the answer goes through dispatchActivityResult, which also ends the activity's outstanding request.
     */
    fun answerPermissions(activity: Activity, vararg granted: String) {
        val request = shadowOf(activity).lastRequestedPermission ?: error("No permission request")
        shadowOf(activity.application).grantPermissions(*granted)
        val results = request.requestedPermissions.map {
            if (it in granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        }.toIntArray()
        val answer = Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results)
        shadowOf(activity).internalCallDispatchActivityResult(
            "@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer,
        )
    }

    /** Answers the trash prompt: on approval the requested media move to the trash and RESULT_OK goes back. */
    fun answerTrash(activity: ComponentActivity, provider: MediaProviderStandIn, approve: Boolean) {
        val request = shadowOf(activity).lastIntentSenderRequest ?: error("No trash prompt")
        if (approve) provider.approveRequestedTrash() else provider.forgetRequestedTrash()
        activity.activityResultRegistry.dispatchResult(
            request.requestCode, if (approve) Activity.RESULT_OK else Activity.RESULT_CANCELED, null,
        )
    }
}
