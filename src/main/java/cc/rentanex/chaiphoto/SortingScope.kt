package cc.rentanex.chaiphoto

/** Keys of the sorting scopes in which decisions, undo and cursors are recorded. */
object SortingScope {
    /** "v1:KIND:" followed by the filter's suffix; a null filter is all time. */
    fun key(kind: MediaKind, filter: DateFilter?): String =
        "v1:${kind.name}:${filter?.scopeSuffix() ?: "all"}"
}
