/*
 * Checks that a Save goes through the GameData protobuf and back, serialised to bytes in between.
 * Null slots in an answer's lines, and the order of a theme's answer ids, must survive.
 */
package com.lanrevio.ninetyfour.percent.save;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.LongSparseArray;

import com.lanrevio.ninetyfour.percent.save.model.Answer;
import com.lanrevio.ninetyfour.percent.save.model.Letter;
import com.lanrevio.ninetyfour.percent.save.model.Progression;
import com.lanrevio.ninetyfour.percent.save.model.Save;
import com.lanrevio.ninetyfour.percent.save.model.Theme;
import com.lanrevio.ninetyfour.percent.save.model.proto.GameData;
import com.lanrevio.ninetyfour.percent.save.model.proto.ProtoUtilsKt;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The cloud save goes through the GameData protobuf: what is written comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtoUtilsTest {

    @Test
    public void aSaveComesBackFromItsBytes() throws Exception {
        LongSparseArray<Answer> answers = new LongSparseArray<>();
        Letter letter = new Letter("A", "found", 0L, 2L, true);
        // The answer line ends in an empty slot and the prop line holds a single empty one, so the
        // test covers how nulls are written to the protobuf and read back.
        answers.put(1201L, new Answer(12L, true, true, false, "APPLE", Arrays.asList(letter, null), Collections.<Letter>singletonList(null)));
        LongSparseArray<Theme> themes = new LongSparseArray<>();
        themes.put(12L, new Theme(4L, true, 87L, 1L, Arrays.asList(1201L, 1202L)));
        Save save = new Save(1700000000000L, 350L, new Progression(9L, 4L, 31L, 2L, 350L), 1L,
                Collections.<Long>emptyList(), answers, themes);

        // The round trip goes through real bytes and parseFrom, not just the two conversions, so
        // any field toProto never sets comes back at its protobuf default.
        byte[] bytes = ProtoUtilsKt.toProto(save).toByteArray();
        Save read = ProtoUtilsKt.toReal(GameData.Save.parseFrom(bytes));

        assertEquals(1700000000000L, read.getTimestamp());
        assertEquals(350L, read.getCoins());
        assertEquals(1L, read.getProgressionType());
        // The progression's coins are the save's coins
        assertEquals(new Progression(9L, 4L, 31L, 2L, 350L), read.getProgression());
        Answer answer = read.getAnswers().get(1201L);
        assertEquals("APPLE", answer.getText());
        assertTrue(answer.getAchieved());
        // The letter read back must equal the one written, field for field, through Letter's
        // equals.
        assertEquals(letter, answer.getAnswerLine().get(0));
        // An empty slot keeps its place
        assertNull(answer.getAnswerLine().get(1));
        // The prop line's single null entry is kept as an entry, so its size stays 1.
        assertEquals(1, answer.getPropLine().size());
        // Order matters: the ids come back in the order 1201, 1202 in which they were written.
        assertEquals(Arrays.asList(1201L, 1202L), read.getThemes().get(12L).getAnswerIds());
        assertEquals(87L, read.getThemes().get(12L).getPercentage());
    }
}
