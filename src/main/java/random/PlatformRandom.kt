/*
 * Supplies nextInt from a single java.util.Random that each PlatformRandom object creates for
 * itself.
 */
package random

/**
 * The platform generator behind [Random.Default]: java.util.Random, seeded by the platform.
 */
internal class PlatformRandom : Random() {
    private val generator = java.util.Random()

    override fun nextInt(): Int = generator.nextInt()
}
