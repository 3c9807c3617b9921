package fragments

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.sm.gartelor.R
import com.sm.gartelor.datalayers.model.InfoScreenFragmentModel

/**
 * Builds the setup wizard's pages.
 */
object InfoScreenFragmentFactory {
    fun create(position: Int, models: ArrayList<InfoScreenFragmentModel>): Fragment =
        InfoScreenFragment().apply {
            arguments = Bundle().apply { putSerializable("model", models[position]) }
        }
}

/**
 * One wizard page: image, title and description of the model in its arguments.
 */
class InfoScreenFragment : Fragment(R.layout.fragment_info_screen) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val model = requireArguments().getSerializable("model") as InfoScreenFragmentModel
        view.findViewById<ImageView>(R.id.ivInfoImage).setImageResource(model.image)
        view.findViewById<TextView>(R.id.tvInfoTitle).text = model.title
        view.findViewById<TextView>(R.id.tvInfoDescription).text = model.description
    }
}
