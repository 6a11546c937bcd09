/*
 * Runs QuizResultOverviewActivity on a quiz seeded into the app's database and checks how answers
 * become points, how many questions count as right, and whether the quiz is passed. A fresh result
 * is also written back. That covers completion flags on the document, a score row, outbox rows in
 * content_pending, a pending upload job and media copies in StandInServer's S3 folder. Other tests
 * cover pooled quizzes, a zero pass mark and the start-screen view that stores nothing. They also
 * cover the offline outbox, the summary list and the push service that sends pending rows once a
 * session is stored.
 */
package garmevo.infogeonlib.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.QuizQuestionListBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.StandInTest;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInServer;

public class QuizResultJobsTest extends StandInTest {
    /**
     * The Robolectric application, used to open the same database the screens read and write.
     */
    private Context context;
    private InfogeonDatabaseHandler db;

    /**
     * Seeds quiz q1 of module m1 for document d1 with six question rows. Five are scored, worth 2,
     * 4, 1, 1 and 1 points (9 in all), which is why showResult passes totalQuesCount 5 and most
     * tests pass totalPoints 9; the sixth is a Message row worth 0. Option 11 is right for
     * question 1, options 21 and 22 together for question 2, and Exit A for question 3.
     */
    @Before
    public void makeQuiz() {
        context = RuntimeEnvironment.getApplication();
        db = new InfogeonDatabaseHandler(context);
        sql("INSERT INTO quiz_header VALUES ('q1', 'm1', 'Safety quiz', 'Ten minutes', '1', '0', '50')",
                "INSERT INTO module_documents VALUES ('d1', 'm1', '0', '0')",
                "INSERT INTO quiz_questions VALUES ('1', 'q1', 'Question', 'Single Select', '2', '')",
                "INSERT INTO quiz_questions VALUES ('2', 'q1', 'Question', 'Multi Select', '4', '')",
                "INSERT INTO quiz_questions VALUES ('3', 'q1', 'Question', 'Short Text', '1', '')",
                "INSERT INTO quiz_questions VALUES ('4', 'q1', 'Question', 'Long Text', '1', '')",
                "INSERT INTO quiz_questions VALUES ('5', 'q1', 'Question', 'Request Media', '1', 'Image(JPG)')",
                "INSERT INTO quiz_questions VALUES ('6', 'q1', 'Message', 'Single Select', '0', '')",
                "INSERT INTO quiz_options VALUES ('11', '1', 'q1', 'Helmet', '2', '1')",
                "INSERT INTO quiz_options VALUES ('12', '1', 'q1', 'Cap', '0', '0')",
                "INSERT INTO quiz_options VALUES ('21', '2', 'q1', 'Gloves', '2', '1')",
                "INSERT INTO quiz_options VALUES ('22', '2', 'q1', 'Boots', '2', '1')",
                "INSERT INTO quiz_options VALUES ('23', '2', 'q1', 'Scarf', '0', '0')",
                "INSERT INTO quiz_options VALUES ('31', '3', 'q1', 'Exit A', '1', '1')");
        // cmid and the user's names feed the media upload folder and file name checked in the
        // first test.
        prefs().edit().putString("cmid", "22").putString("first_name", "Anna").putString("last_name", "Lee").commit();
    }

    /**
     * allQuestionsList and startTime are static, so without this reset a pooled draw or start time
     * would leak into the next test.
     */
    @After
    public void resetHolders() {
        QuizQuestionsActivity.allQuestionsList.clear();
        QuizStartOverviewActivity.startTime = "0";
    }

    private void sql(String... statements) {
        for (String statement : statements) {
            db.getWritableDatabase().execSQL(statement);
        }
    }

    /**
     * Returns the first column of the first row, or null when the query finds no row; counts come
     * back as text.
     */
    private String value(String query) {
        Cursor cursor = db.getReadableDatabase().rawQuery(query, null);
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }

    /**
     * Opens the result screen as a finished quiz would, with a start time 90 seconds back and the
     * answers keyed by question id. fromStart chooses between the start-screen view and a fresh
     * submission.
     */
    private QuizResultOverviewActivity showResult(HashMap<String, String> answers, float totalPoints, boolean fromStart)
            throws InterruptedException {
        long now = System.currentTimeMillis() / 1000;
        Intent intent = new Intent(context, QuizResultOverviewActivity.class).putExtra("quiz_id", "q1").putExtra("mid", "m1")
                .putExtra("guid", "device-1").putExtra("startTime", String.valueOf(now - 90)).putExtra("docid", "d1")
                .putExtra("position", 0).putExtra("totalPoints", totalPoints).putExtra("totalQuesCount", 5)
                .putExtra("qAnswers", answers).putExtra("fromStart", fromStart);
        QuizResultOverviewActivity activity = Robolectric.buildActivity(QuizResultOverviewActivity.class, intent)
                .setup().visible().get();
        // Scoring runs on its own thread, then shows its results on the main thread.
        for (int i = 0; i < 2000 && ((TextView) activity.findViewById(R.id.quizQuestions)).getText().length() == 0; i++) {
            // Waits at most 2000 rounds of 10 ms, about 20 seconds, until the question count
            // shows; each round idles the main looper so the posted results can run.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One last idle flushes main-thread work still queued when the count appeared, so the
        // assertions see the settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(QuizResultOverviewActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Pairs alternate question id and answer; a multi-select answer is list text such as [21, 22],
     * and a media answer is a file path.
     */
    private static HashMap<String, String> answers(String... pairs) {
        HashMap<String, String> answers = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            answers.put(pairs[i], pairs[i + 1]);
        }
        return answers;
    }

    @Test
    public void freshSubmissionIsScoredStoredQueuedAndItsMediaUploaded() throws Exception {
        // A five-byte file under target is the media answer whose bytes must reach the upload
        // folder unchanged.
        File photo = new File("target/photo.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3, 4, 5});
        QuizResultOverviewActivity activity = showResult(answers("1", "11", "2", "[21, 22]", "3", "Exit A",
                "4", "Any words", "5", photo.getAbsolutePath()), 9, false);

        assertEquals("Safety quiz", text(activity, R.id.quizTitle));
        // All five scored questions are right: 2 + 4 + 1 + 1 + 1 gives 9 points and 5/5.
        assertEquals("9", text(activity, R.id.quizPoints));
        assertEquals("5/5", text(activity, R.id.quizQuestions));
        assertEquals(context.getString(R.string.passed_this_quiz), ShadowToast.getTextOfLatestToast());
        // Passing marks the document both viewed and completed.
        assertEquals("1", value("SELECT doc_viewed FROM module_documents WHERE docid = 'd1'"));
        assertEquals("1", value("SELECT doc_completed FROM module_documents WHERE docid = 'd1'"));
        // The score is stored as a float, so 9 reads back as 9.0 while the screen shows 9.
        assertEquals("9.0", value("SELECT score FROM html_score WHERE docid = 'q1'"));
        // Two outbox rows are queued: type 2 for module m1 and type 3 holding the result JSON.
        assertEquals("m1", value("SELECT entity_id FROM content_pending WHERE type = '2'"));
        JSONObject result = new JSONObject(value("SELECT json FROM content_pending WHERE type = '3'"));
        assertEquals("9", result.getJSONObject("header").getString("score"));
        // Six value rows, as many as the seeded question rows.
        assertEquals(6, result.getJSONArray("values").length());
        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The submission must leave a pending job with id 4 scheduled.
        assertNotNull(jobs.getPendingJob(4));

        // Uploads land under the bucket path ending in the stored cmid 22, with file names that
        // begin with the stored first and last names joined by underscores.
        Path folder = StandInServer.s3Folder.resolve("quiz-media-bucket/apps.vendor.example/22/quiz");
        try (Stream<Path> files = Files.list(folder)) {
            Path uploaded = files.filter(f -> f.getFileName().toString().startsWith("Anna_Lee_")).findFirst().get();
            assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(uploaded));
        }
    }

    @Test
    public void wrongAndPartialAnswersScoreOnlyTheirOptionPoints() throws Exception {
        // Every answer misses. Option 12 earns 0, [21, 23] earns only option 21's 2 points,
        // lowercase exit a does not match Exit A, and the empty text and media answers earn
        // nothing. That gives 2 points but 0/5, since a question counts only when fully right, and
        // the quiz is failed.
        QuizResultOverviewActivity activity = showResult(answers("1", "12", "2", "[21, 23]", "3", "exit a",
                "4", "", "5", ""), 9, false);

        assertEquals("2", text(activity, R.id.quizPoints));
        assertEquals("0/5", text(activity, R.id.quizQuestions));
        assertEquals(context.getString(R.string.you_have_failed_quiz), ShadowToast.getTextOfLatestToast());
        // Failing leaves doc_completed at 0.
        assertEquals("0", value("SELECT doc_completed FROM module_documents WHERE docid = 'd1'"));
    }

    @Test
    public void aQuestionThatCannotBeScoredLeavesTheOthersScored() throws Exception {
        // With no option of question 1 marked correct, answer 11 earns nothing there, while Exit A
        // still earns question 3's point, giving 1 and 1/5.
        sql("UPDATE quiz_options SET is_correct = '0' WHERE ques_id = '1'");
        QuizResultOverviewActivity activity = showResult(answers("1", "11", "3", "Exit A"), 9, false);
        assertEquals("1", text(activity, R.id.quizPoints));
        assertEquals("1/5", text(activity, R.id.quizQuestions));
        assertEquals("1.0", value("SELECT score FROM html_score WHERE docid = 'q1'"));
    }

    @Test
    public void twoMediaAnswersOfOneTypeAreUploadedUnderTheirOwnNames() throws Exception {
        // A second media question of the same type means two uploads that must not share a name.
        sql("INSERT INTO quiz_questions VALUES ('7', 'q1', 'Question', 'Request Media', '1', 'Image(JPG)')");
        File first = new File("target/first.jpg"), second = new File("target/second.jpg");
        Files.write(first.toPath(), new byte[]{1, 1});
        Files.write(second.toPath(), new byte[]{2, 2});
        showResult(answers("5", first.getAbsolutePath(), "7", second.getAbsolutePath()), 9, false);

        JSONArray rows = new JSONObject(value("SELECT json FROM content_pending WHERE type = '3'")).getJSONArray("values");
        Path folder = StandInServer.s3Folder.resolve("quiz-media-bucket/apps.vendor.example/22/quiz");
        // In each value row, option_path is the local file and option_text the uploaded name;
        // matching bytes per row shows neither upload overwrote the other.
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            assertArrayEquals(Files.readAllBytes(Path.of(row.getString("option_path"))),
                    Files.readAllBytes(folder.resolve(row.getString("option_text"))));
        }
    }

    @Test
    public void pooledQuizIsScoredOnTheDrawnQuestionsAndPassesAtThePassMark() throws Exception {
        // The drawn list holds only question 1, so the correct answer to question 2 is not
        // counted.
        QuizQuestionListBean drawn = new QuizQuestionListBean();
        drawn.setQuiz_id("q1");
        drawn.setQues_id("1");
        drawn.setQues_type("Question");
        drawn.setAnswer_type("Single Select");
        drawn.setTotal_points("2");
        QuizQuestionsActivity.allQuestionsList.add(drawn);
        sql("UPDATE quiz_header SET quiz_is_pool = '1'");

        QuizResultOverviewActivity activity = showResult(answers("1", "11", "2", "[21, 22]"), 4, false);
        // 2 points out of the 4 given as total is exactly half, which passes.
        assertEquals("2", text(activity, R.id.quizPoints));
        assertEquals("1/5", text(activity, R.id.quizQuestions));
        assertEquals(context.getString(R.string.passed_this_quiz), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passMarkZeroCompletesTheDocumentWhateverTheScore() throws Exception {
        // With the pass percentage at 0, even the zero score from option 12 completes the
        // document.
        sql("UPDATE quiz_header SET quiz_pass_perc = '0'");
        showResult(answers("1", "12"), 9, false);
        assertEquals("1", value("SELECT doc_completed FROM module_documents WHERE docid = 'd1'"));
    }

    @Test
    public void openedFromTheStartScreenItShowsTheScoreWithoutStoringIt() throws Exception {
        // Opened from the start screen, the score is still computed and shown, but neither the
        // outbox nor html_score gets a row.
        QuizResultOverviewActivity activity = showResult(answers("1", "11"), 9, true);
        assertEquals("2", text(activity, R.id.quizPoints));
        assertEquals("0", value("SELECT COUNT(*) FROM content_pending"));
        assertEquals("0", value("SELECT COUNT(*) FROM html_score"));
    }

    @Test
    public void offlineSubmissionOffersTheOutboxWhichListsIt() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the submission stays queued and a popup offers the outbox.
        shadowOf(manager).setActiveNetworkInfo(null);
        QuizResultOverviewActivity activity = showResult(answers("1", "11"), 9, false);

        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        // The positive button opens OutBoxListActivity, which lists the two queued rows in order:
        // the module's document time, then the quiz result.
        popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent outbox = shadowOf(activity).getNextStartedActivity();
        assertEquals(OutBoxListActivity.class.getName(), outbox.getComponent().getClassName());

        OutBoxListActivity list = Robolectric.buildActivity(OutBoxListActivity.class, outbox).setup().get();
        android.widget.ListView rows = list.findViewById(R.id.outboxList);
        assertEquals("Document time m1", rows.getAdapter().getItem(0));
        assertEquals("Quiz result q1", rows.getAdapter().getItem(1));
    }

    @Test
    public void summaryShowsTheAnswersHandedIn() throws Exception {
        QuizResultOverviewActivity activity = showResult(answers("1", "11"), 9, true);
        // The summary button passes the answers on, and each list item pairs a question id with
        // its chosen option.
        activity.findViewById(R.id.quizSummaryButton).performClick();
        Intent summary = shadowOf(activity).getNextStartedActivity();
        QuizSummaryListActivity list = Robolectric.buildActivity(QuizSummaryListActivity.class, summary).setup().get();
        assertEquals("1: 11", ((android.widget.ListView) list.findViewById(R.id.summaryList)).getAdapter().getItem(0));
    }

    @Test
    public void pushServiceSendsPendingRowsWithTheSessionAndKeepsRefusedOnes() throws Exception {
        // One queued quiz result row, type 3, with a minimal header and no values.
        db.insertContentPendingJson("q1", "3", "{\"header\":{\"quiz_id\":\"q1\"},\"values\":[]}");
        ConnectionPushDataToSever service = Robolectric.buildService(ConnectionPushDataToSever.class).create().get();
        // No Cookie or token is stored yet, so this run must leave the row in place.
        service.onHandleWork(new Intent());
        assertEquals("1", value("SELECT COUNT(*) FROM content_pending"));

        // Logs in through the web service directly and stores Cookie as session_name=sessid plus
        // the token, under the same keys InfogeonUtil.getCookieToken reads.
        JSONObject login = new JSONObject(WebServiceUtil.callWebserviceLoginUser("anna@company.example", "secret-anna",
                "https://apps.company.example/infocapture/user/login"));
        prefs().edit().putString("Cookie", login.getString("session_name") + "=" + login.getString("sessid"))
                .putString("token", login.getString("token")).commit();
        // uploads records each request the server received; its size before the run marks where
        // the new entry will appear.
        int sent = StandInServer.uploads.size();
        service.onHandleWork(new Intent());
        assertEquals("0", value("SELECT COUNT(*) FROM content_pending"));
        assertEquals(sent + 1, StandInServer.uploads.size());
        // The new entry names the result endpoint, the session's uid 101 and the JSON body, and no
        // document metrics call is made for this row.
        assertTrue(StandInServer.uploads.get(sent).startsWith("/api_endpoint/info_quiz_result/upload 101 {\"header\""));
        assertFalse(StandInServer.uploads.get(sent).contains("info_document_metrics"));
    }
}
