/*
 * Open, empty base class that serves as the upper bound for the repository type BaseViewModel
 * creates.
 */
package app.base

open class BaseRepository
