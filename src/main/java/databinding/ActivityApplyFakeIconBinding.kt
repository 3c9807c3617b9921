package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.viewbinding.ViewBinding
import com.sm.gartelor.R

/**
 * Hand-written binding of activity_apply_fake_icon.
 */
class ActivityApplyFakeIconBinding private constructor(private val rootView: View) : ViewBinding {
    val toolbarLayout = ToolbarBinding(rootView)
    val ivIcon: ImageView = rootView.findViewById(R.id.ivIcon)
    val tvTitle: TextView = rootView.findViewById(R.id.tvTitle)
    val btnApply: TextView = rootView.findViewById(R.id.btnApply)

    override fun getRoot(): View = rootView

    /** The included layout_toolbar. */
    class ToolbarBinding(view: View) {
        val tbAnother: Toolbar = view.findViewById(R.id.tbAnother)
        val ivBack: ImageView = view.findViewById(R.id.ivBackToolbar)
    }

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivityApplyFakeIconBinding(inflater.inflate(R.layout.activity_apply_fake_icon, null, false))
    }
}
