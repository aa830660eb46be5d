/*
 * Keeps the state of one theme being played: it loads the theme's answers, lays their primary
 * answers out as a grid of weighted cells, and judges each word the player types. setAnswers must
 * run after theme is set. It rebuilds the primary list and sorts those answers into four size
 * buckets by percent. It then drains the buckets in groups of at most five, giving each answer a
 * cell size and appending it back in display order. The public checkWord matches a typed word
 * first exactly and then by edit distance, marks the primary answer found, adds its percent to the
 * theme, and credits coins when that find completes the theme. The joker helpers read the same
 * primary list to pick an answer that is still unfound.
 */
package com.lanrevio.ninetyfour.percent.manager

import android.os.Bundle
import androidx.core.content.ContextCompat
import com.facebook.appevents.AppEventsLogger
import com.lanrevio.ninetyfour.percent.R
import com.lanrevio.ninetyfour.percent.appcontroller.AppController
import com.lanrevio.ninetyfour.percent.model.Answer
import com.lanrevio.ninetyfour.percent.model.AnswerPrimary
import com.lanrevio.ninetyfour.percent.model.AnswerSynonymous
import com.lanrevio.ninetyfour.percent.model.Theme
import com.lanrevio.ninetyfour.percent.model.bonuslevel.Campaign
import com.lanrevio.ninetyfour.percent.onboarding.isABTestAllowingTutorial
import com.lanrevio.ninetyfour.percent.onboarding.isTutorialDoneOrNotNeeded
import com.lanrevio.ninetyfour.percent.utils.AppLog
import com.lanrevio.ninetyfour.percent.utils.LevenshteinDistance
import com.lanrevio.ninetyfour.percent.utils.NetworkUtils
import com.lanrevio.ninetyfour.percent.utils.StringUtils
import java.util.Locale
import java.util.Random
import org.json.JSONException
import org.json.JSONObject

class GameManager {

    /**
     * Must be set before setAnswers or checkWord, since both dereference it with !!.
     */
    var theme: Theme? = null

    /**
     * Holds the primary answers in cell-layout order once setAnswers has run; calculateCellWeight
     * empties it and calculateCellSize refills it group by group.
     */
    private val mAnswerPrimaryList = mutableListOf<AnswerPrimary>()
    /**
     * Size buckets from the largest (XL) to the smallest (S) percent band, filled by
     * calculateCellWeight; the cell-size selectors pop from their heads until all four are empty.
     */
    private val mXLAnswerPrimaryList = mutableListOf<AnswerPrimary>()
    private val mLAnswerPrimaryList = mutableListOf<AnswerPrimary>()
    private val mMAnswerPrimaryList = mutableListOf<AnswerPrimary>()
    private val mSAnswerPrimaryList = mutableListOf<AnswerPrimary>()

    // Campaign
    private var campaign: Campaign? = null

    /**
     * Set to true whenever a matched word leaves the theme finished, even if that answer was
     * already found; nothing in this class sets it back to false.
     */
    private var mCanGoToThemeCompletedActivity = false

    /**
     * One JSON object per accepted word, with the raw typed text under "w" and, for joker finds,
     * true under "j".
     */
    private val mAllUserAnswers = ArrayList<JSONObject>()

    /**
     * Counts the answers still waiting for a cell size; each round of calculateCellSize lowers it
     * by up to five until it reaches zero.
     */
    private val countRemainingAnswerToCalculateCellSize: Int
        private get() = mXLAnswerPrimaryList.size + mLAnswerPrimaryList.size + mMAnswerPrimaryList.size + mSAnswerPrimaryList.size

    /**
     * An answer chosen explicitly for the joker; while it is set, it overrides the automatic pick
     * in primaryAnswerForJoker.
     */
    private var mSelectedPrimaryAnswerForJoker: AnswerPrimary? = null
    /**
     * Without a pinned answer, it searches a sorted copy of the primary list, so the layout order
     * is left untouched. It returns the first answer that is unfound and passes
     * isCorrectForJokerLetter, or null when none does.
     */
    val primaryAnswerForJoker: AnswerPrimary?
        get() {

            mSelectedPrimaryAnswerForJoker?.let{
                return it
            }

            val answerPrimaryList = ArrayList<AnswerPrimary>(mAnswerPrimaryList)
            answerPrimaryList.sort()

            for (answerPrimary in answerPrimaryList) {
                if (!answerPrimary.isFind && answerPrimary.isCorrectForJokerLetter) {
                    return answerPrimary
                }
            }
            return null
        }


    /**
     * Exposes the live list, so after setAnswers it reflects the layout order.
     */
    val answerPrimaryList: List<AnswerPrimary>
        get() = mAnswerPrimaryList


    fun setCampaign(campaign: Campaign) {
        this.campaign = campaign
    }

    fun themeIsSetted(): Boolean {
        return theme != null
    }

    /**
     * @return {(answer) if the word is a good one or {null}
     */
    private fun checkWord(word: String, coins: Int): AnswerPrimary? {


        // remove leading and trailing spaces
        var startPos = 0
        // Trims every character at or below the space code from both ends: startPos moves right to
        // the first visible character, then endPos moves left to the last. Example: "  cat " ends
        // with startPos 2 and endPos 4, giving "cat"; an empty or all-blank word collapses to an
        // empty range.
        var endPos = word.length - 1
        var adjustStartPos = true
        while (startPos <= endPos) {
            val ch = word[if (adjustStartPos) startPos else endPos]
            if (ch <= ' ') {
                if (adjustStartPos) {
                    startPos++
                } else {
                    endPos--
                }
            } else {
                if (adjustStartPos) {
                    adjustStartPos = false
                } else {
                    break
                }
            }
        }
        val trimmedWord = word.subSequence(startPos, endPos + 1).toString()

        // prepare finale word value
        var finalWord = trimmedWord.lowercase(Locale.getDefault())
        // The input and each answer go through the same simplifiedString, so both sides are
        // compared in the same form; lowercasing uses the device locale.
        finalWord = StringUtils.simplifiedString(finalWord)
        AppLog.d("word: %s", finalWord)


        var simplifiedString: String
        //{Search by string equality}
        theme!!.answers.forEach { answer ->
            simplifiedString = StringUtils.simplifiedString(answer.answer)
            // First pass: the first answer in theme order whose simplified text equals the input,
            // ignoring case, wins and ends the search.
            if (finalWord.equals(simplifiedString, ignoreCase = true)) {
                AppLog.d("Good word: %s", answer.answer)

                // find the answer primary
                var answerPrimary: AnswerPrimary? = null
                // A synonym resolves to its primary answer, which is what gets marked found; a
                // displayable synonym also becomes the text shown for that primary.
                when (answer) {

                    is AnswerSynonymous -> {
                        answerPrimary = answer.answerPrimary

                        if (answer.isDisplayable) {

                            answerPrimary!!.synonymousToDisplay = answer.answer
                        }
                    }

                    else -> {

                        answerPrimary = answer as AnswerPrimary
                    }
                }

                // credit coin/percent
                var newFind = false
                // Percent is added only on the first find, so retyping a found word, or typing
                // another synonym of it, adds nothing.
                answerPrimary?.let {


                    if (!it.isFind) {
                        // add percent to theme
                        theme!!.addPercent(it.percent)

                        // set answer has find
                        it.isFind = true
                        newFind = true
                    }

                }


                // check win
                if (theme!!.isFinished) {
                    mCanGoToThemeCompletedActivity = true
                    // Coins are credited only for the word that completes the theme; a repeat
                    // match on an already finished theme returns before any crediting.
                    if (!newFind) return answerPrimary

                    // Without a campaign, the caller's coins are credited unless the tutorial A/B
                    // test applies and the tutorial is still due. With a campaign, its rewardValue
                    // is credited, its finish URL is requested if present, and a
                    // CampaignDidComplete event is logged with its id.
                    if (campaign == null) {

                        // Don't credit coins if AB Test allow tutorial and isTutorialDone is false
                        if (!isABTestAllowingTutorial() || isTutorialDoneOrNotNeeded()) {
                            PlayerManager.creditCoins(coins)
                        }

                    } else {

                        // credit coins
                        PlayerManager.creditCoins(campaign!!.rewardValue)

                        // Send Tracking URL for campaign
                        if (campaign!!.urlTrackingFinish != null) {
                            NetworkUtils.simpleRequest(campaign!!.urlTrackingFinish!!, "[CAMPAIGN_TRACKING] url tracking FINISH done")
                        }

                        // FaceBook tracking
                        val params = Bundle()
                        params.putLong("campaign_id", campaign!!.campaignId)
                        AppEventsLogger.newLogger(AppController.instance).logEvent("CampaignDidComplete", params)
                    }
                }

                return answerPrimary
            }
        }

        //{Search by Levenshtein Distance}
        theme!!.answers.forEach { answer ->

            simplifiedString = StringUtils.simplifiedString(answer.answer)

            // Second pass, reached only when no exact match exists. The tolerance depends on the
            // answer's simplified length, not the input's. Example: a 3-letter answer gets 0 and
            // is skipped, a 6-letter one accepts one edit, and a 9-letter one accepts two.
            val maxLevenshteinDistance = if (simplifiedString.length <= 3) {
                0
            } else if (simplifiedString.length <= 7) {
                1
            } else {
                2
            }

            // Don't check the answer if the player has to find the exact word
            if(maxLevenshteinDistance <= 0){
                return@forEach
            }

            // The first answer within tolerance in theme order is taken, not necessarily the
            // closest one.
            val distance = LevenshteinDistance.computeLevenshteinDistance(finalWord, simplifiedString)

            if (distance <= maxLevenshteinDistance) {

                AppLog.d("Good word: %s", answer.answer)

                var answerPrimary: AnswerPrimary? = null

                // Resolution, percent crediting and win handling from here on mirror the exact
                // pass step for step.
                when (answer) {

                    is AnswerSynonymous -> {
                        answerPrimary = answer.answerPrimary

                        if (answer.isDisplayable) {
                            answerPrimary!!.synonymousToDisplay = answer.answer
                        }
                    }

                    else -> {
                        answerPrimary = answer as AnswerPrimary
                    }
                }


                // credit coin/percent

                var newFind = false
                answerPrimary?.also {

                    if (!it.isFind) {
                        // add percent to theme
                        theme!!.addPercent(it.percent)

                        // set answer has find
                        it.isFind = true
                        newFind = true
                    }

                }

                // check win
                if (theme!!.isFinished) {
                    mCanGoToThemeCompletedActivity = true
                    if (!newFind) return answerPrimary

                    // Credited as in the exact pass: the caller's coins, unless the tutorial is due.
                    if (campaign == null) {
                        if (!isABTestAllowingTutorial() || isTutorialDoneOrNotNeeded()) {
                            PlayerManager.creditCoins(coins)
                        }
                    } else {
                        // credit coins
                        PlayerManager.creditCoins(campaign!!.rewardValue)

                        // Send Tracking URL for campaign
                        if (campaign!!.urlTrackingFinish != null) {
                            NetworkUtils.simpleRequest(campaign!!.urlTrackingFinish!!, "[CAMPAIGN_TRACKING] url tracking FINISH done")
                        }

                        // FaceBook tracking
                        val params = Bundle()
                        params.putLong("campaign_id", campaign!!.campaignId)
                        AppEventsLogger.newLogger(AppController.instance).logEvent("CampaignDidComplete", params)
                    }

                }

                return answerPrimary
            }
        }

        // Null when neither pass matched, in which case nothing is marked or credited.
        return null
    }

    /**
     * Rebuilds the theme's answers and the primary list from answerList, restores the found state,
     * then computes cell weights and layout; theme must already be set.
     */
    fun setAnswers(answerList: List<Answer>, isBottomBarTheme: Boolean) {
        // reset the answers of the theme
        theme!!.clearAnswer()

        // reset the primary answers
        mAnswerPrimaryList.clear()
        var percent = 0

        answerList.forEach { answer ->

            theme!!.addAnswer(answer)

            // Only primary answers enter the grid; other answers, such as synonyms, are added to
            // the theme for matching but get no cell.
            when(answer){
                is AnswerPrimary -> {
                    mAnswerPrimaryList.add(answer)

                    // cal the already find percent if it is not a complete theme (already find)
                    if (theme!!.percentFind == AppController.instance.resources.getInteger(R.integer.max_percent)) {
                        // A theme already at max_percent marks every primary as found; otherwise
                        // the percents of the answers already flagged found are summed.
                        answer.isFind = true
                    } else if (answer.isFind) {
                        percent += answer.percent
                    }
                }
            }
        }
        // percentFind is overwritten only below max_percent, so a completed theme keeps its value,
        // and the loop above reads it before this update. Example: found answers worth 30 and 12
        // give percentFind 42.
        if (theme!!.percentFind != AppController.instance.resources.getInteger(R.integer.max_percent)) {
            theme!!.percentFind = percent
        }

        // calculate cellWeight
        calculateCellWeight(isBottomBarTheme)

    }


    /**
     * Splits the primaries into four buckets around the integer mean percent. Example: 40, 30, 20
     * and 10 give a mean of 25 and a max of 40. 40 exceeds (25+40)/2 = 32 and goes XL with weight
     * 3, 30 goes L with 2, 20 exceeds (25+0)/2 = 12 and goes M with 1, and 10 goes S with 0.
     */
    private fun calculateCellWeight(isFromBottomBar: Boolean) {

        mAnswerPrimaryList.sort()

        var totalPercent = 0
        var maxPercent = 0
        var minPercent = 0

        for (answerPrimary in mAnswerPrimaryList) {
            totalPercent += answerPrimary.percent
            if (answerPrimary.percent > maxPercent) {
                maxPercent = answerPrimary.percent
            }
            if (answerPrimary.percent < minPercent) {
                minPercent = answerPrimary.percent
            }
        }

        // An empty list gives a mean of 0 and avoids a division by zero.
        val meanPercent = if (mAnswerPrimaryList.isEmpty()) 0 else totalPercent / mAnswerPrimaryList.size

        for (answerPrimary in mAnswerPrimaryList) {
            // cell weight
            if (answerPrimary.percent > meanPercent) {
                // XL Size
                if (answerPrimary.percent > (meanPercent + maxPercent) / 2) {
                    answerPrimary.cellWeight = 3
                    answerPrimary.cellColor = theme!!.palette.xLargeCellColor
                    mXLAnswerPrimaryList.add(answerPrimary)
                } else { // L size
                    answerPrimary.cellWeight = 2
                    answerPrimary.cellColor = theme!!.palette.largeCellColor
                    mLAnswerPrimaryList.add(answerPrimary)
                }
            } else if (answerPrimary.percent > (meanPercent + minPercent) / 2) { // M size
                answerPrimary.cellWeight = 1
                answerPrimary.cellColor = theme!!.palette.mediumCellColor
                mMAnswerPrimaryList.add(answerPrimary)
            } else { // S size
                answerPrimary.cellWeight = 0
                answerPrimary.cellColor = theme!!.palette.smallCellColor
                mSAnswerPrimaryList.add(answerPrimary)
            }

            // set theme background color
            answerPrimary.themeColor = if (isFromBottomBar) {

                // Bottom-bar themes share one fixed background colour instead of the palette's.
                ContextCompat.getColor(AppController.instance, R.color.bottom_bar_themes)
            } else {

                theme!!.palette.backgroundColor
            }
        }

        // Emptied so that calculateCellSize can append the answers back in their final layout
        // order.
        mAnswerPrimaryList.clear()

        // order answer by percent
        mXLAnswerPrimaryList.sort()
        mLAnswerPrimaryList.sort()
        mMAnswerPrimaryList.sort()
        mSAnswerPrimaryList.sort()

        calculateCellSize()
    }


    /**
     * Recursively takes the next group: five answers while more than four remain, otherwise one
     * final group of four, three, two or one, so every bucket ends empty. Example: 7 answers form
     * a group of five, then a group of two.
     */
    private fun calculateCellSize() {
        if (countRemainingAnswerToCalculateCellSize > 4) {

            // A five-cell group is one two-by-two, one two-by-one and three one-by-one cells; with
            // five or more answers left, each of these selectors falls back across all buckets and
            // always returns an answer.
            val resultAnswerList = ArrayList<AnswerPrimary>(5)

            selectTwoByTwoAnswer()?.let { resultAnswerList.add(it) }
            selectTwoByOneAnswer()?.let { resultAnswerList.add(it) }
            selectOneByOneAnswer()?.let { resultAnswerList.add(it) }
            selectOneByOneAnswer()?.let { resultAnswerList.add(it) }
            selectOneByOneAnswer()?.let { resultAnswerList.add(it) }

            val answersWithScheme = selectSchemeForRemainingMoreFourAnswers(resultAnswerList)
            mAnswerPrimaryList.addAll(answersWithScheme)

            calculateCellSize()
        } else if (countRemainingAnswerToCalculateCellSize > 3) {

            val resultAnswerList = ArrayList<AnswerPrimary>(4)

            // A three-by-two cell draws only from XL or L, so it is used only when this guard
            // leaves one of them non-empty; otherwise two two-by-one cells take its place.
            if (mXLAnswerPrimaryList.size > 0 || mLAnswerPrimaryList.size == 1) {
                selectThreeByTwoAnswer()?.let { resultAnswerList.add(it) }
                selectOneByOneAnswer()?.let { resultAnswerList.add(it) }
                selectOneByOneAnswer()?.let { resultAnswerList.add(it) }
                selectOneByOneAnswer()?.let { resultAnswerList.add(it) }
            } else {
                selectTwoByOneAnswer()?.let { resultAnswerList.add(it) }
                selectTwoByOneAnswer()?.let { resultAnswerList.add(it) }
                selectOneByOneAnswer()?.let { resultAnswerList.add(it) }
                selectOneByOneAnswer()?.let { resultAnswerList.add(it) }
            }

            val answersWithScheme = selectSchemeForRemainingMoreThreeAnswers(resultAnswerList)
            mAnswerPrimaryList.addAll(answersWithScheme)

            calculateCellSize()
        } else if (countRemainingAnswerToCalculateCellSize > 2) {

            val resultAnswerList = ArrayList<AnswerPrimary>(3)

            // The same rule applies to a group of three: a three-by-two cell pairs with a
            // two-by-one and a one-by-one, and the alternative is one two-by-two with two
            // one-by-one cells.
            if (mXLAnswerPrimaryList.size > 0 || mLAnswerPrimaryList.size > 1) {
                selectThreeByTwoAnswer()?.let { resultAnswerList.add(it) }
                selectTwoByOneAnswer()?.let { resultAnswerList.add(it) }
                selectOneByOneAnswer()?.let { resultAnswerList.add(it) }
            } else {
                selectTwoByTwoAnswer()?.let { resultAnswerList.add(it) }
                selectOneByOneAnswer()?.let { resultAnswerList.add(it) }
                selectOneByOneAnswer()?.let { resultAnswerList.add(it) }
            }

            val answersWithScheme = selectSchemeForRemainingMoreTwoAnswers(resultAnswerList)
            mAnswerPrimaryList.addAll(answersWithScheme)

            calculateCellSize()
        } else if (countRemainingAnswerToCalculateCellSize > 1) {

            // Two or one remaining answers get one-by-one cells and keep their selection order,
            // with no scheme shuffle.
            val resultAnswerList = ArrayList<AnswerPrimary>(2)

            selectOneByOneAnswer()?.let { resultAnswerList.add(it) }
            selectOneByOneAnswer()?.let { resultAnswerList.add(it) }
            mAnswerPrimaryList.addAll(resultAnswerList)

            calculateCellSize()
        } else if (countRemainingAnswerToCalculateCellSize == 1) {

            val resultAnswerList = ArrayList<AnswerPrimary>(1)
            selectOneByOneAnswer()?.let {resultAnswerList.add(it) }
            mAnswerPrimaryList.addAll(resultAnswerList)
        }
    }

    /**
     * Pops the head of the bucket and stamps the requested cell size on it; it returns null for an
     * empty bucket so the caller can try the next one.
     */
    private fun selectAnswerForCellSize(answerList: MutableList<AnswerPrimary>, cellSize: AnswerPrimary.CellSize): AnswerPrimary? {
        return if (answerList.size > 0) {
            val answerPrimary = answerList[0]
            answerPrimary.cellSize = cellSize
            answerList.removeAt(0)
            answerPrimary
        } else {
            null
        }
    }

    /**
     * Only XL, then L, can supply a three-by-two cell; it returns null when both are empty.
     */
    private fun selectThreeByTwoAnswer(): AnswerPrimary? {
        return selectAnswerForCellSize(mXLAnswerPrimaryList, AnswerPrimary.CellSize.ThreeByTwo) ?: selectAnswerForCellSize(mLAnswerPrimaryList, AnswerPrimary.CellSize.ThreeByTwo)
    }

    /**
     * Prefers the largest bucket, trying XL, L, M, then S.
     */
    private fun selectTwoByTwoAnswer(): AnswerPrimary? {
        var itemSelected: AnswerPrimary? = selectAnswerForCellSize(mXLAnswerPrimaryList, AnswerPrimary.CellSize.TwoByTwo)

        if (itemSelected == null) {
            itemSelected = selectAnswerForCellSize(mLAnswerPrimaryList, AnswerPrimary.CellSize.TwoByTwo)
        }

        if (itemSelected == null) {
            itemSelected = selectAnswerForCellSize(mMAnswerPrimaryList, AnswerPrimary.CellSize.TwoByTwo)
        }

        if (itemSelected == null) {
            itemSelected = selectAnswerForCellSize(mSAnswerPrimaryList, AnswerPrimary.CellSize.TwoByTwo)
        }

        return itemSelected
    }

    /**
     * Tries L before XL, then M and S.
     */
    private fun selectTwoByOneAnswer(): AnswerPrimary? {
        var itemSelected: AnswerPrimary? = selectAnswerForCellSize(mLAnswerPrimaryList, AnswerPrimary.CellSize.TwoByOne)

        if (itemSelected == null) {
            itemSelected = selectAnswerForCellSize(mXLAnswerPrimaryList, AnswerPrimary.CellSize.TwoByOne)
        }
        if (itemSelected == null) {
            itemSelected = selectAnswerForCellSize(mMAnswerPrimaryList, AnswerPrimary.CellSize.TwoByOne)
        }

        if (itemSelected == null) {
            itemSelected = selectAnswerForCellSize(mSAnswerPrimaryList, AnswerPrimary.CellSize.TwoByOne)
        }

        return itemSelected
    }

    /**
     * Prefers the smallest bucket, trying S, M, L, then XL.
     */
    private fun selectOneByOneAnswer(): AnswerPrimary? {
        var answerPrimary: AnswerPrimary? = selectAnswerForCellSize(mSAnswerPrimaryList, AnswerPrimary.CellSize.OneByOne)

        if (answerPrimary == null) {
            answerPrimary = selectAnswerForCellSize(mMAnswerPrimaryList, AnswerPrimary.CellSize.OneByOne)
        }
        if (answerPrimary == null) {
            answerPrimary = selectAnswerForCellSize(mLAnswerPrimaryList, AnswerPrimary.CellSize.OneByOne)
        }

        if (answerPrimary == null) {
            answerPrimary = selectAnswerForCellSize(mXLAnswerPrimaryList, AnswerPrimary.CellSize.OneByOne)
        }

        return answerPrimary
    }

    /**
     * Reorders a group of three using a random choice between two orders, moved to the other pair
     * of orders when the group holds a three-by-two cell. Example: a roll of 1 without a
     * three-by-two gives elements 2, 0, 1; with one it becomes index 3 and gives 1, 0, 2.
     */
    private fun selectSchemeForRemainingMoreTwoAnswers(answerList: List<AnswerPrimary>): List<AnswerPrimary> {
        val random = Random()
        var index = random.nextInt(2)
        var containThreeByTwoSize = false

        val resultAnswers = ArrayList<AnswerPrimary>()

        for (answerPrimary in answerList) {
            if (answerPrimary.cellSize == AnswerPrimary.CellSize.ThreeByTwo) {
                containThreeByTwoSize = true
                break
            }
        }

        if (containThreeByTwoSize) {
            index += 2
        }


        when (index) {
            0 -> for (i in intArrayOf(0, 1, 2)) {
                resultAnswers.add(answerList[i])
            }

            1 -> for (i in intArrayOf(2, 0, 1)) {
                resultAnswers.add(answerList[i])
            }

            2 -> for (i in intArrayOf(0, 1, 2)) {
                resultAnswers.add(answerList[i])
            }

            3 -> for (i in intArrayOf(1, 0, 2)) {
                resultAnswers.add(answerList[i])
            }

            else -> IllegalStateException("no scheme for more four answer")
        }

        return resultAnswers
    }

    /**
     * Reorders a group of four by choosing among three orders. A group holding a three-by-two
     * always takes index 2, which keeps the selection order with the three-by-two first.
     */
    private fun selectSchemeForRemainingMoreThreeAnswers(answerList: List<AnswerPrimary>): List<AnswerPrimary> {
        val random = Random()
        var index = random.nextInt(3)
        var containThreeByTwoSize = false

        val resultAnswers = ArrayList<AnswerPrimary>()

        for (answerPrimary in answerList) {
            if (answerPrimary.cellSize == AnswerPrimary.CellSize.ThreeByTwo) {
                containThreeByTwoSize = true
                break
            }
        }

        if (containThreeByTwoSize) {
            index = 2
        }

        when (index) {
            0 -> for (i in intArrayOf(0, 3, 1, 2)) {
                resultAnswers.add(answerList[i])
            }

            1 -> for (i in intArrayOf(3, 1, 0, 2)) {
                resultAnswers.add(answerList[i])
            }

            2 -> for (i in intArrayOf(0, 1, 2, 3)) {
                resultAnswers.add(answerList[i])
            }

            else -> IllegalStateException("no scheme for more four answer")
        }

        return resultAnswers
    }

    /**
     * Picks one of four orders for a group of five; in every one, the element at index 2, the
     * first one-by-one answer, ends last.
     */
    private fun selectSchemeForRemainingMoreFourAnswers(answerList: List<AnswerPrimary>): List<AnswerPrimary> {
        val random = Random()
        val index = random.nextInt(4)
        val resultAnswers = ArrayList<AnswerPrimary>()

        when (index) {
            0 -> for (i in intArrayOf(0, 4, 1, 3, 2)) {
                resultAnswers.add(answerList[i])
            }

            1 -> for (i in intArrayOf(4, 3, 1, 0, 2)) {
                resultAnswers.add(answerList[i])
            }

            2 -> for (i in intArrayOf(1, 4, 3, 0, 2)) {
                resultAnswers.add(answerList[i])
            }

            3 -> for (i in intArrayOf(4, 0, 1, 3, 2)) {
                resultAnswers.add(answerList[i])
            }

            else -> IllegalStateException("no scheme for more four answer")
        }

        return resultAnswers
    }

    /**
     * @return {(answer) if the word is a good one or {null}
     */
    fun checkWord(word: String, usedJoker: Boolean, coins: Int): AnswerPrimary? {
        // Delegates matching and crediting to the private overload, then tags joker finds and
        // records the raw input; a failed match records nothing.
        val answerPrimaryFound = checkWord(word, coins)

        answerPrimaryFound?.let{

            if (usedJoker) {
                // This call only sets the flag and never clears it, so a later match without the
                // joker leaves an earlier joker tag in place.
                answerPrimaryFound.isFindWithJoker = true
            }


            // Memorise the word that the user have entered
            try {
                val userAnswerObject = JSONObject()
                // The word is stored as typed, before trimming and simplification.
                userAnswerObject.put("w", word)

                if (usedJoker) {
                    userAnswerObject.put("j", answerPrimaryFound.isFindWithJoker)
                }
                mAllUserAnswers.add(userAnswerObject)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return it
        }

        return null
    }

    /**
     * Pins the joker to this answer until clearSelectedPrimaryAnswerForJoker is called.
     */
    fun setSelectedPrimaryAnswerForJoker(answerPrimary: AnswerPrimary) {
        mSelectedPrimaryAnswerForJoker = answerPrimary
    }

    fun clearSelectedPrimaryAnswerForJoker() {
        mSelectedPrimaryAnswerForJoker = null
    }

    /**
     * Runs the full search of primaryAnswerForJoker, which sorts a copy of the list when no answer
     * is pinned.
     */
    fun jokerLettersIsAvailable():Boolean{
        return primaryAnswerForJoker != null
    }

    fun canGoToThemeCompletedActivity(): Boolean {
        return mCanGoToThemeCompletedActivity
    }

    val primaryAnswersNumber: Int
        get() = answerPrimaryList.size

    /**
     * Counts over the live layout list; before setAnswers, both this and primaryAnswersNumber are
     * zero.
     */
    val notFoundPrimaryAnswersNumber: Int
        get() = answerPrimaryList.filterNot { it.isFind }.size

    companion object{
        /**
         * Shared by every GameManager instance and starts at -1.
         */
        var stepIndex = -1
    }
}
