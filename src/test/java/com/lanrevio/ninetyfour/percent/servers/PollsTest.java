package com.lanrevio.ninetyfour.percent.servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrevio.ninetyfour.percent.R;
import com.lanrevio.ninetyfour.percent.host.Host;
import com.lanrevio.ninetyfour.percent.polls.AnswerPollActivity;
import com.lanrevio.ninetyfour.percent.polls.OfferPollActivity;
import com.lanrevio.ninetyfour.percent.polls.PollsManager;
import com.lanrevio.ninetyfour.percent.polls.VotePollActivity;
import com.lanrevio.ninetyfour.percent.standin.GameServersStandIn;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The Polls tab: its badge counts the polls the servers gave, and each of its three screens sends
 * the servers what the player entered; a blank entry is not taken.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PollsTest {

    /**
     * Clears the servers setting after each test, including the one that swaps in a second server.
     */
    @After
    public void offline() {
        Servers.offline();
    }

    @Test
    public void eachPollScreenSendsWhatThePlayerEnteredAndTakesNoBlankEntry() {
        GameServersStandIn servers = Servers.newInstall();
        Activity main = Servers.home().get();
        // the four polls of polls/answer.json
        assertTrue(Host.texts(main.findViewById(R.id.btn_polls)).contains("4"));
        // The tab's content is laid out only after the click is settled.
        main.findViewById(R.id.btn_polls).performClick();
        Host.settle();

        main.findViewById(R.id.ptv_answer_poll).performClick();
        Activity answer = Host.follow(main);
        assertTrue(answer instanceof AnswerPollActivity);
        assertTrue(Host.texts(answer).contains("Something you find in a kitchen"));
        // A blank entry is ignored: the info text under the field stays empty.
        type(answer, "   ");
        assertEquals("", ((TextView) answer.findViewById(R.id.nf_answer_poll_infos_text)).getText().toString());
        type(answer, "Fridge");
        type(answer, "Oven");
        // Two words are not yet enough; the button appears only after the third is added.
        assertEquals(View.GONE, answer.findViewById(R.id.nf_polls_positive_button).getVisibility());
        type(answer, "Salt + pepper");
        answer.findViewById(R.id.nf_polls_positive_button).performClick();
        Host.settle();
        // Exactly one POST must reach the answers path for the three words.
        List<GameServersStandIn.Hit> answers = servers.posted("/webservices/1.3/answers");
        assertEquals(1, answers.size());
        Map<String, String> form = answers.get(0).form();
        // The words go as a JSON array of objects with a single w key, in the order they were
        // typed; the plus sign arrives as typed, after form decoding.
        assertEquals("[{\"w\":\"Fridge\"},{\"w\":\"Oven\"},{\"w\":\"Salt + pepper\"}]", form.get("a"));
        assertEquals("501", form.get("p"));
        assertEquals("en", form.get("i"));
        // on to the next poll
        assertTrue(Host.texts(answer).contains("A reason to be late for work"));
        // Finishing the screen returns to the main activity so the next poll button can be
        // clicked.
        answer.finish();

        main.findViewById(R.id.ptv_offer_poll).performClick();
        Activity offer = Host.follow(main);
        assertTrue(offer instanceof OfferPollActivity);
        // left without a proposal: nothing is sent
        Servers.tap(offer, offer.getString(R.string.polls_back));
        assertEquals(0, servers.posted("/webservices/suggest/en/").size());
        main.findViewById(R.id.ptv_offer_poll).performClick();
        offer = Host.follow(main);
        // An empty proposal also keeps the positive button hidden.
        type(offer, "");
        assertEquals(View.GONE, offer.findViewById(R.id.nf_polls_positive_button).getVisibility());
        type(offer, "rain + wind");
        offer.findViewById(R.id.nf_polls_positive_button).performClick();
        Host.settle();
        // The request count is checked after leaving the screen, when the proposal must have been
        // sent exactly once.
        Servers.tap(offer, offer.getString(R.string.polls_back));
        List<GameServersStandIn.Hit> offers = servers.posted("/webservices/suggest/en/");
        assertEquals(1, offers.size());
        // The proposal is sent with its first letter capitalised, so "rain + wind" arrives as
        // "Rain + wind".
        assertEquals("[\"Rain + wind\"]", offers.get(0).form().get(""));

        main.findViewById(R.id.ptv_vote_poll).performClick();
        Activity vote = Host.follow(main);
        assertTrue(vote instanceof VotePollActivity);
        assertTrue(Host.texts(vote).contains("Something you find in a garden shed"));
        // A positive vote on the first poll moves the screen on to the next poll, checked just
        // below.
        vote.findViewById(R.id.nf_polls_positive_button).performClick();
        Host.settle();
        assertTrue(Host.texts(vote).contains("A board game everyone knows"));
        // A negative vote on the second poll; both votes are then expected in a single POST sent
        // by the time the screen is left.
        vote.findViewById(R.id.nf_polls_negative_button).performClick();
        Host.settle();
        Servers.tap(vote, vote.getString(R.string.polls_back));
        List<GameServersStandIn.Hit> votes = servers.posted("/webservices/vote");
        assertEquals(1, votes.size());
        // each vote: the poll's id followed by 1 (yes) or 0 (no)
        String sent = votes.get(0).form().get("");
        // 6011 and 6020 are the two votes the clicks above gave, the first positive and the second
        // negative; the message shows what was sent if it fails.
        assertTrue(sent, sent.contains("6011") && sent.contains("6020"));
    }

    @Test
    public void answersTheServersRefuseLeaveThePollToAnswer() throws Exception {
        Servers.newInstall();
        // A second server whose answer-posting reply is a refusal; it is stopped in the finally
        // block, since offline only clears the setting.
        GameServersStandIn servers = Servers.standInWith("polls/post-answer.json", "{\"e\": {\"c\": 1}, \"r\": false}");
        try {
            Activity main = Servers.home().get();
            main.findViewById(R.id.btn_polls).performClick();
            Host.settle();
            main.findViewById(R.id.ptv_answer_poll).performClick();
            Activity answer = Host.follow(main);
            type(answer, "Fridge");
            type(answer, "Oven");
            type(answer, "Sink");
            answer.findViewById(R.id.nf_polls_positive_button).performClick();
            Host.settle();
            // The answers are still sent once; the refusal comes back in the reply.
            assertEquals(1, servers.posted("/webservices/1.3/answers").size());
            // The refusal reaches the player only as the generic error toast.
            assertEquals(answer.getString(R.string.nf_generic_error_message), ShadowToast.getTextOfLatestToast());
            assertTrue(Host.texts(answer).contains("Something you find in a kitchen"));
            // the answers can be sent again
            assertEquals(View.VISIBLE, answer.findViewById(R.id.nf_polls_positive_button).getVisibility());
            // All four polls are still held, since the refused one was not taken off the list.
            assertEquals(4, PollsManager.INSTANCE.getPolls().size());
        } finally {
            servers.stop();
        }
    }

    /**
     * Sets the field, clicks its add button and settles, so the screen has reacted before the next
     * step.
     */
    private static void type(Activity poll, String text) {
        ((EditText) poll.findViewById(R.id.nf_answer_poll_add_word_edit_text)).setText(text);
        poll.findViewById(R.id.nf_answer_poll_add_word_button).performClick();
        Host.settle();
    }
}
