/*
 * Grid item that holds one AnswerPrimary and sets the inherited mType to 2 after the superclass
 * constructor runs.
 */
package com.lanrevio.ninetyfour.percent.model.ui;

import com.lanrevio.ninetyfour.percent.model.AnswerPrimary;

public class GridGameAnswerItem extends GridGameItem {

    private AnswerPrimary mAnswerPrimary;

    public GridGameAnswerItem(AnswerPrimary answerPrimary){
        super();
        mType = 2;
        mAnswerPrimary = answerPrimary;
    }

    public AnswerPrimary getAnswerPrimary() {
        return mAnswerPrimary;
    }
}
