/*
 * Lets the user pick one of sixteen preview images as a theme and saves the chosen index. init
 * loads the ads, sets up the toolbar and its Done button, and fills themeModels. It then builds a
 * ThemeAdapter over that list, passing this activity, which implements SetThemeListener, and
 * attaches the adapter to the RecyclerView. A tap on a theme reaches onThemeSelected, which
 * records the position. Done writes the position to AppPref under
 * "INT_VAL_FOR_POSITION_OF_SET_THEME" and finishes, while back shows an interstitial and saves
 * nothing.
 */
package com.sm.gartelor.activities

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import com.common.module.storage.AppPref
import com.common.module.view.CustomRecyclerView
import com.sm.gartelor.R
import com.sm.gartelor.datalayers.model.SetThemeModel
import k3.BaseActivity
import app.adapters.ThemeAdapter
import o3.ActivityCallbacks
import listeners.SetThemeListener
import app.dialog.AdHelper

class SetThemeActivity :
    BaseActivity(),
    ActivityCallbacks,
    SetThemeListener,
    View.OnClickListener {

    override val callbacks: ActivityCallbacks = this

    override fun getLayoutId(): Int = R.layout.activity_set_theme

    private val themeModels = ArrayList<SetThemeModel>()
    private lateinit var themeAdapter: ThemeAdapter
    /**
     * Starts at 0, so pressing Done without tapping any theme saves the first image.
     */
    private var selectedPosition = 0

    override fun onComplete() {
        // Default empty implementation
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    override fun onBackPressed() {
        // The interstitial loaded in init is shown before the activity closes, and the current
        // selection is not saved.
        AdHelper.showInterstitial(this)
        super.onBackPressed()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.ivBackToolbar -> onBackPressed()
            R.id.tvDoneToolbar -> saveThemeAndFinish()
        }
    }

    /**
     * position is the adapter index. Example: a tap on the third image stores 2, marks that model
     * as selected and redraws its row.
     */
    override fun onThemeSelected(position: Int, setThemeModel: SetThemeModel) {
        selectedPosition = position
        setThemeModel.isSelected = true
        themeAdapter.notifyItemChanged(position)
    }

    // ==============================
    // Private Helper Functions
    // ==============================

    // Saves the selected theme position and closes the activity
    private fun saveThemeAndFinish() {
        // The stored value is the list index, 0 to 15, in the order used by loadThemes.
        AppPref.instance.setValue("INT_VAL_FOR_POSITION_OF_SET_THEME", selectedPosition)
        finish()
    }

    // Builds the list of available theme preview images
    private fun loadThemes() {
        // The order of these adds fixes the indices: img_one is 0 and img_sixteen is 15, so
        // reordering them changes which image a saved index refers to.
        themeModels.add(SetThemeModel(R.drawable.img_one))
        themeModels.add(SetThemeModel(R.drawable.img_two))
        themeModels.add(SetThemeModel(R.drawable.img_three))
        themeModels.add(SetThemeModel(R.drawable.img_four))
        themeModels.add(SetThemeModel(R.drawable.img_five))
        themeModels.add(SetThemeModel(R.drawable.img_six))
        themeModels.add(SetThemeModel(R.drawable.img_seven))
        themeModels.add(SetThemeModel(R.drawable.img_eight))
        themeModels.add(SetThemeModel(R.drawable.img_nine))
        themeModels.add(SetThemeModel(R.drawable.img_ten))
        themeModels.add(SetThemeModel(R.drawable.img_eleven))
        themeModels.add(SetThemeModel(R.drawable.img_twelve))
        themeModels.add(SetThemeModel(R.drawable.img_thirteen))
        themeModels.add(SetThemeModel(R.drawable.img_fourteen))
        themeModels.add(SetThemeModel(R.drawable.img_fifteen))
        themeModels.add(SetThemeModel(R.drawable.img_sixteen))
    }

    // Attaches click listeners to toolbar buttons
    private fun setClickListeners() {
        findViewById<AppCompatImageView>(R.id.ivBackToolbar)?.setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tvDoneToolbar)?.setOnClickListener(this)
    }

    // Configures the RecyclerView to display available themes
    private fun setupRecyclerView() {
        findViewById<CustomRecyclerView>(R.id.rvThemes).apply {
            setAdapter(themeAdapter)
        }
    }
    // Handles ads, toolbar, adapter, recycler view, and click listeners
    private fun init() {
        // The interstitial is loaded here so that onBackPressed has an ad ready to show.
        AdHelper.loadBanner(this, findViewById<RelativeLayout>(R.id.adView))
        AdHelper.loadInterstitial(this)

        // Setup Toolbar
        val toolbar = findViewById<Toolbar>(R.id.tbAnother)
        setToolbar(toolbar)

        setClickListeners()

        // Show Done button for setting theme
        findViewById<AppCompatTextView>(R.id.tvDoneToolbar).visibility = View.VISIBLE
        // The Done button is made visible above, and its click listener was attached by
        // setClickListeners.
        findViewById<AppCompatTextView>(R.id.txtToolbar).text =
            getString(R.string.set_theme)

        // Load theme data
        loadThemes()

        // Initialize adapter AFTER themes are loaded
        themeAdapter = ThemeAdapter(this, themeModels, this)

        // Apply adapter to RecyclerView
        setupRecyclerView()
    }
}
