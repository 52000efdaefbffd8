/*
 * Holds one placeholder row's componentType; toString prints only that field.
 */
package skeleton

data class SkeletonData(
    val componentType: String,
) {
    override fun toString(): String = "PvSkeletonData(componentType=$componentType)"
}
