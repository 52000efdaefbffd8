/*
 * Gives each view model one lazily created repository of its generic type, found through
 * ListenerAdapter.findGenericClass unless a subclass overrides createRepository.
 */
package app.base

import androidx.lifecycle.ViewModel

abstract class BaseViewModel<T : BaseRepository> : ViewModel() {

    /**
     * Built on the first getRepository call, then reused for this view model's lifetime.
     */
    private val repository = lazy {
        createRepository()
    }

    /**
     * create repository
     */
    open fun createRepository(): T {
        val repositoryClass = ListenerAdapter.findGenericClass(this, BaseRepository::class.java)
            ?: throw NullPointerException("Can not find a BaseRepository Generics in " + javaClass.simpleName)
        // newInstance needs a public no-argument constructor on the found class.
        return repositoryClass.newInstance() as T
    }

    /**
     * get repository
     */
    fun getRepository(): T {
        return repository.value
    }
}
