package io.channel.plugin.android.extension

internal fun <E> MutableCollection<E>.replaceAll(items: Collection<E>?) {
    // A null items argument leaves the collection empty rather than unchanged.
    clear()
    items?.let(this::addAll)
}

/**
 * A null target returns this same list; otherwise a new list is built.
 */
internal fun <T> List<T>.plusIfNotNull(target: T?): List<T> =
    target?.let {
        plus(it)
    } ?: this

/**
 * 전달받은 [keyword] 가 포함된 [List]를 반환합니다.
 * 전달받은 [keyword] 값에 따라 대소문자 여부를 판별하며,
 * [keyword]로 시작하거나 일치하는 경우가 가장 먼저 나오도록 정렬 합니다.
 *
 * @param keyword 필터링할 키워드
 * @param field 키워드에 해당하는 필드 값 반환
 * @return [List] 필터링된 [List]
 */
internal fun <T> List<T>.keywordFilterWithFieldSorting(keyword: String, field: (T) -> String): List<T> {
    // Matching is case-sensitive. With keyword "ab": "ab" sorts first, then "abc", then "cab";
    // sortedWith is stable, so ties keep their input order.
    return filter { field(it).contains(keyword) }.sortedWith(
        compareBy(
            // false sorts before true, so negate to put matches first
            { !field(it).startsWith(keyword) },
            { field(it) != keyword }
        )
    )
}
