/*
 * Pages info screens, one page per InfoScreenFragmentModel. Each fragment is created through
 * InfoScreenFragmentFactory the first time its position is asked for and reused after that.
 */
package app.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.sm.gartelor.datalayers.model.InfoScreenFragmentModel
import fragments.InfoScreenFragmentFactory

class InfoScreenPagerAdapter(
    fm: FragmentManager?,
    private val lstInfoScreen: ArrayList<InfoScreenFragmentModel>
) :
    FragmentPagerAdapter(fm!!, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val fragments: ArrayList<Fragment?> = ArrayList()


    /**
     * Fills one null slot per model so getItem can index the fragments by position.
     */
    init {
        for (i in lstInfoScreen) {
            fragments.add(null)
        }
    }

    override fun getCount(): Int {
        return lstInfoScreen.size
    }

    override fun getItem(position: Int): Fragment {
        if (fragments[position] == null) {
            fragments[position] = InfoScreenFragmentFactory.create(position, lstInfoScreen)
        }
        return fragments[position]!!
    }
}
