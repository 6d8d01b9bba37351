/*
 * Wraps the media store's trash request, so callers get an IntentSender that asks the user to
 * confirm moving the given items to the trash.
 */
package cc.rentanex.chaiphoto

import android.content.ContentResolver
import android.content.IntentSender
import android.net.Uri
import android.provider.MediaStore

class AndroidTrashGateway(private val resolver: ContentResolver) {
    fun createSystemRequest(uris: List<Uri>): IntentSender =
        MediaStore.createTrashRequest(resolver, uris, true).intentSender
}
