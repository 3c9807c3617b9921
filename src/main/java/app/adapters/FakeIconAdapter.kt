/*
 * Shows a list of fake icons, each row with an image and a title, and marks one row as selected
 * with a check mark and a background drawable. The selected index starts from the int stored in
 * shared preferences under INT_VAL_FOR_POSITION_OF_SET_ICON, or 0 if none is stored. After that it
 * changes only when a row is tapped. A tap first reports the position and model to the
 * FakeIconClickListener, then moves the selection and redraws every row so the old highlight is
 * cleared.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.common.module.storage.AppPref
import com.sm.gartelor.R
import com.sm.gartelor.datalayers.model.FakeIconModel
import listeners.FakeIconClickListener

/***
 *Adapter Class
 * @param context [context] , [lstFakeIcons] list, and [onFakeIconClick] this is a clickListener of fake icon set clicked
 */
class FakeIconAdapter(
    private val context: Context,
    private var lstFakeIcons: ArrayList<FakeIconModel>,
    private var onFakeIconClick: FakeIconClickListener
) : RecyclerView.Adapter<FakeIconAdapter.FakeIconViewHolder>() {

    //getting value till we need highlighted
    private var selectedPosition =
        AppPref.getInstance().sharedPreferences.getInt("INT_VAL_FOR_POSITION_OF_SET_ICON", 0)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FakeIconViewHolder {
        val itemView: View =
            LayoutInflater.from(context).inflate(R.layout.item_fake_icon, parent, false)
        return FakeIconViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return lstFakeIcons.size
    }

    private fun onIconClicked(pos: Int, fakeIconModel: FakeIconModel, view: View?) {
        onFakeIconClick.onFakeIconClicked(pos, fakeIconModel)
        selectedPosition = pos
        // Rebinding all rows is what hides the check on the previously selected row. For example,
        // moving the selection from 2 to 5 needs both rows redrawn.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: FakeIconViewHolder, position: Int) {
        val iconModel: FakeIconModel = lstFakeIcons[position]
        if (selectedPosition == position) {
            holder.itemView.findViewById<AppCompatImageView>(R.id.ivRightCheck).visibility = View.VISIBLE
            holder.itemView.findViewById<LinearLayout>(R.id.llFakeIconContainer).setBackgroundResource(R.drawable.drawable_for_fake_con)
        } else {
            holder.itemView.findViewById<AppCompatImageView>(R.id.ivRightCheck).visibility = View.GONE
            // Resource 0 clears the background. This is needed because a recycled view may still
            // carry the highlight from an earlier binding.
            holder.itemView.findViewById<LinearLayout>(R.id.llFakeIconContainer).setBackgroundResource(0)
        }
        holder.itemView.findViewById<AppCompatImageView>(R.id.imgFakeIcon).setImageResource(iconModel.icon)
        holder.itemView.findViewById<AppCompatTextView>(R.id.txtAppName).text = iconModel.title
        holder.itemView.setOnClickListener { view ->
            onIconClicked(
                position,
                iconModel,
                view
            )
        }
    }

    class FakeIconViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
