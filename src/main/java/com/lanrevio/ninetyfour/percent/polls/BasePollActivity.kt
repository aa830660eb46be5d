/*
 * Provides the shared screen for poll activities: it inflates the subclass layout, binds the
 * common views and sends the add-word, positive and negative controls to abstract handlers.
 * Subclasses read the views through protected properties whose setters stay private.
 * displayNextPoll repaints the container and both buttons with the background colour of a palette
 * row picked at random from the content provider. It also shows the word input and hides the
 * progress bar. The show and hide helpers toggle the input pair and the confirmation pair
 * separately.
 */
package com.lanrevio.ninetyfour.percent.polls

import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.lanrevio.ninetyfour.percent.R
import com.lanrevio.ninetyfour.percent.GoogleGameServiceActivity
import com.lanrevio.ninetyfour.percent.appcontroller.AppController
import com.lanrevio.ninetyfour.percent.database.NFPercentContract
import com.lanrevio.ninetyfour.percent.manager.SoundManager
import com.lanrevio.ninetyfour.percent.model.Palette
import com.gardenor.util.screen.ScreenUtil

import java.util.Random

abstract class BasePollActivity : GoogleGameServiceActivity() {
    protected var themeText: TextView? = null
        private set
    protected var themePicture: ImageView? = null
        private set
    protected var progressBar: ProgressBar? = null
        private set
    protected var addWordEditText: EditText? = null
        private set
    protected var positiveButton: CardView? = null
        private set
    protected var negativeButton: CardView? = null
        private set
    protected var infosText: TextView? = null
        private set
    private var addWordButton: ImageButton? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any findViewById call; otherwise every view property would
        // stay null.
        this.setContentView(this.layoutId)
        themeText = findViewById(R.id.nf_answer_poll_theme_text)
        themePicture = findViewById(R.id.nf_answer_poll_theme_image)
        progressBar = findViewById(R.id.progress)
        addWordEditText = findViewById(R.id.nf_answer_poll_add_word_edit_text)
        // The keyboard Done action and the add button both go through addWordOnClick, so both
        // paths apply the same blank check.
        addWordEditText?.setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                addWordOnClick()
                return@OnEditorActionListener true
            }
            false
        })

        addWordButton = findViewById(R.id.nf_answer_poll_add_word_button)
        addWordButton?.setOnClickListener(View.OnClickListener { addWordOnClick() })

        positiveButton = findViewById(R.id.nf_polls_positive_button)
        positiveButton?.setOnClickListener(View.OnClickListener { onPositiveButtonClicked() })

        negativeButton = findViewById(R.id.nf_polls_negative_button)
        negativeButton?.setOnClickListener(View.OnClickListener { onNegativeButtonClicked() })

        infosText = findViewById(R.id.nf_answer_poll_infos_text)
    }

    private fun addWordOnClick() {
        // Blank or whitespace-only input never reaches the subclass handler.
        if (addWordEditText?.text?.isNotBlank() == true) {
            onAddWordButtonClicked(addWordEditText?.text?.toString())
        }
    }


    abstract val layoutId: Int

    abstract fun onAddWordButtonClicked(text: String?)

    abstract fun onPositiveButtonClicked()
    abstract fun onNegativeButtonClicked()

    /**
     * Queries palette rows ordered by position, moves to a random row, builds a Palette from its
     * columns and returns its background colour; a null cursor yields 0.
     */
    fun getBackgroundColor(): Int {
        val cursor: Cursor? = AppController.getInstance().contentResolver.query(Uri.parse(NFPercentContract.BASE_CONTENT_URI.toString() + "/palette"),
                arrayOf("P._id",
                        "P.BACKGROUND",
                        "P.SMALL_CELL",
                        "P.MEDIUM_CELL",
                        "P.LARGE_CELL",
                        "P.XLARGE_CELL",
                        "PP.POSITION"),
                null,
                null,
                "POSITION ASC")
        if (cursor != null) {
            // The index is drawn uniformly from 0 until count, so each row is equally likely to be
            // chosen.
            cursor.moveToPosition(Random().nextInt(cursor.count))
            val palette = Palette(cursor.getLong(cursor.getColumnIndexOrThrow("_id")),
                    cursor.getString(cursor.getColumnIndexOrThrow("BACKGROUND")),
                    cursor.getString(cursor.getColumnIndexOrThrow("SMALL_CELL")),
                    cursor.getString(cursor.getColumnIndexOrThrow("MEDIUM_CELL")),
                    cursor.getString(cursor.getColumnIndexOrThrow("LARGE_CELL")),
                    cursor.getString(cursor.getColumnIndexOrThrow("XLARGE_CELL")))
            cursor.close()
            return palette.backgroundColor
        }
        return 0
    }

    override fun backOnClick(view: View) {
        super.backOnClick(view)
        SoundManager.getInstance().playClicWoosh3()
    }

    fun setBackgroundColor(color: Int) {
        // The container view is asserted non-null, so a subclass layout without this id fails
        // here.
        findViewById<ViewGroup>(R.id.nf_answer_poll_container_layout)!!.setBackgroundColor(color)
        positiveButton?.setCardBackgroundColor(color)
        negativeButton?.setCardBackgroundColor(color)
    }

    protected open fun displayNextPoll() {
        // A new random colour is picked each time a poll is shown.
        setBackgroundColor(getBackgroundColor())
        showAddTextComponents()
        progressBar?.visibility = View.GONE
    }

    /**
     * Maps the density type to the folder name used in image paths: 0 or 1 gives mdpi, 2 gives
     * hdpi, 3 gives xhdpi, and any other value gives xxhdpi.
     */
    val formattedDensity: String
        get() {
            val dpi = ScreenUtil.getDensityType(this)
            when (dpi) {
                0, 1 -> return "mdpi"
                2 -> return "hdpi"
                3 -> return "xhdpi"
            }
            return "xxhdpi"
        }


    protected open fun showAddTextComponents() {
        addWordButton?.visibility = View.VISIBLE
        addWordEditText?.visibility = View.VISIBLE
    }

    protected open fun hideAddTextComponents() {
        addWordButton?.visibility = View.GONE
        addWordEditText?.visibility = View.GONE
    }

    protected open fun showConfirmationButtons() {
        positiveButton?.visibility = View.VISIBLE
        negativeButton?.visibility = View.VISIBLE
    }

    protected open fun hideConfirmationButtons() {
        positiveButton?.visibility = View.GONE
        negativeButton?.visibility = View.GONE
    }

    /**
     * AnswerPollActivity extends this to also drop its collected words, so overrides keep the
     * super call.
     */
    protected open fun resetInfosText() {
        infosText?.text = ""
    }
}
