/*
 * Keeps the app's data in one SQLite file and creates every table from SCHEMA the first time the
 * file is opened. Each public method gets the readable or writable database through
 * SQLiteOpenHelper and runs one query or change. Each query closes its cursor before returning, so
 * callers receive plain lists, maps, beans or counts. Most quiz lookups go through the two private
 * helpers, which turn two-column and one-column queries into a map or a list. Rows queued with
 * insertContentPendingJson are read back by getContentPendingJson and removed one at a time by
 * deleteContentPendingJson, using the id text that the read returned.
 */
package garmevo.infogeonlib.DatabaseHandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import garmevo.infogeonlib.POJO.HTMLScoreInfoDataBean;
import garmevo.infogeonlib.POJO.QuizHeaderListBean;
import garmevo.infogeonlib.POJO.QuizQuestionListBean;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.POJO.WebformReportBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The app's local store: quizzes, module documents, score records, rows waiting to be sent
 * (content_pending) and reports with their schedules and submissions. Times are unix seconds.
 */
public class InfogeonDatabaseHandler extends SQLiteOpenHelper {

    /**
     * onCreate runs only when the file does not exist yet. An edit to SCHEMA therefore does not
     * change a database that is already installed; only a new DATABASE_VERSION leads
     * SQLiteOpenHelper to call onUpgrade.
     */
    private static final String DATABASE_NAME = "infogeon.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Every column except the integer ids and the report times is TEXT, so lookups compare
     * strings, as in is_correct = '1'.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE quiz_header (quiz_id TEXT, mid TEXT, quiz_title TEXT, quiz_desc TEXT, quiz_feedback TEXT,"
                    + " quiz_is_pool TEXT, quiz_pass_perc TEXT)",
            "CREATE TABLE quiz_questions (ques_id TEXT, quiz_id TEXT, ques_type TEXT, answer_type TEXT,"
                    + " total_points TEXT, request_type TEXT)",
            // is_correct is "1" for a correct option
            "CREATE TABLE quiz_options (option_id TEXT, ques_id TEXT, quiz_id TEXT, option_text TEXT,"
                    + " option_points TEXT, is_correct TEXT)",
            "CREATE TABLE module_documents (docid TEXT, mid TEXT, doc_viewed TEXT, doc_completed TEXT)",
            // type "2": document metrics keyed by mid, type "3": a quiz result keyed by quiz id
            "CREATE TABLE content_pending (id INTEGER PRIMARY KEY AUTOINCREMENT, entity_id TEXT, type TEXT, json TEXT)",
            "CREATE TABLE html_score (id INTEGER PRIMARY KEY AUTOINCREMENT, docid TEXT, mid TEXT, score TEXT,"
                    + " taken_date TEXT, doc_type TEXT, doc_status TEXT, html_percent TEXT, doc_score_data TEXT)",
            "CREATE TABLE reports (rid INTEGER PRIMARY KEY, title TEXT, status TEXT)",
            "CREATE TABLE report_schedule (rid INTEGER, start_on INTEGER, end_on INTEGER)",
            "CREATE TABLE webform_report (rdid INTEGER PRIMARY KEY AUTOINCREMENT, rid INTEGER, status TEXT,"
                    + " is_submitted TEXT, submitted_on INTEGER)"
    };

    public InfogeonDatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : SCHEMA) {
            db.execSQL(table);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema so far.
    }

    /** Rows of two columns as a map of the first to the second. */
    private LinkedHashMap<String, String> queryMap(String sql, String... args) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        while (cursor.moveToNext()) {
            // A repeated first-column value overwrites the earlier entry but keeps its first
            // position, so only the last row read for that key survives.
            map.put(cursor.getString(0), cursor.getString(1));
        }
        cursor.close();
        return map;
    }

    /** The first column of every row. */
    private ArrayList<String> queryList(String sql, String... args) {
        ArrayList<String> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        while (cursor.moveToNext()) {
            list.add(cursor.getString(0));
        }
        cursor.close();
        return list;
    }

    /** Quiz id -> number of its questions. */
    public LinkedHashMap<String, String> getQuizQuestionsCount() {
        // A quiz with no questions is absent from the map rather than mapped to 0. Counts come
        // back as text, so three question rows for quiz 7 give "7" -> "3".
        return queryMap("SELECT quiz_id, COUNT(*) FROM quiz_questions GROUP BY quiz_id");
    }

    public QuizHeaderListBean getQuizDetailsById(String quizId, String mid) {
        QuizHeaderListBean bean = null;
        Cursor cursor = getReadableDatabase().rawQuery("SELECT quiz_title, quiz_desc, quiz_feedback, quiz_is_pool,"
                + " quiz_pass_perc FROM quiz_header WHERE quiz_id = ? AND mid = ?", new String[]{quizId, mid});
        // Returns null when no header matches both the quiz id and the mid; when several rows
        // match, only the first row read is used.
        if (cursor.moveToFirst()) {
            bean = new QuizHeaderListBean();
            bean.setQuiz_title(cursor.getString(0));
            bean.setQuiz_desc(cursor.getString(1));
            bean.setQuiz_feedback(cursor.getString(2));
            bean.setQuiz_is_pool(cursor.getString(3));
            bean.setQuiz_pass_perc(cursor.getString(4));
        }
        cursor.close();
        return bean;
    }

    public ArrayList<QuizQuestionListBean> getQuizQuestionsById(String quizId) {
        // Returns an empty list for an unknown quiz. With no ORDER BY, the questions come in the
        // order SQLite returns them.
        ArrayList<QuizQuestionListBean> questions = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT quiz_id, ques_id, ques_type, answer_type, total_points,"
                + " request_type FROM quiz_questions WHERE quiz_id = ?", new String[]{quizId});
        while (cursor.moveToNext()) {
            QuizQuestionListBean bean = new QuizQuestionListBean();
            bean.setQuiz_id(cursor.getString(0));
            bean.setQues_id(cursor.getString(1));
            bean.setQues_type(cursor.getString(2));
            bean.setAnswer_type(cursor.getString(3));
            bean.setTotal_points(cursor.getString(4));
            bean.setRequest_type(cursor.getString(5));
            questions.add(bean);
        }
        cursor.close();
        return questions;
    }

    /** Question id -> its correct option id, for the whole quiz. */
    public HashMap<String, String> getQuizAllAnswerPointsOptionsById(String quizId) {
        // queryMap keeps one value per key, so a question with two correct options maps to
        // whichever correct option is read last.
        return queryMap("SELECT ques_id, option_id FROM quiz_options WHERE quiz_id = ? AND is_correct = '1'", quizId);
    }

    /** Option id -> points, for one question. */
    public HashMap<String, String> getQuizAllAnswerPointsOptionsById(String quizId, String quesId) {
        return queryMap("SELECT option_id, option_points FROM quiz_options WHERE quiz_id = ? AND ques_id = ?", quizId, quesId);
    }

    /** Option id -> option text, for one question. */
    public HashMap<String, String> getQuizAllOptionsById(String quizId, String quesId) {
        return queryMap("SELECT option_id, option_text FROM quiz_options WHERE quiz_id = ? AND ques_id = ?", quizId, quesId);
    }

    /** The texts of one question's correct answers. */
    public ArrayList<String> getQuizAllCorrectAnswerOptionsById(String quizId, String quesId) {
        return queryList("SELECT option_text FROM quiz_options WHERE quiz_id = ? AND ques_id = ? AND is_correct = '1'",
                quizId, quesId);
    }

    /** The ids of one question's correct options. */
    public ArrayList<String> getQuizAllAnswersOptionsById(String quesId) {
        // Unlike the other option lookups, this one is not limited to one quiz, so a question id
        // used in two quizzes returns the correct options of both.
        return queryList("SELECT option_id FROM quiz_options WHERE ques_id = ? AND is_correct = '1'", quesId);
    }

    public long updateModulesDocumentsViewed(String docid, String viewed) {
        ContentValues values = new ContentValues();
        values.put("doc_viewed", viewed);
        // Returns the number of rows changed, widened to long. The result is 0 when docid is
        // absent, because update never inserts a row.
        return getWritableDatabase().update("module_documents", values, "docid = ?", new String[]{docid});
    }

    public long updateModulesDocumentsCompleted(String docid, String completed) {
        ContentValues values = new ContentValues();
        values.put("doc_completed", completed);
        return getWritableDatabase().update("module_documents", values, "docid = ?", new String[]{docid});
    }

    /** Stores the records and returns the row id of the last one. */
    public long insertHTMLTrainingPointsWithPercent(ArrayList<HTMLScoreInfoDataBean> scores) {
        // id stays 0 for an empty list. SQLiteDatabase.insert returns -1 for a row it cannot
        // store, so -1 comes back when the last insert fails, while earlier rows stay stored
        // because no transaction wraps the loop.
        long id = 0;
        for (HTMLScoreInfoDataBean score : scores) {
            ContentValues values = new ContentValues();
            values.put("docid", score.getDocid());
            values.put("mid", score.getMid());
            values.put("score", score.getScore());
            values.put("taken_date", score.getTaken_date());
            values.put("doc_type", score.getDocType());
            values.put("doc_status", score.getDocStatus());
            values.put("html_percent", score.getHtmlPercent());
            values.put("doc_score_data", score.getDocScoreData());
            id = getWritableDatabase().insert("html_score", null, values);
        }
        return id;
    }

    /** Queues json for sending and returns the new row's id. */
    public long insertContentPendingJson(String entityId, String type, String json) {
        ContentValues values = new ContentValues();
        values.put("entity_id", entityId);
        values.put("type", type);
        values.put("json", json);
        // Returns -1 when the row cannot be stored.
        return getWritableDatabase().insert("content_pending", null, values);
    }

    public int updateContentPendingJson(String id, String json) {
        ContentValues values = new ContentValues();
        values.put("json", json);
        // Returns 1 when the row exists and 0 when it has already been deleted.
        return getWritableDatabase().update("content_pending", values, "id = ?", new String[]{id});
    }

    /** The rows waiting to be sent, oldest first, each with id, entity_id, type and json. */
    public ArrayList<HashMap<String, String>> getContentPendingJson() {
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT id, entity_id, type, json FROM content_pending ORDER BY id", null);
        while (cursor.moveToNext()) {
            HashMap<String, String> row = new HashMap<>();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                // The keys are the column names id, entity_id, type and json. The integer id
                // arrives as text, such as "12", which is the form deleteContentPendingJson takes.
                row.put(cursor.getColumnName(i), cursor.getString(i));
            }
            rows.add(row);
        }
        cursor.close();
        return rows;
    }

    public int deleteContentPendingJson(String id) {
        // Returns 1 when the row was removed and 0 when it was already gone.
        return getWritableDatabase().delete("content_pending", "id = ?", new String[]{id});
    }

    /**
     * Reports with the given status. With a report id, that report only, and only while one of its
     * schedules is open now; with a submission id (rdid) too, a schedule that this submission falls
     * in does not count. An empty argument does not narrow the list.
     */
    public List<ReportListBean> getReportList(String status, String rid, String title, String rdid) {
        // DISTINCT makes a report with two open schedules appear only once.
        StringBuilder sql = new StringBuilder("SELECT DISTINCT r.rid, r.title FROM reports r");
        ArrayList<String> args = new ArrayList<>();
        if (!rid.isEmpty()) {
            // Unix seconds, the same unit as start_on and end_on. Both bounds are inclusive: a now
            // of 1000 matches a schedule from 900 to 1100 but not one from 1100 to 1200.
            String now = String.valueOf(System.currentTimeMillis() / 1000);
            sql.append(" JOIN report_schedule s ON s.rid = r.rid AND s.start_on <= ? AND s.end_on >= ?");
            args.add(now);
            args.add(now);
            if (!rdid.isEmpty()) {
                // With rdid "7" submitted at 950, the schedule from 900 to 1100 stops counting
                // because BETWEEN is inclusive. If that was the report's only open schedule, the
                // report drops out of the list.
                sql.append(" AND NOT EXISTS (SELECT 1 FROM webform_report w WHERE w.rdid = ?"
                        + " AND w.submitted_on BETWEEN s.start_on AND s.end_on)");
                args.add(rdid);
            }
        }
        // Bind arguments must follow placeholder order. The join's arguments are added before
        // status because the join text comes before the WHERE clause.
        sql.append(" WHERE r.status = ?");
        args.add(status);
        if (!rid.isEmpty()) {
            sql.append(" AND r.rid = ?");
            args.add(rid);
        }
        if (!title.isEmpty()) {
            sql.append(" AND r.title = ?");
            args.add(title);
        }
        List<ReportListBean> reports = new ArrayList<>();
        // toArray builds the bind array in the order the arguments were appended.
        Cursor cursor = getReadableDatabase().rawQuery(sql + " ORDER BY r.rid", args.toArray(new String[0]));
        while (cursor.moveToNext()) {
            ReportListBean bean = new ReportListBean();
            bean.setRid(cursor.getInt(0));
            bean.setTitle(cursor.getString(1));
            reports.add(bean);
        }
        cursor.close();
        return reports;
    }

    /**
     * Submissions of a report with the given status and submitted flag, the newest first; an empty
     * rdid does not narrow the list.
     */
    public List<WebformReportBean> getSubmittedReportList(String rid, String status, String isSubmitted, String rdid) {
        List<WebformReportBean> submissions = new ArrayList<>();
        // rdid is bound twice: the first ? tests for the empty string and the second matches the
        // id. An rdid of "" returns every matching submission, and "7" returns only that row, if
        // it matches the other filters.
        for (String id : queryList("SELECT rdid FROM webform_report WHERE rid = ? AND status = ? AND is_submitted = ?"
                + " AND (? = '' OR rdid = ?) ORDER BY submitted_on DESC", rid, status, isSubmitted, rdid, rdid)) {
            WebformReportBean bean = new WebformReportBean();
            // rdid is an integer primary key, so its text form always parses.
            bean.setRdid(Integer.parseInt(id));
            submissions.add(bean);
        }
        return submissions;
    }
}
