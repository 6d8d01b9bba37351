package cc.rentanex.chaiphoto

import androidx.activity.result.ActivityResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Resolves the trash request off the main thread, then returns to the review or sort page.
internal suspend fun MainActivity.trashPromptUpdate(result: ActivityResult) {
    val outcome = withContext(Dispatchers.IO) { TrashPromptOutcomeTask(this@trashPromptUpdate, result).run() }
    // Cleared only after the outcome is known, so the busy state covers the whole IO call.
    busy = false
    message(outcome.message)
    if (screen === AppPage.REVIEW) showReview() else navigate(lastSortPage())
}
