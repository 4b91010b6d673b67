/*
 * Warning result mapping each key to its messages; with merges two maps by concatenating lists per
 * key, and highlightText renders keys sorted, single messages inline.
 */
package org.jetbrains.hdfsplugin.highlight.condition

class MultiWarning(val map: Map<String, List<String>>) : CheckResult() {

    fun with(other: MultiWarning): MultiWarning = MultiWarning(
        (map.keys + other.map.keys).map {
            it to (map[it].orEmpty() + other.map[it].orEmpty())
        }.toMap()
    )

    fun highlightText(): String = map.toSortedMap().map { (key, value) ->
        if (value.size == 1) {
            "${value[0]}: $key"
        } else {
            "$key:\n${value.sorted().joinToString(",\n")}"
        }
    }.joinToString(",\n")

}
