package random

import java.io.Serializable

/**
 * A class that represents a random number generator.
 * Use the companion object to access default implementation.
 */
public abstract class Random {
    /**
     * Returns the next random `Int` number.
     */
    public abstract fun nextInt(): Int

    /**
     * A default implementation of the [Random].
     */
    public companion object Default : Random(), Serializable {
        // Platform generator that the default implementation delegates to.
        private val defaultRandom: Random = PlatformRandom()

        /** Returns the next random `Int` number. */
        override fun nextInt(): Int = defaultRandom.nextInt()
    }
}
