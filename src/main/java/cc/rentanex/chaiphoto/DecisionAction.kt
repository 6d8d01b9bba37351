package cc.rentanex.chaiphoto

/** 一筆決策變更紀錄；undoneAt 為撤銷時間。 */
data class DecisionAction(
    val id: Long,
    val item: MediaIdentity,
    val scopeKey: String,
    val before: Decision?,
    val after: Decision?,
    val event: String,
    val occurredAt: Long,
    val undoneAt: Long?,
    val beforeActionId: Long?,
)
