/*
 * Keeps the first and last values as given, and decides emptiness by the sign of the step. With
 * step 2, 1..0 is empty. With step -1, 5 down to 1 is not. A zero step counts as descending.
 */
package range

/**
 * The progression IntRange extends: from [first] to [last] by [step] (Kotlin's own constructor is
 * internal to its standard library).
 */
public open class IntProgression(start: Int, endInclusive: Int, public val step: Int) {
    public val first: Int = start
    public val last: Int = endInclusive

    /** Checks whether the progression is empty. */
    public open fun isEmpty(): Boolean = if (step > 0) first > last else first < last
}
