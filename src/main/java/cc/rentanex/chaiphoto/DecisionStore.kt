/*
 * Persists a KEEP or PENDING decision per media item in SQLite, together with a log of actions,
 * records of verified trash and a saved position per sorting scope. A single meta row holds a
 * generation counter that every successful change increments. pendingSnapshot captures that
 * counter, and markNeedsRecheck refuses to write if it has moved since. The flow runs like this:
 * mark writes a decision and logs a MARK, undo reverses the newest live MARK on an item,
 * markNeedsRecheck flags pending items, and recordVerifiedTrash moves flagged items into
 * verified_trash. Each query and write method locks this instance, and each multi-step write runs
 * in one transaction.
 */
package cc.rentanex.chaiphoto

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Schema version 2: onCreate builds the version 2 layout directly, while onUpgrade handles only
 * the step from 1 to 2.
 */
class DecisionStore(context: Context, name: String = "chaiphoto_a1.db") :
    SQLiteOpenHelper(context, name, null, 2) {

    override fun onCreate(db: SQLiteDatabase) {
        // CHECK(id=1) limits meta to one row, and the seed insert below gives it generation 0, so
        // generation() finds a row on a fresh database.
        db.execSQL("CREATE TABLE meta (id INTEGER PRIMARY KEY CHECK(id=1), generation INTEGER NOT NULL)")
        db.execSQL("INSERT INTO meta(id,generation) VALUES(1,0)")
        db.execSQL(
            """
            CREATE TABLE decisions (
                media_key TEXT PRIMARY KEY, kind TEXT NOT NULL, volume TEXT NOT NULL,
                media_id INTEGER NOT NULL, uri TEXT NOT NULL, size INTEGER NOT NULL,
                date_modified INTEGER NOT NULL, generation_modified INTEGER NOT NULL,
                date_taken INTEGER NOT NULL, store_version TEXT NOT NULL,
                decision TEXT NOT NULL CHECK(decision IN ('KEEP','PENDING')),
                needs_recheck INTEGER NOT NULL DEFAULT 0 CHECK(needs_recheck IN (0,1)),
                last_action_id INTEGER
            )
            """.trimIndent()
        )
        // Index on the outcome column, for filters such as decision='PENDING' in pendingSnapshot.
        db.execSQL("CREATE INDEX decisions_by_outcome ON decisions(decision)")
        createHistoryTables(db)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Any other version pair throws instead of dropping and rebuilding tables, so existing
        // decisions are never discarded silently.
        if (oldVersion != 1 || newVersion != 2) throw IllegalStateException("Unsupported non-destructive migration: $oldVersion to $newVersion")
        // Rows carried over from version 1 get NULL here, so lastActionId returns null for them
        // until they are marked again.
        db.execSQL("ALTER TABLE decisions ADD COLUMN last_action_id INTEGER")
        createHistoryTables(db)
    }

    private fun createHistoryTables(db: SQLiteDatabase) {
        db.execSQL(
            """
            CREATE TABLE decision_actions (
                action_id INTEGER PRIMARY KEY AUTOINCREMENT,
                media_key TEXT NOT NULL, kind TEXT NOT NULL, volume TEXT NOT NULL,
                media_id INTEGER NOT NULL, uri TEXT NOT NULL, size INTEGER NOT NULL,
                date_modified INTEGER NOT NULL, generation_modified INTEGER NOT NULL,
                date_taken INTEGER NOT NULL, store_version TEXT NOT NULL,
                scope_key TEXT NOT NULL, before_decision TEXT, after_decision TEXT,
                event_type TEXT NOT NULL CHECK(event_type IN ('MARK','UNDO','REVIEW_RESTORE')),
                reverses_action_id INTEGER, before_action_id INTEGER, occurred_at INTEGER NOT NULL,
                undone_at INTEGER, invalidated_at INTEGER,
                CHECK(before_decision IS NULL OR before_decision IN ('KEEP','PENDING')),
                CHECK(after_decision IS NULL OR after_decision IN ('KEEP','PENDING'))
            )
            """.trimIndent()
        )
        // Column order matches latestUndoCandidate's filter on scope, event and open state,
        // followed by its action_id ordering.
        db.execSQL("CREATE INDEX actions_undo ON decision_actions(scope_key,event_type,undone_at,invalidated_at,action_id)")
        // Supports the per-item lookups in invalidateEarlierMarks.
        db.execSQL("CREATE INDEX actions_media ON decision_actions(media_key,action_id)")
        db.execSQL(
            """
            CREATE TABLE verified_trash (
                record_id INTEGER PRIMARY KEY AUTOINCREMENT, batch_id TEXT NOT NULL,
                media_key TEXT NOT NULL, kind TEXT NOT NULL, volume TEXT NOT NULL,
                media_id INTEGER NOT NULL, uri TEXT NOT NULL, size INTEGER NOT NULL,
                date_modified INTEGER NOT NULL, generation_modified INTEGER NOT NULL,
                date_taken INTEGER NOT NULL, store_version TEXT NOT NULL,
                verified_at INTEGER NOT NULL
            )
            """.trimIndent()
        )
        db.execSQL("CREATE INDEX trash_by_batch ON verified_trash(batch_id,record_id)")
        // One row per scope key, overwritten by saveCursor and deleted by remove and undo.
        db.execSQL("CREATE TABLE scope_cursors (scope_key TEXT PRIMARY KEY, last_media_key TEXT NOT NULL, updated_at INTEGER NOT NULL)")
    }

    @Synchronized fun generation(): Long = readableDatabase.rawQuery("SELECT generation FROM meta WHERE id=1",null).use { if (it.moveToFirst()) it.getLong(0) else error("Missing generation") }
    @Synchronized fun count(): Int = readableDatabase.rawQuery("SELECT COUNT(*) FROM decisions",null).use { if (it.moveToFirst()) it.getInt(0) else error("Missing count") }
    @Synchronized fun decidedKeys(kind: MediaKind): Set<String> = readableDatabase.query("decisions", arrayOf("media_key"), "kind=?", arrayOf(kind.name), null, null, null).use { c -> buildSet { while (c.moveToNext()) add(c.getString(0)) } }
    @Synchronized fun decisionMap(kind: MediaKind): Map<String, Decision> = readableDatabase.query("decisions", arrayOf("media_key","decision"), "kind=?", arrayOf(kind.name), null, null, null).use { c -> buildMap { while (c.moveToNext()) put(c.getString(0), Decision.valueOf(c.getString(1))) } }

    /**
     * Counts distinct media keys, so an item recorded in several batches counts once; a null range
     * counts every date.
     */
    @Synchronized
    internal fun verifiedTrashCount(kind: MediaKind, range: CaptureDateRange?): Int {
        val selection = StringBuilder("kind=?")
        val args = mutableListOf<String>(kind.name)
        if (range != null) {
            // The range is half-open: start is inclusive and endMillisExclusive is excluded.
            selection.append(" AND date_taken>=? AND date_taken<?")
            args += range.startMillis.toString(); args += range.endMillisExclusive.toString()
        }
        return readableDatabase.rawQuery(
            "SELECT COUNT(DISTINCT media_key) FROM verified_trash WHERE $selection", args.toTypedArray()
        ).use { if (it.moveToFirst()) it.getInt(0) else 0 }
    }

    /**
     * Returns the last media key that mark saved for the scope, or null when no row exists, for
     * example after remove or undo deleted it.
     */
    @Synchronized fun cursor(scopeKey: String): String? = readableDatabase.query("scope_cursors", arrayOf("last_media_key"), "scope_key=?", arrayOf(scopeKey), null, null, null).use { if (it.moveToFirst()) it.getString(0) else null }

    /**
     * Returns false when the stored decision already equals the new one, with no log entry, no
     * cursor update and no generation change. A thrown error inside the transaction rolls back
     * every step.
     */
    @Synchronized
    fun mark(
        item: MediaIdentity,
        decision: Decision,
        scopeKey: String = SortingScope.key(item.kind, null),
    ): Boolean {
        // The scope key must carry the "v1:KIND:" prefix for this item's kind; remove relies on
        // the same prefix when it clears cursors with LIKE.
        require(scopeKey.startsWith("v1:${item.kind.name}:"))
        val db = writableDatabase
        db.beginTransaction()
        try {
            // Both reads happen before the replace below, because CONFLICT_REPLACE deletes the old
            // row and the new values omit last_action_id, which would leave the link NULL.
            val existing = db.decisionRow(item.key)
            val previousAction = db.lastActionId(item.key)
            if (existing != null && !existing.first.stableMetadataMatches(item)) error("Media identity changed")
            // A flagged item cannot be re-marked until clearNeedsRecheck resets it.
            if (existing?.third == true) error("Media requires explicit recheck")
            if (existing?.second == decision) { db.setTransactionSuccessful(); return false }
            val values = item.identityValues().apply {
                put("decision", decision.name); put("needs_recheck", 0)
            }
            if (db.insertWithOnConflict("decisions", null, values, SQLiteDatabase.CONFLICT_REPLACE) < 0) error("Cannot save decision")
            // Example: a first mark of KEEP logs before=null and before_action_id=null. A later
            // mark of PENDING logs before=KEEP with before_action_id set to the first action's id,
            // which undo later restores.
            val action = db.insertAction(item, scopeKey, existing?.second, decision, "MARK", null, previousAction)
            // Points the row at the MARK just logged; undo only accepts the action that this
            // column names.
            db.execSQL("UPDATE decisions SET last_action_id=? WHERE media_key=?", arrayOf<Any>(action, item.key))
            db.saveCursor(scopeKey, item.key)
            db.execSQL("UPDATE meta SET generation=generation+1 WHERE id=1")
            db.setTransactionSuccessful()
        } finally { db.endTransaction() }
        return true
    }

    /**
     * Drops the decision entirely and logs REVIEW_RESTORE under the literal scope "review" with no
     * after-decision; a missing or flagged row returns false untouched.
     */
    @Synchronized
    fun remove(key: String): Boolean {
        val db = writableDatabase; db.beginTransaction()
        try {
            val existing = db.decisionRow(key)
            if (existing == null || existing.third) { db.setTransactionSuccessful(); return false }
            val removed = db.delete("decisions", "media_key=?", arrayOf(key)) == 1
            if (removed) {
                // Stamps every still-open MARK of this item as invalidated, so neither
                // latestUndoCandidate nor undo can bring back the removed decision.
                db.invalidateEarlierMarks(key)
                db.insertAction(existing.first, "review", existing.second, null, "REVIEW_RESTORE", null, null)
                // Clears every cursor of the item's kind, whatever the scope, because the prefix
                // pattern matches all "v1:KIND:" keys.
                db.delete("scope_cursors", "scope_key LIKE ?", arrayOf("v1:${existing.first.kind.name}:%"))
                db.execSQL("UPDATE meta SET generation=generation+1 WHERE id=1")
            }
            db.setTransactionSuccessful(); return removed
        } finally { db.endTransaction() }
    }

    @Synchronized fun find(key: String): MediaIdentity? = readableDatabase.query("decisions", null, "media_key=?", arrayOf(key), null, null, null).use { if (it.moveToFirst()) it.read() else null }
    @Synchronized fun decisionFor(key: String): Decision? = readableDatabase.decisionRow(key)?.second
    @Synchronized fun needsRecheck(key: String): Boolean = readableDatabase.rawQuery("SELECT needs_recheck FROM decisions WHERE media_key=?", arrayOf(key)).use { it.moveToFirst() && it.getInt(0) == 1 }

    /**
     * Reads the generation and all pending rows inside one transaction, so the counter matches the
     * list returned. The rows come newest date_modified first, with media_id as the tiebreak.
     */
    @Synchronized
    fun pendingSnapshot(): PendingSnapshot {
        val db = readableDatabase
        db.beginTransactionNonExclusive()
        try {
            val generation = generation()
            val keys = mutableSetOf<String>()
            val pending = db.query("decisions", null, "decision='PENDING'", null, null, null, "date_modified DESC, media_id DESC").use { cursor ->
                buildList {
                    while (cursor.moveToNext()) {
                        val item = cursor.read()
                        // The key set collects only the pending items that are already flagged for
                        // recheck.
                        if (cursor.getInt(cursor.getColumnIndexOrThrow("needs_recheck")) == 1) keys += item.key
                        add(item)
                    }
                }
            }
            return PendingSnapshot(generation, pending, keys).also { db.setTransactionSuccessful() }
        } finally { db.endTransaction() }
    }
    /**
     * Optimistic batch flagging that all succeeds or none does; an empty set returns before
     * touching the database or the generation.
     */
    @Synchronized
    fun markNeedsRecheck(keys: Set<String>, expectedGeneration: Long) {
        if (keys.isEmpty()) return
        val db = writableDatabase; db.beginTransaction()
        try {
            val current = db.rawQuery("SELECT generation FROM meta WHERE id=1", null)
                .use { if (it.moveToFirst()) it.getLong(0) else error("Missing generation") }
            // Example: the snapshot saw generation 7, and a mark since then raised it to 8, so
            // this throws and nothing is flagged.
            if (current != expectedGeneration) error("Review snapshot changed")
            keys.forEach { key ->
                val values = ContentValues().apply { put("needs_recheck", 1) }
                // Each key must update exactly one PENDING, unflagged row; a key that was decided
                // differently, removed or already flagged throws and rolls back every earlier
                // update.
                if (db.update("decisions", values, "media_key=? AND decision='PENDING' AND needs_recheck=0", arrayOf(key)) != 1) error("Pending selection changed")
            }
            db.execSQL("UPDATE meta SET generation=generation+1 WHERE id=1"); db.setTransactionSuccessful()
        } finally { db.endTransaction() }
    }

    /**
     * Unflags one PENDING item and bumps the generation; returns false without a bump when the row
     * isn't a flagged PENDING item.
     */
    @Synchronized
    fun clearNeedsRecheck(key: String): Boolean {
        val db = writableDatabase; db.beginTransaction()
        return try {
            val values = ContentValues().apply { put("needs_recheck", 0) }
            val changed = db.update("decisions", values, "media_key=? AND decision='PENDING' AND needs_recheck=1", arrayOf(key)) == 1
            if (changed) db.execSQL("UPDATE meta SET generation=generation+1 WHERE id=1")
            db.setTransactionSuccessful(); changed
        } finally { db.endTransaction() }
    }

    /**
     * Newest MARK in the scope that is neither undone nor invalidated; undo still rechecks it,
     * since a later mark in another scope may have superseded it.
     */
    @Synchronized
    fun latestUndoCandidate(scopeKey: String): DecisionAction? =
        readableDatabase.query(
            "decision_actions", null,
            "scope_key=? AND event_type='MARK' AND undone_at IS NULL AND invalidated_at IS NULL",
            arrayOf(scopeKey), null, null, "action_id DESC", "1"
        ).use { if (it.moveToFirst()) it.readAction() else null }

    fun undo(action: DecisionAction): Boolean = synchronized(this) {
        // Only a MARK that set a decision can be reversed; other actions return false.
        if (action.event != "MARK" || action.after == null) return false
        val after = action.after
        val db = writableDatabase
        db.beginTransaction()
        return try {
            val latest = db.query(
                "decision_actions", null,
                "action_id=? AND event_type='MARK' AND undone_at IS NULL AND invalidated_at IS NULL",
                arrayOf(action.id.toString()), null, null, null
            ).use { if (it.moveToFirst()) it.readAction() else null }
            // The action is re-read by id, so a caller's copy that has since been undone or
            // invalidated, or that does not equal the stored row, changes nothing.
            if (latest != action) { db.setTransactionSuccessful(); return false }
            val current = db.decisionRow(action.item.key)
            // The item must still hold this mark's decision, be unflagged and still name this
            // action as its last one, which allows only the newest mark on an item to be undone.
            if (current == null || current.third || current.second != after ||
                db.lastActionId(action.item.key) != action.id ||
                !current.first.stableMetadataMatches(action.item)
            ) { db.setTransactionSuccessful(); return false }
            // A null before-decision means this mark created the row, so undoing it deletes the
            // row.
            if (action.before == null) {
                if (db.delete("decisions", "media_key=?", arrayOf(action.item.key)) != 1) error("Undo lost decision")
            } else {
                val restored = action.item.identityValues().apply {
                    put("decision", action.before.name); put("needs_recheck", 0)
                    // Restoring the earlier action id lets undos chain. Example: A1 (none to
                    // KEEP), then A2 (KEEP to PENDING). Undoing A2 restores KEEP with
                    // last_action_id=A1, so A1 then passes the check above and its undo deletes
                    // the row.
                    put("last_action_id", action.beforeActionId)
                }
                if (db.update("decisions", restored, "media_key=?", arrayOf(action.item.key)) != 1) error("Undo lost decision")
            }
            // The undone_at IS NULL guard leaves an earlier undo timestamp unchanged.
            db.execSQL("UPDATE decision_actions SET undone_at=? WHERE action_id=? AND undone_at IS NULL", arrayOf(System.currentTimeMillis(), action.id))
            // Logs the reversal with before and after swapped and reverses_action_id pointing at
            // the undone MARK.
            db.insertAction(action.item, action.scopeKey, after, action.before, "UNDO", action.id, null)
            // Clears only the cursor of the scope the mark was made in.
            db.delete("scope_cursors", "scope_key=?", arrayOf(action.scopeKey))
            db.execSQL("UPDATE meta SET generation=generation+1 WHERE id=1")
            db.setTransactionSuccessful(); true
        } finally { db.endTransaction() }
    }

    /**
     * Moves a flagged PENDING item into verified_trash and deletes its decision; it returns false
     * with no change when the row is missing, not PENDING, unflagged, or its stable metadata no
     * longer matches.
     */
    @Synchronized
    fun recordVerifiedTrash(item: MediaIdentity, batchId: String): Boolean {
        require(batchId.isNotBlank()); val db = writableDatabase; db.beginTransaction()
        return try {
            val current = db.decisionRow(item.key)
            if (current == null || current.second != Decision.PENDING || !current.third || !current.first.stableMetadataMatches(item)) { db.setTransactionSuccessful(); return false }
            // insertOrThrow raises on failure, which rolls the whole transaction back, so the
            // decision is never deleted without a trash record.
            db.insertOrThrow("verified_trash", null, item.identityValues().apply {
                put("batch_id", batchId); put("verified_at", System.currentTimeMillis())
            })
            if (db.delete("decisions", "media_key=?", arrayOf(item.key)) != 1) error("Confirmed decision missing")
            db.invalidateEarlierMarks(item.key); db.execSQL("UPDATE meta SET generation=generation+1 WHERE id=1")
            db.setTransactionSuccessful(); true
        } finally { db.endTransaction() }
    }


    /**
     * All event types, newest action first; limit must lie in 1..1000.
     */
    @Synchronized
    fun actionHistory(limit: Int = 200): List<DecisionAction> {
        require(limit in 1..1000)
        return readableDatabase.query("decision_actions", null, null, null, null, null, "action_id DESC", limit.toString())
            .use { cursor -> buildList { while (cursor.moveToNext()) add(cursor.readAction()) } }
    }

    /**
     * Builds history rows for MARK actions only, newest first.
     */
    @Synchronized
    fun historyEntries(limit: Int = 300): List<HistoryEntry> {
        require(limit in 1..1000)
        // The LEFT JOIN yields null current fields once the decision row is gone; trashed_after is
        // 1 when any verified_trash record for the same key is stamped at or after the action.
        return readableDatabase.rawQuery(
            """
            SELECT a.*, d.decision AS cur_decision, d.needs_recheck AS cur_recheck, d.last_action_id AS cur_last,
              EXISTS(SELECT 1 FROM verified_trash t WHERE t.media_key = a.media_key AND t.verified_at >= a.occurred_at) AS trashed_after
            FROM decision_actions a LEFT JOIN decisions d ON d.media_key = a.media_key
            WHERE a.event_type = 'MARK' ORDER BY a.action_id DESC LIMIT ?
            """.trimIndent(), arrayOf(limit.toString())
        ).use { cursor ->
            buildList {
                while (cursor.moveToNext()) add(HistoryEntry(
                    action = cursor.readAction(),
                    invalidatedAt = cursor.longOrNull("invalidated_at"),
                    currentDecision = cursor.stringOrNull("cur_decision")?.let(Decision::valueOf),
                    currentNeedsRecheck = cursor.longOrNull("cur_recheck") == 1L,
                    currentLastActionId = cursor.longOrNull("cur_last"),
                    trashedAfter = cursor.getInt(cursor.getColumnIndexOrThrow("trashed_after")) == 1
                ))
            }
        }
    }

    /**
     * Newest records first; read() works on these rows because verified_trash repeats the identity
     * columns.
     */
    @Synchronized
    fun verifiedTrashHistory(limit: Int = 200): List<VerifiedTrashRecord> {
        require(limit in 1..1000)
        return readableDatabase.query("verified_trash", null, null, null, null, null, "record_id DESC", limit.toString())
            .use { cursor ->
                buildList {
                    while (cursor.moveToNext()) add(VerifiedTrashRecord(
                        id = cursor.getLong(cursor.getColumnIndexOrThrow("record_id")),
                        batchId = cursor.getString(cursor.getColumnIndexOrThrow("batch_id")),
                        item = cursor.read(),
                        verifiedAt = cursor.getLong(cursor.getColumnIndexOrThrow("verified_at"))
                    ))
                }
            }
    }

    /**
     * Returns a Triple of identity, decision and needs_recheck flag, which callers read as first,
     * second and third; it is null when no row exists.
     */
    private fun SQLiteDatabase.decisionRow(key: String): Triple<MediaIdentity, Decision, Boolean>? =
        query("decisions", null, "media_key=?", arrayOf(key), null, null, null).use { cursor ->
            if (!cursor.moveToFirst()) null else Triple(
                cursor.read(),
                Decision.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("decision"))),
                cursor.getInt(cursor.getColumnIndexOrThrow("needs_recheck")) == 1
            )
        }

    /**
     * Null both when no row exists and when the link is NULL, so callers cannot tell the two
     * apart.
     */
    private fun SQLiteDatabase.lastActionId(key: String): Long? =
        query("decisions", arrayOf("last_action_id"), "media_key=?", arrayOf(key), null, null, null).use {
            if (!it.moveToFirst() || it.isNull(0)) null else it.getLong(0)
        }

    /**
     * CONFLICT_REPLACE keeps one row per scope key and overwrites the last key and its time.
     */
    private fun SQLiteDatabase.saveCursor(scopeKey: String, key: String) {
        insertWithOnConflict("scope_cursors", null, ContentValues().apply {
            put("scope_key", scopeKey); put("last_media_key", key); put("updated_at", System.currentTimeMillis())
        }, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /**
     * Only open MARK rows are stamped, so rows that were already undone or invalidated keep their
     * original timestamps.
     */
    private fun SQLiteDatabase.invalidateEarlierMarks(key: String) {
        execSQL(
            "UPDATE decision_actions SET invalidated_at=? WHERE media_key=? AND event_type='MARK' AND undone_at IS NULL AND invalidated_at IS NULL",
            arrayOf<Any>(System.currentTimeMillis(), key)
        )
    }

    /**
     * Appends one log row that copies the item's identity; it returns the new action_id, and a
     * failed insert throws so the caller's transaction rolls back.
     */
    private fun SQLiteDatabase.insertAction(
        item: MediaIdentity,
        scopeKey: String,
        before: Decision?,
        after: Decision?,
        event: String,
        reverses: Long?,
        beforeActionId: Long?,
    ): Long = insertOrThrow("decision_actions", null, item.identityValues().apply {
        put("scope_key", scopeKey); put("before_decision", before?.name); put("after_decision", after?.name)
        put("event_type", event); put("reverses_action_id", reverses)
        put("before_action_id", beforeActionId)
        put("occurred_at", System.currentTimeMillis())
    })

    /**
     * These column names are shared by decisions, decision_actions and verified_trash, so the same
     * values feed inserts into all three.
     */
    private fun MediaIdentity.identityValues() = ContentValues().apply {
        put("media_key", key); put("kind", kind.name); put("volume", volume); put("media_id", id)
        put("uri", uri); put("size", size); put("date_modified", dateModified)
        put("generation_modified", generationModified); put("date_taken", dateTaken)
        put("store_version", storeVersion)
    }

    /**
     * Builds an action from a decision_actions row, including its embedded identity; nullable
     * columns come back as null and not as zero.
     */
    private fun Cursor.readAction() = DecisionAction(
        id = getLong(getColumnIndexOrThrow("action_id")),
        item = read(),
        scopeKey = getString(getColumnIndexOrThrow("scope_key")),
        before = stringOrNull("before_decision")?.let(Decision::valueOf),
        after = stringOrNull("after_decision")?.let(Decision::valueOf),
        event = getString(getColumnIndexOrThrow("event_type")),
        occurredAt = getLong(getColumnIndexOrThrow("occurred_at")),
        undoneAt = longOrNull("undone_at"), beforeActionId = longOrNull("before_action_id")
    )

    /**
     * Checks isNull first, because reading a NULL column with getString would not distinguish it
     * from a real value.
     */
    private fun Cursor.stringOrNull(column: String): String? =
        getColumnIndexOrThrow(column).let { index -> if (isNull(index)) null else getString(index) }

    /**
     * Same null check for integers, where getLong would return 0 for a NULL.
     */
    private fun Cursor.longOrNull(column: String): Long? =
        getColumnIndexOrThrow(column).let { index -> if (isNull(index)) null else getLong(index) }

    /**
     * Rebuilds an identity from whichever of the three tables the cursor reads, since all of them
     * carry these columns; it throws if one is missing.
     */
    private fun Cursor.read(): MediaIdentity = MediaIdentity(
        kind = MediaKind.valueOf(getString(getColumnIndexOrThrow("kind"))),
        volume = getString(getColumnIndexOrThrow("volume")), id = getLong(getColumnIndexOrThrow("media_id")),
        uri = getString(getColumnIndexOrThrow("uri")), size = getLong(getColumnIndexOrThrow("size")),
        dateModified = getLong(getColumnIndexOrThrow("date_modified")),
        generationModified = getLong(getColumnIndexOrThrow("generation_modified")),
        dateTaken = getLong(getColumnIndexOrThrow("date_taken")),
        storeVersion = getString(getColumnIndexOrThrow("store_version"))
    )
}
