/*
 * Models a three-part numeric version that orders, compares and hashes by major, then minor, then
 * patch. The companion parses dotted strings and returns null instead of throwing for null, empty
 * or non-numeric input.
 */
package app.version

class Version (
    private val major: Int,
    private val minor: Int,
    private val patch: Int
): Comparable<Version> {

    /**
     * Ordering is lexicographic, so patch only decides when major and minor tie, and 2.0.0 ranks
     * above 1.9.9.
     */
    override fun compareTo(other: Version): Int {
        var result = major.compareTo(other.major)
        if (result != 0) return result

        result = minor.compareTo(other.minor)
        if (result != 0) return result

        return patch.compareTo(other = other.patch)
    }

    override fun toString(): String = "$major.$minor.$patch"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Version) return false

        if (major != other.major) return false
        if (minor != other.minor) return false
        return patch == other.patch
    }

    override fun hashCode(): Int {
        var result = major.hashCode()
        result = 31 * result + minor.hashCode()
        result = 31 * result + patch.hashCode()
        return result
    }

    companion object Parser {

        @JvmStatic
        fun parse(versionString: String?): Version? {
            if ((versionString == null) || (versionString.isEmpty())) return null

            return try {
                // The string is split on literal dots and trailing empty segments are dropped, so
                // "1.2." gives 1.2.0, while "." leaves nothing and yields null below.
                val array = versionString.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (array.isEmpty()) return null

                // Segments that are absent stay 0, so "3" parses to 3.0.0.
                var major = 0
                var minor = 0
                var patch = 0
                for (index in array.indices) {
                    when (index) {
                        0 -> {
                            major = array[index].toInt()
                        }
                        1 -> {
                            minor = array[index].toInt()
                        }
                        2 -> {
                            patch = array[index].toInt()
                        }
                        else -> {
                            // Extra segments are folded into the patch number
                            patch = (patch * 100) + array[index].toInt()
                        }
                    }
                }

                Version(
                    major = major,
                    minor = minor,
                    patch = patch
                )
            } catch (e: Throwable) {
                // An empty or non-numeric segment, as in "1..2", throws from toInt and ends here
                // as null.
                null
            }
        }
    }
}
