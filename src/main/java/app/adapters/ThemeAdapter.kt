/*
 * Lists theme preview images, loaded with Glide, and shows a check mark on the one selected theme.
 * The selection starts from the int saved in shared preferences under
 * INT_VAL_FOR_POSITION_OF_SET_THEME, defaulting to 0. Tapping a row passes its position and model
 * to the SetThemeListener, then stores the new position and rebinds all rows.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.common.module.storage.AppPref
import com.sm.gartelor.R
import com.sm.gartelor.datalayers.model.SetThemeModel
import listeners.SetThemeListener

/***
 *Adapter Class
 * @param context [context] , [lstThemeImages] list, and [setThemeInterface] this is a clickListener of theme set clicked
 */
class ThemeAdapter(
    private val context: Context,
    lstThemeImages: ArrayList<SetThemeModel>,
    private var setThemeInterface: SetThemeListener
) : RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder>() {
    //list of themes
    private var themes: ArrayList<SetThemeModel> = lstThemeImages

    //getting value till we need highlighted
    private var selectedPosition =
        AppPref.getInstance().sharedPreferences.getInt("INT_VAL_FOR_POSITION_OF_SET_THEME", 0)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThemeViewHolder {
        val itemView: View = LayoutInflater.from(context).inflate(R.layout.item_theme, parent, false)
        return ThemeViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return themes.size
    }

    private fun onThemeClicked(pos: Int, setThemeModel: SetThemeModel, view: View?) {
        setThemeInterface.onThemeSelected(pos, setThemeModel)
        selectedPosition = pos
        // A full rebind is needed so the former selection loses its check. This method changes
        // only the adapter's field, not the stored preference.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ThemeViewHolder, position: Int) {
        val model: SetThemeModel = themes[position]
        if (selectedPosition == position) {
            holder.itemView.findViewById<AppCompatImageView>(R.id.ivRightCheck).visibility = View.VISIBLE
        } else {
            // GONE must be set explicitly because a recycled view may still show the check from
            // the row it held before.
            holder.itemView.findViewById<AppCompatImageView>(R.id.ivRightCheck).visibility = View.GONE
        }
        Glide.with(context).load(model.image)
            .into(holder.itemView.findViewById<AppCompatImageView>(R.id.imgSetTheme))
        holder.itemView.setOnClickListener { view ->
            onThemeClicked(
                position,
                model,
                view
            )
        }
    }

    class ThemeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
