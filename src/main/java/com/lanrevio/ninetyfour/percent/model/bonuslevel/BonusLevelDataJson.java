package com.lanrevio.ninetyfour.percent.model.bonuslevel;

import com.google.gson.annotations.SerializedName;
import com.lanrevio.ninetyfour.percent.model.Answer;
import com.lanrevio.ninetyfour.percent.model.Theme;

import java.util.List;

/**
 * Root of the bonus level (campaign) payload, bonus_level/data.json. Keys "a", "c" and "t" hold
 * answers, campaigns and themes, as in the theme level payload; a list stays null when its key is
 * absent.
 */
public class BonusLevelDataJson {

    @SerializedName("a")
    List<Answer> answersList;

    @SerializedName("c")
    List<Campaign> campaignsList;

    @SerializedName("t")
    List<Theme> themesList;

    //region Getter
    public List<Answer> getAnswersList() {
        return answersList;
    }

    public List<Campaign> getCampaignsList() {
        return campaignsList;
    }

    public List<Theme> getThemesList() {
        return themesList;
    }
    //endregion
}
