package com.prileto.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prileto.database.tables.CartTable;
import com.prileto.database.tables.KeyValueTable;
import com.prileto.database.tables.PackageExamTable;
import com.prileto.database.tables.PackageTable;
import com.prileto.database.tables.QuestionStatsTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/** The DAO rules the sync, exam, cart and purchase screens rest on, through MasterDatabase. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseRulesTest {

    private static MasterDatabase database() {
        return new MasterDatabase(RuntimeEnvironment.getApplication());
    }

    /** Room refuses queries on the main thread, as in the app, so each call runs on a worker. */
    private static <T> T db(Callable<T> call) throws Exception {
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    private static PackageTable pack(String id, String type) {
        PackageTable p = new PackageTable();
        p.setId(id);
        p.setType(type);
        p.setName("Pack " + id);
        p.setValidity("30");
        return p;
    }

    private static PackageExamTable exam(String id, String obtainedMarks, boolean submitted) {
        PackageExamTable e = new PackageExamTable();
        e.setId(id);
        e.setPackageId("P1");
        e.setExamId("E" + id);
        e.setName("Exam " + id);
        e.setObtainedMarks(obtainedMarks);
        e.setSubmitted(submitted);
        return e;
    }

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

    private static List<String> examIds(List<PackageExamTable> exams) {
        List<String> ids = new ArrayList<>();
        for (PackageExamTable e : exams) ids.add(e.getId());
        return ids;
    }

    @Test
    public void syncReplacesRowsWithTheSameId() throws Exception {
        MasterDatabase d = database();
        db(() -> {
            for (String value : new String[]{"100", "200"}) {
                KeyValueTable kv = new KeyValueTable();
                kv.setId("LAST_UPDATE");
                kv.setValue(value);
                d.addKeyValue(kv);
            }
            d.addNewPackageExam(exam("1", null, false));
            PackageExamTable again = exam("1", null, false);
            again.setName("Renamed");
            d.addNewPackageExam(again);
            return null;
        });
        assertEquals("200", db(() -> d.getKeyValue("LAST_UPDATE")));
        assertEquals(null, db(() -> d.getKeyValue("NEVER")));
        List<PackageExamTable> exams = db(() -> d.getExams("P1"));
        assertEquals(1, exams.size());
        assertEquals("Renamed", exams.get(0).getName());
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
        assertEquals(30, (int) db(d::getAttemptTime));
        assertEquals(2, (int) db(d::getCurrentQuestion));
        assertEquals("Q2", db(() -> d.getQuestionId(2)));
        assertEquals(2, db(d::getQuestionStatus).size());
        assertEquals(Arrays.asList("Maths", "GK"), db(d::getExamSubject));
        assertEquals(2, db(() -> d.getQuestionStatsByUpdate(false)).size());
        List<QuestionStatsTable> versions = db(() -> d.getQuestions("Q1"));
        assertEquals(2, versions.size());
        assertEquals("1", versions.get(0).getLangId());
        assertTrue(versions.get(0).isAnswered());
    }

    @Test
    public void examTabsFollowAttemptState() throws Exception {
        MasterDatabase d = database();
        db(() -> {
            d.addNewPackageExam(exam("1", null, false));
            d.addNewPackageExam(exam("2", "4", false));
            d.addNewPackageExam(exam("3", "8", true));
            return null;
        });
        assertEquals(Arrays.asList("1"), examIds(db(() -> d.getUnattemptedExams("P1"))));
        assertEquals(Arrays.asList("2"), examIds(db(() -> d.getInProgressExams("P1"))));
        assertEquals(Arrays.asList("3"), examIds(db(() -> d.getAttemptedExams("P1"))));
        assertEquals(Arrays.asList("3"), examIds(db(d::getCompletedExam)));
        db(() -> { d.deletePackageExam("2"); return null; });
        assertEquals(Arrays.asList("1", "3"), examIds(db(() -> d.getExams("P1"))));
    }

    @Test
    public void cartListsEachPackageOnceAndEmpties() throws Exception {
        MasterDatabase d = database();
        db(() -> {
            d.addNewPackage(pack("P1", "VIDEO"));
            d.addNewPackage(pack("P2", "EXAM"));
            for (int i = 0; i < 2; i++) {
                CartTable c = new CartTable();
                c.setPackageId("P1");
                d.addToCart(c);
            }
            return null;
        });
        List<PackageTable> cart = db(d::getCartPackages);
        assertEquals(1, cart.size());
        assertEquals("P1", cart.get(0).getId());
        assertTrue(db(() -> d.checkCart("P1")) > 0);
        assertEquals(0, (int) db(() -> d.checkCart("P2")));
        db(() -> { d.deleteFromCart("P1"); return null; });
        assertTrue(db(d::getCartPackages).isEmpty());
        assertEquals(0, (int) db(() -> d.checkCart("P1")));
    }

    @Test
    public void purchaseSetsFlagAndEndDate() throws Exception {
        MasterDatabase d = database();
        db(() -> {
            d.addNewPackage(pack("P1", "EXAM"));
            d.addNewPackage(pack("P2", "EXAM"));
            return null;
        });
        assertFalse(db(() -> d.getPackagePurchasedStatus("P1")));
        assertEquals(2, db(() -> d.getTestSeries(false)).size());
        db(() -> { d.setPackagePurchased("P1", "2030-01-31"); return null; });
        PackageTable p = db(() -> d.getPackage("P1"));
        assertTrue(p.isPurchased());
        assertEquals("2030-01-31", p.getValidity());
        assertTrue(db(() -> d.getPackagePurchasedStatus("P1")));
        assertEquals(Arrays.asList("P1"), db(d::getPurchasedId));
        assertEquals("P1", db(() -> d.getTestSeries(true)).get(0).getId());
        assertEquals(1, db(() -> d.getTestSeries(false)).size());
        assertEquals(1, db(d::getMyTestSeries).size());
    }
}
