/*
 * Serves the exam routes of the stub server from the in-memory Store tables. packageExams lists a
 * package's exams with question count, summed marks and the session student's attempt progress,
 * where rank is one plus the number of submitted attempts with strictly higher marks. start checks
 * the session, the package row, a purchase or the demo flag, and the start date before it opens or
 * creates the attempt and returns its question rows. newAttempt gives each question an answer row
 * whose present options are shuffled by a Random seeded from the attempt ID's hash. update writes
 * the posted rows into that attempt, keeps a selection only if it is in the row's OPTIONS, and on
 * "true" scores and submits it. Dates are compared as "yyyy-MM-dd HH:mm:ss" strings.
 */
package com.prileto.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Part of the server stand-in (StubServer), not of the app.
 * Test series and exams (exam area), from the seed data:
 * <ul>
 * <li>exams.json {ID, NAME, DURATION (min), MULTI_LANGUAGE, STATUS}; questions.json {ID, EXAM_ID,
 * QUES_NO, SUBJECT, CHAPTER, MARKS, NEGATIVE_MARKS, LANGUAGE_ID, QUESTION, OPTION1..6, IMG_QUESTION,
 * IMG_OPTION1..6 (file names under img/question/{question|option1..6}/), CORRECT_ANSWER (an option
 * number), EXPLANATION, IMG_EXPLANATION, TRANSLATIONS[] {LANGUAGE_ID, QUESTION, OPTION1..6,
 * EXPLANATION}}; package_exams.json {ID, PACKAGE_ID, EXAM_ID, START_DATE, IS_DEMO, ORDERING, STATUS,
 * DELETED, MODIFIED}.</li>
 * <li>The attempts: exam_attempts.json {ID, STUDENT_ID, PACKAGE_ID, EXAM_ID, ATTEMPT_DATE,
 * IS_SUBMITTED, SUBMIT_DATE, OBTAINED_MARKS (total, once submitted), MODIFIED} and exam_answers.json,
 * one row a question {ID, ATTEMPT_ID, QUESTION_ID, QUES_NO, OPTIONS (display order), OPENED, REVIEW,
 * ANSWERED, OPTION_SELECTED, TIME_TAKEN (s), ATTEMPT_TIME, OBTAINED_MARKS (once submitted)}; seeded
 * for other students, created and filled by what the app sends.</li>
 * </ul>
 * Routes: Packages/exams/{packageId}[/{since}], Exams/start/{packageId}/{examId},
 * Exams/update/{packageId}/{examId}/{true|false}. A paid exam needs a running purchase
 * (purchases.json {STUDENT_ID, PACKAGE_ID, END_DATE}); a demo exam is open to every student.
 */
class ExamApi {

    static void register(StubServer server) {
        server.route("Packages/exams", ExamApi::packageExams);
        server.route("Exams/start", ExamApi::start);
        server.route("Exams/update", ExamApi::update);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    /** EXAMS[] of a package, with the session's student's attempt of each; a delta after SINCE. */
    private static JSONObject packageExams(StubServer.Request r) throws JSONException {
        String packageId = r.arg(0);
        JSONObject student = r.student();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : r.store.where("package_exams", "PACKAGE_ID", packageId)) {
            JSONObject exam = r.store.find("exams", "ID", row.getString("EXAM_ID"));
            List<JSONObject> questions = questions(r.store, row.getString("EXAM_ID"));
            double marks = 0;
            for (JSONObject q : questions) marks += q.getDouble("MARKS");
            JSONObject item = new JSONObject()
                    .put("ID", row.getString("ID"))
                    .put("DELETED", row.optBoolean("DELETED"))
                    .put("EXAM_ID", row.getString("EXAM_ID"))
                    .put("NAME", exam.getString("NAME"))
                    .put("QUESTION", questions.size())
                    .put("MARKS", (int) Math.round(marks))
                    .put("DURATION", exam.getInt("DURATION"))
                    .put("MULTI_LANGUAGE", exam.getBoolean("MULTI_LANGUAGE"))
                    .put("START_DATE", row.getString("START_DATE"))
                    .put("IS_DEMO", row.getBoolean("IS_DEMO"))
                    .put("ORDERING", row.getInt("ORDERING"))
                    .put("STATUS", row.getBoolean("STATUS") && exam.getBoolean("STATUS"))
                    .put("ATTEMPT_DATE", JSONObject.NULL);
            long modified = row.optLong("MODIFIED");
            List<JSONObject> attempts = attempts(r.store, packageId, row.getString("EXAM_ID"));
            for (JSONObject a : attempts) modified = Math.max(modified, a.optLong("MODIFIED"));
            JSONObject mine = student == null ? null : attemptOf(r.store, student.getString("ID"), packageId, row.getString("EXAM_ID"));
            if (mine != null) {
                int opened = 0, review = 0, answered = 0, time = 0;
                for (JSONObject ans : r.store.where("exam_answers", "ATTEMPT_ID", mine.getString("ID"))) {
                    if (ans.optBoolean("OPENED")) opened++;
                    if (ans.optBoolean("REVIEW")) review++;
                    if (ans.optBoolean("ANSWERED")) answered++;
                    time += ans.optInt("TIME_TAKEN");
                }
                boolean submitted = mine.optBoolean("IS_SUBMITTED");
                int submittedCount = 0, rank = 1;
                for (JSONObject a : attempts) {
                    if (!a.optBoolean("IS_SUBMITTED")) continue;
                    submittedCount++;
                    if (submitted && a.getDouble("OBTAINED_MARKS") > mine.getDouble("OBTAINED_MARKS")) rank++;
                }
                item.put("ATTEMPT_DATE", mine.getString("ATTEMPT_DATE"))
                        .put("RANK", submitted ? rank : 0)
                        .put("OBTAINED_MARKS", submitted ? marks(mine.getDouble("OBTAINED_MARKS")) : "0")
                        .put("TIME_TAKEN", time)
                        .put("OPENED", opened)
                        .put("REVIEW", review)
                        .put("ANSWERED", answered)
                        .put("TOTAL_ATTEMPT", submittedCount)
                        .put("IS_SUBMITTED", submitted)
                        .put("SUBMIT_DATE", mine.opt("SUBMIT_DATE"));
            }
            item.put("MODIFIED", modified);
            out.add(item);
        }
        out.sort(Comparator.comparingInt(o -> o.optInt("ORDERING")));
        return new JSONObject().put("STATUS", "SUCCESS").put("EXAMS", Store.since(out, r.arg(1)));
    }

    /** Opens (first time: creates) the student's attempt and sends its questions and progress. */
    private static JSONObject start(StubServer.Request r) throws JSONException {
        JSONObject student = r.student();
        if (student == null) return Store.status("Session expired. Please log in again.");
        String packageId = r.arg(0), examId = r.arg(1);
        JSONObject row = packageExam(r.store, packageId, examId);
        if (row == null) return Store.status("This exam is not available.");
        if (!row.getBoolean("IS_DEMO") && !purchased(r.store, student.getString("ID"), packageId)) {
            return Store.status("Buy this test series to take this exam.");
        }
        if (row.getString("START_DATE").compareTo(now()) > 0) return Store.status("This exam is not live yet.");
        JSONObject attempt = attemptOf(r.store, student.getString("ID"), packageId, examId);
        if (attempt != null && attempt.optBoolean("IS_SUBMITTED")) return Store.status("You have already submitted this exam.");
        if (attempt == null) attempt = newAttempt(r.store, student.getString("ID"), packageId, examId);

        JSONArray stats = new JSONArray();
        for (JSONObject ans : answers(r.store, attempt.getString("ID"))) {
            JSONObject q = r.store.find("questions", "ID", ans.getString("QUESTION_ID"));
            stats.put(questionRow(ans, q).put("ID", ans.getString("ID")).put("ATTEMPT_TIME", ans.opt("ATTEMPT_TIME")));
        }
        return new JSONObject().put("STATUS", "SUCCESS").put("EXAM_STATS", stats);
    }

    /** Keeps the posted rows of the student's open attempt; with true, submits and marks it. */
    private static JSONObject update(StubServer.Request r) throws JSONException {
        JSONObject student = r.student();
        if (student == null) return Store.status("Session expired. Please log in again.");
        JSONObject attempt = attemptOf(r.store, student.getString("ID"), r.arg(0), r.arg(1));
        if (attempt == null) return Store.status("This exam has not been started.");
        if (attempt.optBoolean("IS_SUBMITTED")) return Store.status("You have already submitted this exam.");
        boolean submit = "true".equals(r.arg(2));
        List<JSONObject> answers = r.store.where("exam_answers", "ATTEMPT_ID", attempt.getString("ID"));
        JSONArray rows = new JSONArray(r.body);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject sent = rows.getJSONObject(i);
            for (JSONObject ans : answers) {
                if (!ans.getString("ID").equals(sent.optString("ID"))) continue;
                int option = sent.optInt("OPTION_SELECTED");
                boolean answered = sent.optBoolean("ANSWERED")
                        && ("," + ans.getString("OPTIONS") + ",").contains("," + option + ",");
                String attemptTime = sent.optString("ATTEMPT_TIME", "null");
                ans.put("OPENED", sent.optBoolean("OPENED"))
                        .put("REVIEW", sent.optBoolean("REVIEW"))
                        .put("ANSWERED", answered)
                        .put("OPTION_SELECTED", answered ? option : 0)
                        .put("TIME_TAKEN", Math.max(0, sent.optInt("TIME_TAKEN")))
                        .put("ATTEMPT_TIME", "null".equals(attemptTime) ? JSONObject.NULL : attemptTime);
            }
        }
        if (submit) {
            double total = 0;
            for (JSONObject ans : answers) {
                double obtained = obtained(ans, r.store.find("questions", "ID", ans.getString("QUESTION_ID")));
                ans.put("OBTAINED_MARKS", obtained);
                total += obtained;
            }
            attempt.put("IS_SUBMITTED", true).put("SUBMIT_DATE", now()).put("OBTAINED_MARKS", total);
        }
        attempt.put("MODIFIED", Store.now());
        return Store.status("SUCCESS");
    }

    /** What an answer scores: the question's MARKS when right, minus its NEGATIVE_MARKS when wrong, 0 unanswered. */
    static double obtained(JSONObject answer, JSONObject question) throws JSONException {
        if (!answer.optBoolean("ANSWERED")) return 0;
        return answer.optInt("OPTION_SELECTED") == question.getInt("CORRECT_ANSWER")
                ? question.getDouble("MARKS") : -question.getDouble("NEGATIVE_MARKS");
    }

    /** The answers of an attempt, in question order. */
    static List<JSONObject> answers(Store store, String attemptId) {
        List<JSONObject> answers = store.where("exam_answers", "ATTEMPT_ID", attemptId);
        answers.sort(Comparator.comparingInt(o -> o.optInt("QUES_NO")));
        return answers;
    }

    /**
     * A question's row as the exam and its result send it: the question, its options in the
     * attempt's order, the student's answer, and its translations (QUESTION_LANGUAGE), which also
     * carry the translated keys given.
     */
    static JSONObject questionRow(JSONObject ans, JSONObject q, String... translated) throws JSONException {
        JSONObject s = new JSONObject()
                .put("QUES_NO", ans.getInt("QUES_NO"))
                .put("QUESTION_ID", q.getString("ID"))
                .put("SUBJECT", q.getString("SUBJECT"))
                .put("MARKS", q.getDouble("MARKS"))
                .put("NEGATIVE_MARKS", q.getDouble("NEGATIVE_MARKS"))
                .put("LANGUAGE_ID", q.getString("LANGUAGE_ID"))
                .put("QUESTION", q.getString("QUESTION"))
                .put("OPTIONS", ans.getString("OPTIONS"))
                .put("IMG_QUESTION", q.opt("IMG_QUESTION"));
        for (int k = 1; k <= 6; k++) {
            s.put("OPTION" + k, q.opt("OPTION" + k)).put("IMG_OPTION" + k, q.opt("IMG_OPTION" + k));
        }
        s.put("OPENED", ans.optBoolean("OPENED"))
                .put("REVIEW", ans.optBoolean("REVIEW"))
                .put("ANSWERED", ans.optBoolean("ANSWERED"))
                .put("OPTION_SELECTED", ans.optInt("OPTION_SELECTED"))
                .put("TIME_TAKEN", ans.optInt("TIME_TAKEN"));
        JSONArray languages = new JSONArray();
        JSONArray translations = q.optJSONArray("TRANSLATIONS");
        for (int i = 0; translations != null && i < translations.length(); i++) {
            JSONObject t = translations.getJSONObject(i);
            JSONObject l = new JSONObject().put("LANGUAGE_ID", t.getString("LANGUAGE_ID")).put("QUESTION", t.getString("QUESTION"));
            for (int k = 1; k <= 6; k++) l.put("OPTION" + k, t.opt("OPTION" + k));
            for (String key : translated) l.put(key, t.opt(key));
            languages.put(l);
        }
        return s.put("QUESTION_LANGUAGE", languages);
    }

    static List<JSONObject> questions(Store store, String examId) throws JSONException {
        List<JSONObject> questions = store.where("questions", "EXAM_ID", examId);
        questions.sort(Comparator.comparingInt(o -> o.optInt("QUES_NO")));
        return questions;
    }

    static JSONObject packageExam(Store store, String packageId, String examId) throws JSONException {
        for (JSONObject row : store.where("package_exams", "PACKAGE_ID", packageId)) {
            if (row.getString("EXAM_ID").equals(examId) && !row.optBoolean("DELETED") && row.optBoolean("STATUS")) return row;
        }
        return null;
    }

    /** The attempts at an exam of a package, every student's. */
    static List<JSONObject> attempts(Store store, String packageId, String examId) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : store.where("exam_attempts", "EXAM_ID", examId)) {
            if (a.getString("PACKAGE_ID").equals(packageId)) out.add(a);
        }
        return out;
    }

    static JSONObject attemptOf(Store store, String studentId, String packageId, String examId) throws JSONException {
        for (JSONObject a : attempts(store, packageId, examId)) {
            if (a.getString("STUDENT_ID").equals(studentId)) return a;
        }
        return null;
    }

    static boolean purchased(Store store, String studentId, String packageId) throws JSONException {
        String today = now().substring(0, 10);
        for (JSONObject p : store.where("purchases", "PACKAGE_ID", packageId)) {
            if (p.getString("STUDENT_ID").equals(studentId) && p.getString("END_DATE").compareTo(today) >= 0) return true;
        }
        return false;
    }

    /** A new attempt: one row a question, in the exam's order, each with its options shuffled. */
    private static JSONObject newAttempt(Store store, String studentId, String packageId, String examId) throws JSONException {
        JSONObject attempt = store.insert("exam_attempts", new JSONObject()
                .put("STUDENT_ID", studentId).put("PACKAGE_ID", packageId).put("EXAM_ID", examId)
                .put("ATTEMPT_DATE", now()).put("IS_SUBMITTED", false).put("SUBMIT_DATE", JSONObject.NULL)
                .put("OBTAINED_MARKS", JSONObject.NULL).put("MODIFIED", Store.now()));
        Random random = new Random(attempt.getString("ID").hashCode());
        for (JSONObject q : questions(store, examId)) {
            List<String> options = new ArrayList<>();
            for (int k = 1; k <= 6; k++) {
                if (!q.isNull("OPTION" + k) || !q.isNull("IMG_OPTION" + k)) options.add(String.valueOf(k));
            }
            Collections.shuffle(options, random);
            store.insert("exam_answers", new JSONObject()
                    .put("ATTEMPT_ID", attempt.getString("ID")).put("QUESTION_ID", q.getString("ID"))
                    .put("QUES_NO", q.getInt("QUES_NO")).put("OPTIONS", String.join(",", options))
                    .put("OPENED", false).put("REVIEW", false).put("ANSWERED", false).put("OPTION_SELECTED", 0)
                    .put("TIME_TAKEN", 0).put("ATTEMPT_TIME", JSONObject.NULL).put("OBTAINED_MARKS", JSONObject.NULL));
        }
        return attempt;
    }

    /** Marks as the app shows them: "8" or "7.5". */
    static String marks(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }
}
