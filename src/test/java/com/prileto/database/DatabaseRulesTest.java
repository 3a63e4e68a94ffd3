/*
 * Checks the question-stats rules the exam screens rely on, going through MasterDatabase. Each
 * question is stored twice: once as a base row and once as a translation row. The counts, sums,
 * current question and subject list must come from the base rows only, while getQuestions returns
 * both versions. Every database call runs on a worker thread through db.
 */
package com.prileto.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prileto.database.tables.QuestionStatsTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/** The DAO rules the exam screens rest on, through MasterDatabase. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseRulesTest {

    /**
     * Builds a MasterDatabase on the Robolectric application context. The test makes one instance
     * and uses it for every call that follows.
     */
    private static MasterDatabase database() {
        return new MasterDatabase(RuntimeEnvironment.getApplication());
    }

    /** Room refuses queries on the main thread, as in the app, so each call runs on a worker. */
    private static <T> T db(Callable<T> call) throws Exception {
        // get blocks until the call ends and rethrows any failure wrapped in ExecutionException,
        // which fails the test.
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    /**
     * A translation row has quesNo 0, no stats id, langId "2", zero time and a null attempt time.
     * It shares quesId and subject with its base row, so it is a second language version of the
     * same question.
     */
    private static QuestionStatsTable question(int quesNo, String quesId, String subject, boolean translation) {
        QuestionStatsTable q = new QuestionStatsTable();
        q.setQuesNo(translation ? 0 : quesNo);
        q.setStatsId(translation ? null : "S" + quesNo);
        q.setQuesId(quesId);
        q.setSubject(subject);
        q.setLangId(translation ? "2" : "1");
        q.setCorrectAnswer(2);
        q.setTimeTaken(translation ? 0 : 10 * quesNo);
        q.setAttemptTime(translation ? null : "null");
        q.setLanguage(translation);
        return q;
    }

    @Test
    public void questionCountsUseBaseRowsOnly() throws Exception {
        MasterDatabase d = database();
        db(() -> {
            d.addQuestion(question(1, "Q1", "Maths", false));
            d.addQuestion(question(1, "Q1", "Maths", true));
            d.addQuestion(question(2, "Q2", "GK", false));
            d.addQuestion(question(2, "Q2", "GK", true));
            d.setCurrentQuestion(1, "2024-01-01 10:00:00");
            // Option 2 equals the correctAnswer of 2 that every row carries, so this counts as the
            // one correct answer.
            d.setSelectedOption(1, 2, true);
            d.setCurrentQuestion(2, "2024-01-01 10:01:00");
            d.setReview(2, true);
            return null;
        });
        assertEquals(2, (int) db(d::countOpened));
        assertEquals(1, (int) db(d::countAttempted));
        assertEquals(1, (int) db(d::countUnattempted));
        assertEquals(1, (int) db(d::countMarked));
        assertEquals(1, (int) db(d::getCorrectQuestion));
        assertEquals(1, (int) db(d::getUnattemptedQuestion));
        // Only the base rows carry time, so the sum is 10 × 1 + 10 × 2 = 30.
        assertEquals(30, (int) db(d::getAttemptTime));
        assertEquals(2, (int) db(d::getCurrentQuestion));
        assertEquals("Q2", db(() -> d.getQuestionId(2)));
        assertEquals(2, db(d::getQuestionStatus).size());
        assertEquals(Arrays.asList("Maths", "GK"), db(d::getExamSubject));
        assertEquals(2, db(() -> d.getQuestionStatsByUpdate(false)).size());
        // Both language versions come back, with the base row (langId "1") first and carrying the
        // answer given above.
        List<QuestionStatsTable> versions = db(() -> d.getQuestions("Q1"));
        assertEquals(2, versions.size());
        assertEquals("1", versions.get(0).getLangId());
        assertTrue(versions.get(0).isAnswered());
    }
}
