/*
 * Shows one media item full screen. A photo is decoded off the main thread and drawn with zoom
 * gestures; a video plays through a MediaPlayer onto a TextureView, with a seek slider. The button
 * row opens an info dialog that loads metadata on the IO dispatcher, sends the item to the share
 * sheet, and flips mute through the caller, who owns the muted flag. Video state is remembered per
 * item key and changed through the play, pause and seek helpers, so another item starts with fresh
 * state.
 */
package cc.rentanex.chaiphoto

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.view.TextureView
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/** The full item: a zoomable image or the inline video, with info, share, mute and close. */
@Composable
fun MediaPreviewDialog(
    item: MediaIdentity,
    autoplay: Boolean,
    muted: Boolean,
    onMutedChange: (Boolean) -> Unit,
    secondaryAction: Pair<String, () -> Unit>?,
    onDismiss: () -> Unit,
) {
    val context = LocalContext.current
    // Whether the info dialog is open; it is drawn inside this dialog so it stacks above the
    // preview.
    var info by remember { mutableStateOf(false) }
    // Turning off the platform default width lets the black preview fill the whole screen.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Column(Modifier.fillMaxSize().background(Color.Black)) {
            Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                if (item.kind == MediaKind.PHOTO) ZoomableImage(item)
                else InlineVideo(item, autoplay, muted, Modifier.fillMaxSize())
            }
            Row(Modifier.fillMaxWidth().padding(8.dp), horizontalArrangement = Arrangement.SpaceEvenly) {
                TextButton(onClick = { info = true }, content = ViewerLabels.info)
                TextButton(onClick = { shareMedia(context, item) }, content = ViewerLabels.share)
                // The label names the action a tap takes: when muted it offers sound, otherwise
                // mute, and the flipped value goes back through onMutedChange.
                if (item.kind == MediaKind.VIDEO) TextButton(onClick = { onMutedChange(!muted) }) {
                    Text(if (muted) "開啟聲音" else "靜音", color = ViewerAccent)
                }
                secondaryAction?.let { (label, action) ->
                    TextButton(onClick = action) { Text(label, color = ViewerAccent) }
                }
                TextButton(onClick = onDismiss, content = ViewerLabels.close)
            }
        }
        if (info) MediaInfoDialog(item) { info = false }
    }
}

@Composable
private fun ZoomableImage(item: MediaIdentity) {
    val context = LocalContext.current
    // Decoding runs on the IO dispatcher with 2_048 passed to decodeFullBitmap; until it finishes
    // bitmap is null and the progress indicator shows.
    val bitmap by produceState<Bitmap?>(null, item.key) {
        value = withContext(Dispatchers.IO) { decodeFullBitmap(context, item, 2_048) }
    }
    // Zoom and pan are remembered per item key, so moving to another item resets them to scale 1
    // and no offset.
    val scale = remember(item.key) { mutableFloatStateOf(1f) }
    val offsetX = remember(item.key) { mutableFloatStateOf(0f) }
    val offsetY = remember(item.key) { mutableFloatStateOf(0f) }
    BoxWithConstraints(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        val width = constraints.maxWidth.toFloat()
        val height = constraints.maxHeight.toFloat()
        bitmap?.let {
            // Both gesture handlers are keyed on the box size, so they restart with new bounds
            // when the layout size changes. They share the three states that graphicsLayer reads
            // at draw time.
            Image(
                it.asImageBitmap(), contentDescription = "預覽圖片", contentScale = ContentScale.Fit,
                modifier = Modifier.fillMaxSize()
                    .pointerInput(width, height, ZoomTransformHandler(width, height, scale, offsetX, offsetY))
                    .pointerInput(width, height, ZoomTapHandler(width, height, scale, offsetX, offsetY))
                    .graphicsLayer {
                        // Applying the transform in graphicsLayer zooms without relayout; the same
                        // scale goes on both axes.
                        scaleX = scale.floatValue; scaleY = scale.floatValue
                        translationX = offsetX.floatValue; translationY = offsetY.floatValue
                    },
            )
        } ?: CircularProgressIndicator()
    }
}

/** Plays a video in place: a tap plays or pauses, a double tap at a side seeks, the slider moves. */
@Composable
internal fun InlineVideo(item: MediaIdentity, autoplay: Boolean, muted: Boolean, modifier: Modifier) {
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // The player and every state below are remembered per item key, so a different item gets a new
    // MediaPlayer, unprepared at position 0.
    val player = remember(item.key) { MediaPlayer() }
    val prepared = remember(item.key) { mutableStateOf(false) }
    val playing = remember(item.key) { mutableStateOf(false) }
    // wantPlay starts from autoplay, so an autoplaying video starts as soon as preparation ends.
    val wantPlay = remember(item.key) { mutableStateOf(autoplay) }
    val position = remember(item.key) { mutableIntStateOf(0) }
    val duration = remember(item.key) { mutableIntStateOf(0) }
    // savedPosition holds a seek made before preparation; the prepared listener replays it.
    val savedPosition = remember(item.key) { mutableIntStateOf(0) }
    DisposableEffect(item.key) {
        // On ON_PAUSE the pause helper also clears wantPlay, so the video does not resume by
        // itself.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_PAUSE) pauseInlineVideo(prepared, player, playing, wantPlay)
        }
        lifecycle.addObserver(observer)
        // Setup failures are swallowed; prepared then stays false, the poster stays visible and
        // the slider stays disabled.
        runCatching {
            player.setDataSource(context, item.contentUri())
            player.setOnPreparedListener {
                prepared.value = true
                duration.intValue = it.duration
                // A position stored by an earlier seek is applied first, so playback starts there
                // rather than at 0.
                if (savedPosition.intValue > 0) it.seekTo(savedPosition.intValue)
                // Calling the helper now that prepared is true carries out a play request made
                // while the video was loading.
                if (wantPlay.value) playInlineVideo(prepared, player, playing, wantPlay)
            }
            player.setOnCompletionListener { playing.value = false }
            // Preparation is asynchronous; the helpers, the volume effect and the slider wait for
            // prepared.
            player.prepareAsync()
        }
        // As the effect's last expression, this call supplies the DisposableEffectResult that runs
        // when the key changes or the composable leaves.
        InlineVideoDisposable(lifecycle, observer, this, player, prepared, savedPosition)
    }
    // The effect is also keyed on prepared, so a mute chosen before preparation is applied once
    // the player is ready; volume 0 on both channels mutes and 1 restores.
    LaunchedEffect(item.key, muted, prepared.value) {
        if (prepared.value) runCatching { player.setVolume(if (muted) 0f else 1f, if (muted) 0f else 1f) }
    }
    LaunchedEffect(item.key, playing.value) {
        // While the video plays, the position is polled every 250 ms. The loop ends when playing
        // is cleared by pause or by the completion listener. A failed read shows 0.
        while (playing.value) { position.intValue = runCatching { player.currentPosition }.getOrDefault(0); delay(250) }
    }
    val poster by produceState<Bitmap?>(null, item.key) {
        // The poster comes from BitmapCache at 1_080 on the IO dispatcher.
        value = withContext(Dispatchers.IO) { BitmapCache.load(context, item, 1_080) }
    }
    Box(
        modifier.background(Color.Black)
            .pointerInput(item.key, InlineVideoTapHandler(position, duration, prepared, player, savedPosition, playing, wantPlay)),
        contentAlignment = Alignment.Center,
    ) {
        AndroidView(
            factory = { TextureView(it).apply { surfaceTextureListener = InlineVideoSurfaceListener(player) } },
            modifier = Modifier.fillMaxSize(),
        )
        // Until the player is ready, the video's thumbnail stands in its place.
        if (!prepared.value) poster?.let {
            Image(it.asImageBitmap(), contentDescription = "影片縮圖", contentScale = ContentScale.Fit, modifier = Modifier.fillMaxSize())
        }
        Row(
            Modifier.align(Alignment.BottomCenter).fillMaxWidth().background(Color.Black.copy(alpha = 0.55f))
                .padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                "${MediaViewerLogic.clock(position.intValue)} / ${MediaViewerLogic.clock(duration.intValue)}",
                color = ViewerText, fontSize = 12.sp,
            )
            Slider(
                value = position.intValue.toFloat(),
                onValueChange = { seekInlineVideo(prepared, player, position, savedPosition, it.toInt()) },
                valueRange = 0f..duration.intValue.coerceAtLeast(1).toFloat(),
                enabled = prepared.value,
                modifier = Modifier.weight(1f).padding(start = 8.dp),
            )
        }
    }
}

@Composable
internal fun MediaInfoDialog(item: MediaIdentity, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val loaded by produceState<Result<MediaInfo?>?>(null, item.key) {
        // loaded stays null while loading, which shows the spinner; a null MediaInfo from the
        // loader shows the failure text.
        value = Result.success(withContext(Dispatchers.IO) { loadMediaInfoOrNull(context, item) })
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss, content = ViewerLabels.closeInfo) },
        title = { Text("資訊") },
        text = {
            val info = loaded?.getOrNull()
            when {
                loaded == null -> CircularProgressIndicator()
                info == null -> Text("無法讀取媒體資訊。")
                else -> Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // listOfNotNull drops rows with no value: no name, mime, folder, camera or
                    // frame rate, or a capture time or duration of 0 or less. DATE_MODIFIED is in
                    // seconds, so it is scaled to milliseconds for formatTime. The frame rate
                    // prints with no decimals, so 29.97 shows as 30 fps.
                    listOfNotNull(
                        info.name?.let { "名稱" to it },
                        info.mime?.let { "類型" to it },
                        "尺寸" to "${info.width} × ${info.height}",
                        "大小" to ReviewLogic.formatBytes(info.size),
                        info.takenMillis.takeIf { it > 0 }?.let { "拍攝時間" to formatTime(it) },
                        "修改時間" to formatTime(info.modifiedSeconds * 1_000),
                        info.durationMs.takeIf { it > 0 }?.let { "長度" to MediaViewerLogic.clock(it.toInt()) },
                        info.folder?.let { "資料夾" to it },
                        info.camera?.let { "相機" to it },
                        info.frameRate?.let { "影格率" to String.format(Locale.US, "%.0f fps", it) },
                    ).forEach { (label, value) -> Text("$label：$value") }
                }
            }
        },
    )
}

/** Hands the item to the system share sheet with read access to its URI. */
internal fun shareMedia(context: Context, item: MediaIdentity) {
    val send = Intent(Intent.ACTION_SEND)
        .setType(if (item.kind == MediaKind.PHOTO) "image/*" else "video/*")
        .putExtra(Intent.EXTRA_STREAM, item.contentUri())
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    // The URI is also put into ClipData, because the read grant flag covers URIs in the intent's
    // data and ClipData.
    send.clipData = ClipData.newRawUri(null, item.contentUri())
    // The chooser carries the grant flag too; a failure to start it is ignored.
    runCatching { context.startActivity(Intent.createChooser(send, "分享").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)) }
}

/**
 * Formats epoch milliseconds in the device's default zone, with month and day unpadded and a
 * 24-hour clock.
 */
internal fun formatTime(millis: Long): String =
    DateTimeFormatter.ofPattern("yyyy/M/d HH:mm").format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()))
