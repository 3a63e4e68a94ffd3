package com.prileto.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Part of the server stand-in (StubServer), not of the app.
 * Results of a submitted exam (results area), computed from every submitted attempt at that exam of
 * the package (exam_attempts.json with the total marks ExamApi gave at submission, and
 * exam_answers.json; the seeded students' and what the app sent) and the questions (questions.json):
 * <ul>
 * <li>Results/analysis/{packageId}/{examId}: MY_REPORT {MY_RANK, TOTAL_STUDENT, PERCENTILE,
 * BEST_SCORE, AVERAGE_SCORE} and QUESTION_STATS[], the session's student's answers with the
 * questions, correct answers, explanations and translations.</li>
 * <li>Results/rankVsMarks/…: RANK_VS_MARKS[] {RANK, MARKS}, one per score reached, best first.</li>
 * <li>Results/compareWithTopper/…: COMPARE_WITH_TOPPER {OBTAINED_MARKS, ACCURACY, ATTEMPT, CORRECT,
 * INCORRECT, TIME_TAKEN (s)}, each {MY, TOPPER, AVERAGE}.</li>
 * <li>Results/leaderBoard/…: LEADERBOARD[] {RANK, NAME, IMAGE, MARKS}, best first.</li>
 * </ul>
 * Rank: 1 + the attempts with more marks (equal marks share a rank). Percentile: the share of
 * attempts with marks up to the student's (100 for the best). Accuracy: correct per attempted
 * question in percent (100 with none attempted, as the app shows it). The topper: the best marks,
 * the earlier submission first on equal marks.
 */
class ResultApi {

    static void register(StubServer server) {
        server.route("Results/analysis", ResultApi::analysis);
        server.route("Results/rankVsMarks", ResultApi::rankVsMarks);
        server.route("Results/compareWithTopper", ResultApi::compareWithTopper);
        server.route("Results/leaderBoard", ResultApi::leaderBoard);
    }

    /** One submitted attempt with its counts. */
    private static final class Score {
        JSONObject attempt;
        double marks;
        int attempted, correct, incorrect, time;

        double accuracy() {
            return attempted > 0 ? correct * 100.0 / attempted : 100;
        }
    }

    /** The submitted attempts at the exam, best first (equal marks: the earlier submission). */
    private static List<Score> scores(Store store, String packageId, String examId) throws JSONException {
        List<Score> scores = new ArrayList<>();
        for (JSONObject a : ExamApi.attempts(store, packageId, examId)) {
            if (!a.optBoolean("IS_SUBMITTED")) continue;
            Score s = new Score();
            s.attempt = a;
            s.marks = a.optDouble("OBTAINED_MARKS", 0);
            for (JSONObject ans : store.where("exam_answers", "ATTEMPT_ID", a.getString("ID"))) {
                JSONObject q = store.find("questions", "ID", ans.getString("QUESTION_ID"));
                s.time += ans.optInt("TIME_TAKEN");
                if (!ans.optBoolean("ANSWERED")) continue;
                s.attempted++;
                if (ans.optInt("OPTION_SELECTED") == q.getInt("CORRECT_ANSWER")) s.correct++;
                else s.incorrect++;
            }
            scores.add(s);
        }
        scores.sort(Comparator.comparingDouble((Score s) -> -s.marks)
                .thenComparing(s -> s.attempt.optString("SUBMIT_DATE")));
        return scores;
    }

    private static int rank(List<Score> scores, double marks) {
        int rank = 1;
        for (Score s : scores) if (s.marks > marks) rank++;
        return rank;
    }

    private static Score mine(List<Score> scores, JSONObject student) throws JSONException {
        if (student == null) return null;
        for (Score s : scores) {
            if (s.attempt.getString("STUDENT_ID").equals(student.getString("ID"))) return s;
        }
        return null;
    }

    private static double round2(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static JSONObject analysis(StubServer.Request r) throws JSONException {
        JSONObject student = r.student();
        if (student == null) return Store.status("Session expired. Please log in again.");
        List<Score> scores = scores(r.store, r.arg(0), r.arg(1));
        Score me = mine(scores, student);
        if (me == null) return Store.status("You have not submitted this exam yet.");

        double best = scores.get(0).marks, total = 0;
        int upTo = 0;
        for (Score s : scores) {
            total += s.marks;
            if (s.marks <= me.marks) upTo++;
        }
        JSONObject report = new JSONObject()
                .put("MY_RANK", rank(scores, me.marks))
                .put("TOTAL_STUDENT", scores.size())
                .put("PERCENTILE", ExamApi.marks(round2(upTo * 100.0 / scores.size())))
                .put("BEST_SCORE", ExamApi.marks(best))
                .put("AVERAGE_SCORE", ExamApi.marks(round2(total / scores.size())));

        JSONArray stats = new JSONArray();
        for (JSONObject ans : ExamApi.answers(r.store, me.attempt.getString("ID"))) {
            JSONObject q = r.store.find("questions", "ID", ans.getString("QUESTION_ID"));
            stats.put(ExamApi.questionRow(ans, q, "EXPLANATION")
                    .put("CHAPTER", q.getString("CHAPTER"))
                    .put("OBTAINED_MARKS", ExamApi.obtained(ans, q))
                    .put("EXPLANATION", q.opt("EXPLANATION"))
                    .put("IMG_EXPLANATION", q.opt("IMG_EXPLANATION"))
                    .put("CORRECT_ANSWER", q.getInt("CORRECT_ANSWER")));
        }
        return new JSONObject().put("STATUS", "SUCCESS").put("MY_REPORT", report).put("QUESTION_STATS", stats);
    }

    private static JSONObject rankVsMarks(StubServer.Request r) throws JSONException {
        List<Score> scores = scores(r.store, r.arg(0), r.arg(1));
        JSONArray out = new JSONArray();
        Double last = null;
        for (Score s : scores) {
            if (last != null && last == s.marks) continue;
            last = s.marks;
            out.put(new JSONObject().put("RANK", rank(scores, s.marks)).put("MARKS", ExamApi.marks(s.marks)));
        }
        return new JSONObject().put("STATUS", "SUCCESS").put("RANK_VS_MARKS", out);
    }

    private interface Measure {
        double of(Score s);
    }

    private static JSONObject compare(List<Score> scores, Score me, Measure measure) throws JSONException {
        double total = 0;
        for (Score s : scores) total += measure.of(s);
        return new JSONObject()
                .put("MY", round2(measure.of(me)))
                .put("TOPPER", round2(measure.of(scores.get(0))))
                .put("AVERAGE", round2(total / scores.size()));
    }

    private static JSONObject compareWithTopper(StubServer.Request r) throws JSONException {
        List<Score> scores = scores(r.store, r.arg(0), r.arg(1));
        Score me = mine(scores, r.student());
        if (me == null) return Store.status("You have not submitted this exam yet.");
        JSONObject out = new JSONObject()
                .put("OBTAINED_MARKS", compare(scores, me, s -> s.marks))
                .put("ACCURACY", compare(scores, me, Score::accuracy))
                .put("ATTEMPT", compare(scores, me, s -> s.attempted))
                .put("CORRECT", compare(scores, me, s -> s.correct))
                .put("INCORRECT", compare(scores, me, s -> s.incorrect))
                .put("TIME_TAKEN", compare(scores, me, s -> s.time));
        return new JSONObject().put("STATUS", "SUCCESS").put("COMPARE_WITH_TOPPER", out);
    }

    private static JSONObject leaderBoard(StubServer.Request r) throws JSONException {
        List<Score> scores = scores(r.store, r.arg(0), r.arg(1));
        JSONArray out = new JSONArray();
        for (Score s : scores) {
            JSONObject student = r.store.find("students", "ID", s.attempt.getString("STUDENT_ID"));
            out.put(new JSONObject()
                    .put("RANK", rank(scores, s.marks))
                    .put("NAME", student == null ? "" : student.optString("NAME"))
                    .put("IMAGE", student == null ? JSONObject.NULL : student.opt("PHOTO"))
                    .put("MARKS", ExamApi.marks(s.marks)));
        }
        return new JSONObject().put("STATUS", "SUCCESS").put("LEADERBOARD", out);
    }
}
