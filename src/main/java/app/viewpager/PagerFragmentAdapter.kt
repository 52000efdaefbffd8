/*
 * Serves ViewPager2 pages from fragments registered by position. The page count is the number of
 * registered fragments.
 */
package app.viewpager

import android.util.SparseArray
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class PagerFragmentAdapter(
  activity: FragmentActivity
) : FragmentStateAdapter(activity) {
  private val fragments = SparseArray<Fragment>()

  fun putFragment(position: Int, fragment: Fragment) {
    fragments.put(position, fragment)
  }

  fun getFragment(position: Int): Fragment = fragments[position]

  override fun createFragment(position: Int) = getFragment(position)

  /**
   * Because the count is the number of entries and createFragment reads by position, the
   * registered positions must run without gaps from 0.
   */
  override fun getItemCount() = fragments.size()
}
