/*
 * Wraps a color integer as a Fill implementation.
 */
package ad.render.params

class ColorFill(val color: Int) : Fill
