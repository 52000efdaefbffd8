/*
 * Converts T to V with request Options; mappers here return null when input does not fit.
 */
package mapper

import request.Options

interface Mapper2<T, V> {

    fun map(data: T, options: Options): V?
}
