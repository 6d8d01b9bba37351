/*
 * Holds the Android app's terms of use and privacy policy as fixed bilingual text, plus a version
 * label, an effective-date string and an approval flag. Each document is a list of (heading, body)
 * pairs built with the infix `to`, in reading order. The Chinese and English lists for each
 * document match entry for entry: seven privacy entries and four terms entries, covering the same
 * topics in the same order. The object holds no mutable state. As a Kotlin object, it is created
 * once, on first access, and its lists are read-only.
 */
package cc.rentanex.chaiphoto

/**
 * Android 版使用條款與隱私權政策內容。
 */
object PolicyText {
    /**
     * Compile-time Boolean that is always true here. Because it is a const val, other modules that
     * read it have the value inlined when they are compiled. Changing it therefore only takes
     * effect in those callers once they are recompiled.
     */
    const val APPROVED = true

    /**
     * Label for this policy text. The same label is also typed out inside the body of the first
     * entry of both privacy lists. Editing this constant does not update that prose, so change
     * both places together.
     */
    const val VERSION = "Android-policy-1.1"
    /**
     * Effective date as a year-month-day string. Like VERSION, it is repeated as plain text in the
     * first privacy entry in both languages, and the two copies must be kept in step by hand.
     */
    const val EFFECTIVE_DATE = "2026-10-09"

    // ── 隱私權政策（中文）。條目 = (標題, 內文)。 ─────────────────────────
    val PRIVACY_ZH: List<Pair<String, String>> = listOf(
        "適用範圍與維護者" to "本政策適用於 Android 版 ChaiPhoto。專案維護帳號：sample-maintainer。政策版本：Android-policy-1.1；生效日期：2026-10-09。",
        "媒體存取" to "經你授權後，App 透過 Android MediaStore 讀取可存取的照片與影片，用於瀏覽、縮圖與播放、依拍攝日期篩選、標記保留或待刪、複查、媒體資訊顯示及系統垃圾桶要求。Android 14 以上可只授權所選媒體，也可隨時重新選取或在系統設定撤銷。App 要求 READ_MEDIA_IMAGES、READ_MEDIA_VIDEO、READ_MEDIA_VISUAL_USER_SELECTED；不要求相機、麥克風、聯絡人、定位（含相片位置 ACCESS_MEDIA_LOCATION）、硬體序號或全檔案存取權限。",
        "本機儲存" to "App 私有 SQLite 資料庫保存：整理決定、待刪與待重新核對狀態、整理操作紀錄（時間、保留／待刪、範圍）、經 App 核實已移入系統垃圾桶的批次紀錄，以及每個日期範圍的整理位置。為避免作用於錯誤媒體，也保存媒體類型、MediaStore URI／ID／volume、大小、拍攝與修改時間、MediaStore generation／version。資料庫不保存檔名；紀錄頁顯示的檔名是開啟時向系統即時查詢。App 私有設定另保存外觀、文字大小、滑動方向、觸覺回饋、播放、容量估算、日期篩選與教學已讀狀態。以上資料只在本機；App 不另存原始照片、影片或縮圖的持久副本。Manifest 關閉 App 備份（allowBackup=false）；解除安裝通常會移除這些資料，系統或廠商備份以裝置設定為準。",
        "待刪與系統垃圾桶" to "滑動或按「待刪」只記本機標記。複查頁預設不選取任何項目；「全選本頁」也只是選取，仍須你勾選確認並按下按鈕。App 送出前會重新核對媒體身分、權限及待刪快照，才請 Android 顯示系統垃圾桶確認視窗。取消、失敗或結果不明時，不會宣稱已處理；結果不明會保留待重新核對。App 沒有永久刪除功能，也不會在背景自動刪除。移入系統垃圾桶的項目在系統清空前仍佔用空間，其保留期限與復原方式由 Android 或相簿服務決定。",
        "分享與媒體資訊" to "只有在你按下「分享」時，App 才把該照片或影片的系統 URI 交給 Android 分享選單，並只授予你所選 App 暫時讀取權；App 不複製、不上傳、不修改原檔。之後的處理依你選擇的 App 政策。「資訊」只讀取檔名、格式、解析度、大小、時間、資料夾、相機型號或影格率等資料並顯示在本機，不讀取位置。",
        "網路與回報" to "整理核心功能可離線使用；沒有帳號、廣告、追蹤 SDK、第三方分析、照片或影片上傳、自動診斷上報或自動更新檢查。你主動點選回報問題、已知問題、支援網站或分享 ChaiPhoto 網站時，App 交由外部瀏覽器或系統分享選單開啟 https://app.example 的回報、支援頁面或官網首頁；該網站可能依其政策處理 IP、瀏覽器資訊及你自行提交的內容。「複製系統資訊」須你確認後才複製到剪貼簿，只含 App 與 Android 版本、機型、權限狀態及設定值，不含任何媒體識別資訊、檔名或路徑，也不會自動送出。",
        "你的選擇與聯絡" to "你可在 Android 系統設定縮減或撤銷媒體權限，或解除安裝 App。權限減少後，App 只能處理仍可存取的項目，並在任何系統垃圾桶要求前重新核對。隱私問題可透過 ChaiPhoto Android 回報頁（https://app.example/android/report）提出。若實際資料行為改變，會更新政策版本與日期，並在需要時重新取得同意。",
    )

    /**
     * English counterpart of PRIVACY_ZH, with the same seven topics in the same order, so the
     * entry at a given index covers the same subject in both languages. Adding, removing or
     * reordering an entry in only one list breaks that index correspondence. The bodies describe
     * app behaviour as plain text, including the media permissions requested, allowBackup=false,
     * the absence of network upload and the report page address. Nothing in this object checks
     * those statements against the manifest or the code. Any change to the app's data handling
     * must be reflected here, and in the Chinese list, by hand.
     */
    val PRIVACY_EN: List<Pair<String, String>> = listOf(
        "Scope and maintainer" to "This policy applies to ChaiPhoto for Android, maintained under the project account sample-maintainer. Version: Android-policy-1.1. Effective date: 2026-10-09.",
        "Media access" to "With your permission, the app uses Android MediaStore to read accessible photos and videos for browsing, thumbnails and playback, capture-date filtering, keep or pending decisions, review, media information and requests to Android's system trash. On Android 14 and later you may grant access to selected media only, reselect at any time, or revoke access in system settings. The app requests READ_MEDIA_IMAGES, READ_MEDIA_VIDEO and READ_MEDIA_VISUAL_USER_SELECTED. It does not request camera, microphone, contacts, location (including ACCESS_MEDIA_LOCATION), hardware identifiers or all-files access.",
        "On-device storage" to "An app-private SQLite database stores sorting decisions, pending and recheck states, the sorting history (time, keep or pending, scope), batches the app verified as moved to system trash, and the sorting position of each date scope. To avoid acting on the wrong media it also stores media type, MediaStore URI/ID/volume, size, capture and modification times and MediaStore generation/version. File names are not stored; the history screens look them up from the system when opened. App-private settings store appearance, text size, swipe direction, haptics, playback, size-estimate, date-filter and tutorial-seen choices. All of this stays on the device; the app keeps no separate copies of original photos, videos or thumbnails. App backup is disabled (allowBackup=false); uninstalling normally removes this data, subject to device or vendor backup settings.",
        "Pending items and system trash" to "A swipe or Pending button only creates a local mark. Review items are unselected by default; \"Select page\" only selects, and you must still tick the confirmation and press the button. Before asking Android to show its system-trash dialog, the app rechecks media identity, access and the pending snapshot. Canceled, failed or uncertain results are never reported as done; uncertain items require recheck. The app has no permanent-delete function and never deletes in the background. Items in system trash keep using storage until the system empties them; retention and recovery are controlled by Android or your gallery service.",
        "Sharing and media information" to "Only when you press Share does the app hand that item's system URI to the Android share sheet, granting temporary read access to the app you pick; it does not copy, upload or modify the original. What happens next follows the chosen app's policy. Info only reads the name, format, resolution, size, times, folder, camera model or frame rate and shows them on the device; location is not read.",
        "Network and reports" to "Core sorting works offline. There is no account, advertising, tracking SDK, third-party analytics, photo or video upload, automatic diagnostics or automatic update check. When you choose Report, Known issues, Support or Share the ChaiPhoto website, the app opens the report or support pages or the home page at https://app.example in an external browser or the system share sheet; that website may process IP/browser information and anything you submit under its own policy. Copy system info copies to the clipboard only after you confirm, and contains only app and Android versions, device model, permission state and settings - never media identifiers, file names or paths - and is never sent automatically.",
        "Your choices and contact" to "You can narrow or revoke media access in Android settings or uninstall the app. With reduced access the app works only on accessible items and rechecks before any system-trash request. For privacy questions, use the ChaiPhoto Android report page (https://app.example/android/report). If actual data behavior changes, the policy version and date will be updated and consent requested where needed.",
    )

    // ── 使用條款（中文） ────────────────────────────────────────────────
    val TERMS_ZH: List<Pair<String, String>> = listOf(
        "用途" to "ChaiPhoto Android 提供個人照片與影片瀏覽、拍攝日期篩選、整理標記、待刪複查與整理紀錄。請只處理你有權存取的媒體並尊重他人隱私。本版本免費，沒有訂閱、App 內購買或自動收費。",
        "整理與復原" to "標記待刪不是系統移除。複查頁預設不選取；只有你主動選取、確認並接受 Android 系統視窗後，指定項目才可能移入系統垃圾桶，且系統處理仍可能失敗或結果不明。App 內的「復原」、「回到滑卡」、「改為保留」與操作紀錄的撤回只改本機標記，不會還原已移入系統垃圾桶的媒體；後者須依 Android 或相簿服務的方式處理。App 不使用永久刪除捷徑。",
        "權限、備份與風險" to "權限變動、媒體被其他 App 修改、裝置或相簿服務差異，都可能使預覽、播放或系統垃圾桶要求無法完成。遇到不確定狀態，App 會拒絕要求或標記待核對。容量估算只依系統記錄的檔案大小，實際釋放空間可能不同。請自行備份重要原件；本政策不排除適用法律不能排除的權利或責任。",
        "更新與支援" to "版本與使用政策可能更新，請查看正式版本與日期。可透過 ChaiPhoto Android 回報頁（https://app.example/android/report）提供不含敏感媒體的重現步驟。開啟回報網站會離開 App。",
    )

    /**
     * English counterpart of TERMS_ZH, with four entries that mirror it by index: purpose, sorting
     * and recovery, permissions and risk, and updates and support. Its "Sorting and recovery" and
     * "Permissions" bodies repeat rules also stated in the privacy lists. These include unselected
     * review items by default, a recheck before any system-trash request, no permanent delete, and
     * local-only undo. If that behaviour changes, the wording in all four lists must change to
     * match.
     */
    val TERMS_EN: List<Pair<String, String>> = listOf(
        "Purpose" to "ChaiPhoto for Android provides personal photo and video browsing, capture-date filtering, sorting decisions, pending review and sorting history. Use it only for media you may access and respect others' privacy. This build is free, with no subscription, in-app purchase or automatic charge.",
        "Sorting and recovery" to "A pending mark is not a system removal. Review items are unselected by default. Only after you select and confirm items and accept the Android system dialog may they be moved to system trash, and the system may still fail or return an uncertain result. In-app Restore, Return to sorting, Mark as kept and history Undo change local marks only; they never restore media already in system trash - use Android or your gallery service for that. The app has no permanent-delete shortcut.",
        "Permissions, backups and risk" to "Permission changes, edits by other apps and device or gallery differences may prevent preview, playback or a trash request. If state is uncertain, the app refuses the request or marks the item for recheck. Size estimates use the sizes recorded by the system; actual space recovered may differ. Keep backups of important originals. Nothing here excludes rights or liability that applicable law does not allow to be excluded.",
        "Updates and support" to "Versions and terms may change; consult the approved version and date. You can send non-sensitive reproduction steps through the ChaiPhoto Android report page (https://app.example/android/report). Opening the report website leaves the app.",
    )
}
