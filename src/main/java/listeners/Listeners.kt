package listeners

import com.sm.gartelor.datalayers.model.FakeIconModel
import com.sm.gartelor.datalayers.model.SetThemeModel

/** A theme row was tapped. */
interface SetThemeListener {
    fun onThemeSelected(position: Int, setThemeModel: SetThemeModel)
}

/** A fake icon row was tapped. */
interface FakeIconClickListener {
    fun onFakeIconClicked(pos: Int, fakeIconModel: FakeIconModel)
}
