/*
 * Shows the result screen after a quiz: it reads the quiz identifiers and the answer map from the
 * launching intent, loads quiz details from the local database, scores each answer and shows the
 * points and the right-answer count. On a fresh submission (fromStart false) it also queues a
 * time-spent metrics row and, once scoring ends, stores a score row and a pending JSON row, then
 * either enqueues the push service when online or offers the outbox when offline.
 * customInitialization drives everything from onCreate; setPointsScored runs on a worker thread,
 * may upload media answers through the S3 client built by credentialsProvider, and hands its
 * totals to showPointsScored on the main thread, which then calls setUpDataToSendQuizResutls.
 * These steps share state through fields such as bean, questionAnswers, totalPoints and pendingId,
 * and through static lists held by QuizQuestionsActivity and ModuleDocumentShowcaseActivity.
 */
package garmevo.infogeonlib.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.HTMLScoreInfoDataBean;
import garmevo.infogeonlib.POJO.QuizHeaderListBean;
import garmevo.infogeonlib.POJO.QuizOptionListBean;
import garmevo.infogeonlib.POJO.QuizQuestionListBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.PutObjectRequest;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuizResultOverviewActivity extends AppCompatActivity  {
    CustomFontTextView quizTitle;

    CustomFontTextView quizDesc;
    CustomFontTextView quizQuestions;
    CustomFontTextView quizPoints;
    CustomFontTextView quizFinshButton;
    CustomFontTextView quizSummaryButton;

    LinkedHashMap<String, String> quizQuestionsCount= new LinkedHashMap<>();
    Context context;
    /**
     * Index into ModuleDocumentShowcaseActivity.modulesDocList of the document whose viewed and
     * completed flags this screen sets; it is read from the "position" extra with default 0, and
     * being static it is shared by every instance of this activity.
     */
    public static int position;
    ArrayList<QuizOptionListBean> allOptionsList = new ArrayList();

    /**
     * Maps question id to the answer string: an option id for Single Select, a bracketed comma
     * list such as "[3, 7]" for Multi Select, free text for text questions and a local file path
     * for Request Media. It is replaced by the "qAnswers" extra in customInitialization.
     */
    HashMap<String, String> questionAnswers = new HashMap();
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    SharedPreferences.Editor editSharedPreferences;
    private SharedPreferences sharedPreferences;
    /**
     * Quiz details loaded by setQuizDetailsView; while null, the pool-list choice, the percentage
     * and the pass check are all skipped.
     */
    QuizHeaderListBean bean = null;
    AlertDialog adMainOutbox;private String quiz_id;
    private String mid;
    private String guid;
    private String startTime;
    /**
     * True when the screen only reviews a quiz rather than finishing one; then no metrics, no pass
     * toast and no result storage or upload take place.
     */
    private boolean fromStart = false;
    private String docid;
    String cmid;
    String fullName = "";
    /**
     * Maximum points passed in by the caller; when it is zero the pass percentage is computed from
     * question counts instead of points.
     */
    public float totalPoints = 0;
    public int totalQuesCount = 0;
    ProgressDialog progressBar;
    public long scoreInsetId = 0;
    /**
     * Row id of the pending result JSON; zero means no row yet, so setUpDataToSendQuizResutls
     * inserts, and any later call in the same activity updates that row instead of adding a second
     * one.
     */
    public long pendingId = 0;
    /**
     * Media naming state, overwritten for each Request Media question while scoring runs on the
     * worker thread.
     */
    String fpath;
    String mediaPath;
    String responsePath;
    /**
     * Built in credentialsProvider during onCreate, before the scoring thread that calls putObject
     * is started.
     */
    AmazonS3 s3;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_result_summary_layout);
        customInitialization();
    }

    private void customInitialization() {
        context = this;
        sharedPreferences = getSharedPreferences("infogeon", MODE_PRIVATE);
        editSharedPreferences = sharedPreferences.edit();
        cmid = sharedPreferences.getString("cmid", "");
        // Prefix for uploaded media object names; with both name preferences missing it is just
        // "_".
        fullName = sharedPreferences.getString("first_name", "") + "_" + sharedPreferences.getString("last_name", "");

        quizTitle = (CustomFontTextView) findViewById(R.id.quizTitle);
        quizDesc = (CustomFontTextView) findViewById(R.id.quizDescription);
        quizQuestions = (CustomFontTextView) findViewById(R.id.quizQuestions);
        quizPoints = (CustomFontTextView) findViewById(R.id.quizPoints);
        quizFinshButton =  findViewById(R.id.quizFinishButton);

        quizSummaryButton =   findViewById(R.id.quizSummaryButton);
        fromStart = getIntent().getBooleanExtra("fromStart", false);
        quiz_id = getIntent().getStringExtra("quiz_id");
        mid = getIntent().getStringExtra("mid");
        guid = getIntent().getStringExtra("guid");
        startTime = getIntent().getStringExtra("startTime");
        docid = getIntent().getStringExtra("docid");
        position = getIntent().getIntExtra("position", 0);
        totalPoints = getIntent().getFloatExtra("totalPoints", 0);
        totalQuesCount = getIntent().getIntExtra("totalQuesCount", 0);
        // If the extra is absent this becomes null; each question's lookup then throws inside
        // setPointsScored's per-question catch, so nothing is scored and the totals stay zero.
        questionAnswers = (HashMap<String, String>) getIntent().getSerializableExtra("qAnswers");
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);
        quizQuestionsCount = infogeonDatabaseHandler.getQuizQuestionsCount();
        // Blocking, non-cancelable spinner shown while a fresh submission is processed;
        // setUpDataToSendQuizResutls dismisses it on both the online and offline paths.
        progressBar = new ProgressDialog(QuizResultOverviewActivity.this);
        progressBar.setMessage("Please wait..Uploading files to server.");
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.setIndeterminate(true);
        progressBar.setCancelable(false);
        // Must run before the scoring thread starts, because setPointsScored uses s3 for media
        // uploads.
        credentialsProvider();

        // A fresh submission shows the spinner and a thank-you toast, and queues the time-spent
        // metrics before scoring begins.
        if(!fromStart) {
            progressBar.show();
            InfogeonUtil.showToast(this, getResources().getString(R.string.thank_you_for_submitting));
            uploadDocumentMetricsDataToServer();
        }
        // Loads bean and sets the summary button's visibility before any scoring reads bean.
        setQuizDetailsView();
        quizFinshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        quizSummaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The summary screen receives the same answer map; this screen finishes so going
                // back does not return to it.
                Intent intent = new Intent(QuizResultOverviewActivity.this, QuizSummaryListActivity.class);
                intent.putExtra("qAnswers", questionAnswers);
                startActivity(intent);
                finish();
            }
        });
        // Marks the document viewed on every visit, including review visits with fromStart true.
        updateDocumentViewedStatus();
        // Scoring runs off the main thread because it may call s3.putObject, which is blocking
        // network I/O; its results are shown on the main thread. It starts after setQuizDetailsView
        // so that bean is already loaded for the pool and pass checks.
        new Thread(new Runnable() {
            @Override
            public void run() {
                setPointsScored();
            }
        }).start();

    }


    /**
     * Builds the result payload: a header with device key, mid, quiz id, score and time, plus the
     * answer rows from setPointsScored. The "#.##" format drops trailing zeros, so 7.5 becomes
     * "7.5", 7.456 becomes "7.46" and 8.0 becomes "8". The local score row is written first, then
     * the pending row of type "3" keyed by quiz_id is inserted or updated. Any exception is logged
     * and stops the remaining steps.
     */
    private void setUpDataToSendQuizResutls(float totPoints, JSONArray jsonArray,float percent) {
        try {
            DecimalFormat decimalFormat = new DecimalFormat("#.##");
            JSONObject allJsonObj = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("device_key", guid);
            jsonObject.put("device_type", "0");
            jsonObject.put("mid",mid);
            jsonObject.put("quiz_id", quiz_id);
            jsonObject.put("score", decimalFormat.format(totPoints));
            jsonObject.put("taken_time", InfogeonUtil.getUnixTime());
            allJsonObj.put("header", jsonObject);
            allJsonObj.put("values", jsonArray);
            saveQuizResultOffline(totPoints,percent);
            // Insert on the first call, update afterwards, so repeated submissions from this
            // activity reuse one pending row.
            if(pendingId==0){
                pendingId =  infogeonDatabaseHandler.insertContentPendingJson(quiz_id, "3", allJsonObj.toString());
            }else{
                infogeonDatabaseHandler.updateContentPendingJson(String.valueOf(pendingId), allJsonObj.toString());

            }
            // Online, the push service is enqueued and the spinner closed; offline, the JSON stays
            // in the pending table and the user is told to use the outbox.
            if (InfogeonUtil.isOnline(this)) {
                Intent mServiceIntent = new Intent(this, ConnectionPushDataToSever.class);
                ConnectionPushDataToSever.enqueueWork(this, mServiceIntent);
                progressBar.dismiss();
            }else{
                if (progressBar != null) {
                    progressBar.dismiss();
                }
                showQuizOfflineSubmissionPopup();
                progressBar.dismiss();
            }
            System.out.println("quiz result json" + allJsonObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The Outbox button opens OutBoxListActivity and finishes this screen; Ok only closes the
     * dialog. The shown dialog is kept in adMainOutbox so onStop can dismiss it, and any failure
     * while building it is ignored.
     */
    private void showQuizOfflineSubmissionPopup(){
        try {
            String msgOflinePost = getString(R.string.looks_youre_offline) +" "+"\n"+
                    getResources().getString(R.string.data_not_pushed)+ getResources().getString(R.string.connect_to_internet_outbox);
            final AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setCancelable(false)
                    .setTitle("Alert!")
                    .setMessage(msgOflinePost)
                    .setPositiveButton(getResources().getString(R.string.outbox), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(QuizResultOverviewActivity.this, OutBoxListActivity.class);
                            startActivity(intent);
                            finish();

                        }
                    })
                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });

            adMainOutbox = builder1.show();
        }catch (Exception ignored){

        }
    }

    /**
     * Stores one score row with docType "1", docStatus "0", the percentage as a string and the
     * answer map's toString as score data. The returned id goes to scoreInsetId; on any exception
     * nothing is stored and scoreInsetId keeps its previous value.
     */
    private void saveQuizResultOffline(float totPoints,float percent) {
        try {
            ArrayList<HTMLScoreInfoDataBean> htmlTrainingPointsDataBean = new ArrayList<>();
            HTMLScoreInfoDataBean hTrainingPointsDataBean = new HTMLScoreInfoDataBean();
            hTrainingPointsDataBean.setDocid(quiz_id);
            hTrainingPointsDataBean.setMid(mid);
            hTrainingPointsDataBean.setScore(String.valueOf(totPoints));
            hTrainingPointsDataBean.setTaken_date(InfogeonUtil.getUnixTime());
            hTrainingPointsDataBean.setDocType("1");
            hTrainingPointsDataBean.setDocStatus("0");
            hTrainingPointsDataBean.setHtmlPercent(String.valueOf(percent));
            hTrainingPointsDataBean.setDocScoreData(questionAnswers.toString());
            htmlTrainingPointsDataBean.add(hTrainingPointsDataBean);
            scoreInsetId = infogeonDatabaseHandler.insertHTMLTrainingPointsWithPercent(htmlTrainingPointsDataBean);
        } catch (Exception ignored) {

        }
    }

    /**
     * Sets the viewed flag for docid in the database, then sets it on the in-memory module list at
     * position so the list screen shows it without reloading. A NullPointerException, such as the
     * static list being null, is ignored.
     */
    private void updateDocumentViewedStatus() {
        try {
            long count = infogeonDatabaseHandler.updateModulesDocumentsViewed(docid, "1");
            System.out.println("moduele quiz doc viewd>>" + docid + ">>>" + count);
            ModuleDocumentShowcaseActivity.modulesDocList.get(position).setDoc_viewed(1);
        } catch (NullPointerException ignored) {
        }
    }


    /**
     * Scores the answers on the worker thread. A pool quiz uses the question list
     * QuizQuestionsActivity holds, the questions that quiz screen works with; any other quiz, or a
     * missing bean, reloads every question for quiz_id from the database. Each answered question
     * adds JSON rows for upload, may add points to totPoints and, when fully right, raises
     * rightQuesCount.
     */
    private void setPointsScored() {

        float totPoints = 0;

        int rightQuesCount = 0;
        JSONObject jsonObj = null;
        JSONArray jsonArray = new JSONArray();
        try {
            ArrayList<QuizQuestionListBean> allQuestionsList;
            if(bean!=null && bean.getQuiz_is_pool().equals("1")){
                allQuestionsList = QuizQuestionsActivity.allQuestionsList;
            }else{
                allQuestionsList = infogeonDatabaseHandler.getQuizQuestionsById(quiz_id);
            }
            // An exception while scoring one question ends only that question: its points and
            // JSON rows gathered so far are kept, and the remaining questions are still scored.
            for (int i = 0; i < allQuestionsList.size(); i++) {
                try {
                    // Message questions are never scored and produce no rows.
                    if (!allQuestionsList.get(i).getQues_type().equals("Message")) {
                        // Looked up by question id and compared with the chosen option id to
                        // decide a Single Select question; the other maps give each option id's
                        // points and text for this question.
                        HashMap<String, String> quesOptionAnsPointsHashMap = infogeonDatabaseHandler.getQuizAllAnswerPointsOptionsById(allQuestionsList.get(i).getQuiz_id());
                        ArrayList<String> quesOptionAnsArrayList = infogeonDatabaseHandler.getQuizAllCorrectAnswerOptionsById(allQuestionsList.get(i).getQuiz_id(), allQuestionsList.get(i).getQues_id());
                        String quesId = allQuestionsList.get(i).getQues_id();
                        String answerType = allQuestionsList.get(i).getAnswer_type();
                        String quizTotalPoints = allQuestionsList.get(i).getTotal_points();
                        HashMap<String, String> quesOptionPointsHashMap = infogeonDatabaseHandler.getQuizAllAnswerPointsOptionsById(allQuestionsList.get(i).getQuiz_id(), allQuestionsList.get(i).getQues_id());
                        HashMap<String, String> optionsCorrespondigOptionID = infogeonDatabaseHandler.getQuizAllOptionsById(allQuestionsList.get(i).getQuiz_id(), allQuestionsList.get(i).getQues_id());
                        // Unanswered questions add no row and no points.
                        if (questionAnswers.get(quesId) != null) {
                            // One row for the chosen option; full total_points only when the
                            // choice matches the expected option. Example: total_points "5" and
                            // the answer equals the expected id, so totPoints grows by 5 and
                            // rightQuesCount by 1; any other choice adds nothing. option_score
                            // reports the option's own points or "0".
                            if (answerType.equals("Single Select")) {
                                jsonObj = new JSONObject();
                                jsonObj.put("question_id", quesId);
                                jsonObj.put("option_id", questionAnswers.get(quesId));
                                if(optionsCorrespondigOptionID.get(questionAnswers.get(quesId))!=null){
                                    jsonObj.put("option_text", optionsCorrespondigOptionID.get(questionAnswers.get(quesId)));
                                }
                                jsonObj.put("option_path", "");
                                if(quesOptionPointsHashMap.get(questionAnswers.get(quesId))!=null){
                                    jsonObj.put("option_score", quesOptionPointsHashMap.get(questionAnswers.get(quesId)));
                                }else {
                                    jsonObj.put("option_score", "0");
                                }
                                jsonArray.put(jsonObj);
                                // This check runs after the row is added, so if it throws, the row
                                // still goes into the upload.
                                if(quesOptionAnsPointsHashMap.get(quesId).equals(questionAnswers.get(quesId))){
                                    rightQuesCount++;
                                    totPoints+= Float.parseFloat(quizTotalPoints);
                                }
                            } else if (answerType.equals("Multi Select")) {

                                // Example: "[3, 7]" becomes "3, 7", splits into "3" and " 7", and
                                // each part is trimmed before use.
                                String trimmedAnswer = questionAnswers.get(quesId).replace("[", "").replace("]", "");
                                ArrayList<String> multiSelectQuesOptionsArrayList = infogeonDatabaseHandler.getQuizAllAnswersOptionsById(quesId);
                                float points = 0;
                                ArrayList<String> answerList = new ArrayList<>(Arrays.asList(trimmedAnswer.split(",")));
                                ArrayList selectedopt = new ArrayList();
                                for (int j = 0; j < answerList.size(); j++) {
                                    String selOption = answerList.get(j).trim();
                                    selectedopt.add(selOption);
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("question_id", quesId);
                                    jsonObject.put("option_id", selOption);
                                    if (optionsCorrespondigOptionID.get(selOption) != null) {
                                        jsonObject.put("option_text", optionsCorrespondigOptionID.get(selOption));
                                    }
                                    jsonObject.put("option_path", "");
                                    // An option with no points entry gets a row without
                                    // option_score and adds nothing to the partial sum.
                                    if (quesOptionPointsHashMap.get(selOption) != null) {
                                        jsonObject.put("option_score", quesOptionPointsHashMap.get(selOption));
                                        points = points + Float.parseFloat(quesOptionPointsHashMap.get(selOption));
                                    }
                                    jsonArray.put(jsonObject);

                                }
                                // full points only when every correct option was selected, otherwise the sum of the selected option points
                                boolean rightAns = true;
                                // Only missing correct options clear rightAns; extra wrong
                                // selections do not. Example: correct options 3 and 7, selection
                                // 3, 7 and 9 earns full points, while selection 3 alone, worth 2,
                                // adds 2 and leaves rightQuesCount unchanged.
                                for (int k = 0; k < multiSelectQuesOptionsArrayList.size(); k++) {
                                    if (!selectedopt.contains(multiSelectQuesOptionsArrayList.get(k).trim())) {
                                        rightAns = false;

                                    }
                                }
                                if (rightAns) {
                                    totPoints += Float.parseFloat(quizTotalPoints);
                                    rightQuesCount++;
                                } else {
                                    totPoints += points;
                                }

                            } else if (answerType.equals("Short Text")) {
                                jsonObj = new JSONObject();
                                jsonObj.put("question_id", quesId);
                                jsonObj.put("option_id","0");
                                jsonObj.put("option_text", questionAnswers.get(quesId));
                                jsonObj.put("option_path", "");
                                if(quesOptionPointsHashMap.get(questionAnswers.get(quesId))!=null){
                                    jsonObj.put("option_score", quesOptionPointsHashMap.get(questionAnswers.get(quesId)));
                                }else {
                                    jsonObj.put("option_score", "0");
                                }
                                jsonArray.put(jsonObj);
                                if(quesOptionAnsArrayList.contains(questionAnswers.get(quesId))){
                                    rightQuesCount++;
                                    totPoints+= Float.parseFloat(quizTotalPoints);
                                }
                            } else if (answerType.equals("Long Text")) {
                                jsonObj = new JSONObject();
                                jsonObj.put("question_id", quesId);
                                jsonObj.put("option_id","0");
                                jsonObj.put("option_text", questionAnswers.get(quesId));
                                jsonObj.put("option_path", "");
                                String answer = questionAnswers.get(quesId);
                                if(answer.isEmpty() || answer.equals("") || answer==null){
                                    jsonObj.put("option_score", "0");

                                }else {
                                    jsonObj.put("option_score", quesOptionPointsHashMap.get(questionAnswers.get(quesId)));
                                    rightQuesCount++;
                                    totPoints+= Float.parseFloat(quizTotalPoints);
                                }
                                jsonArray.put(jsonObj);
                            }else if(answerType.equals("Request Media")) {
                                jsonObj = new JSONObject();
                                jsonObj.put("question_id", quesId);
                                jsonObj.put("option_id", "0");
                                // For media answers the object name is fullName, the question id and
                                // the current unix time, joined by underscores, and the extension, so
                                // two answers in one second keep their own names. option_path keeps
                                // the local file path.
                                if (allQuestionsList.get(i).getRequest_type().equals("Video(MP4)")) {
                                    fpath = fullName+"_"+quesId+"_"+InfogeonUtil.getUnixTime() + ".mp4";
                                    mediaPath = questionAnswers.get(quesId);
                                    responsePath = "apps.vendor.example/" + cmid + "/quiz/" + fpath;
                                    jsonObj.put("option_text", fpath);
                                    jsonObj.put("option_path", mediaPath);
                                    // Upload happens only when online and the path is neither
                                    // empty nor the literal text "null"; a failed upload is only
                                    // logged.
                                    if (InfogeonUtil.isOnline(this) && mediaPath != null && !mediaPath.equals("") && !mediaPath.equals("null")) {
                                        try {
                                            PutObjectRequest por = new PutObjectRequest("quiz-media-bucket", responsePath, new File(mediaPath));
                                            s3.putObject(por);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }else if (allQuestionsList.get(i).getRequest_type().equals("Image(JPG)")) {
                                    fpath = fullName+"_"+quesId+"_"+InfogeonUtil.getUnixTime() + ".jpg";
                                    mediaPath = questionAnswers.get(quesId);
                                    responsePath = "apps.vendor.example/" + cmid + "/quiz/" + fpath;
                                    jsonObj.put("option_text", fpath);
                                    jsonObj.put("option_path", mediaPath);
                                    if (InfogeonUtil.isOnline(this) && mediaPath != null && !mediaPath.equals("") && !mediaPath.equals("null")) {
                                        try {
                                            PutObjectRequest por = new PutObjectRequest("quiz-media-bucket", responsePath, new File(mediaPath));
                                            s3.putObject(por);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                } else if (allQuestionsList.get(i).getRequest_type().equals("Document(PDF)")) {
                                    fpath = fullName+"_"+quesId+"_"+InfogeonUtil.getUnixTime() + ".pdf";
                                    mediaPath = questionAnswers.get(quesId);
                                    responsePath = "apps.vendor.example/" + cmid + "/quiz/" + fpath;
                                    jsonObj.put("option_text", fpath);
                                    jsonObj.put("option_path", mediaPath);
                                    if (InfogeonUtil.isOnline(this) && mediaPath != null && !mediaPath.equals("") && !mediaPath.equals("null")) {
                                        try {
                                            PutObjectRequest por = new PutObjectRequest("quiz-media-bucket", responsePath, new File(mediaPath));
                                            s3.putObject(por);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }
                                // As with Long Text, any non-empty path earns full points and
                                // counts as right.
                                String answer = questionAnswers.get(quesId);
                                if(answer.isEmpty() || answer.equals("") || answer==null){
                                    jsonObj.put("option_score", "0");

                                }else {
                                    jsonObj.put("option_score", quesOptionPointsHashMap.get(questionAnswers.get(quesId)));
                                    rightQuesCount++;
                                    totPoints+= Float.parseFloat(quizTotalPoints);
                                }
                                jsonArray.put(jsonObj);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Views, dialogs and the push service are handled on the main thread.
        final float scoredPoints = totPoints;
        final int rightCount = rightQuesCount;
        final JSONArray answerRows = jsonArray;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showPointsScored(scoredPoints, rightCount, answerRows);
            }
        });
    }

    /**
     * Shows points and right/total, checks the pass mark and, for a fresh submission, hands the
     * totals on for storing and upload.
     */
    private void showPointsScored(float totPoints, int rightQuesCount, JSONArray jsonArray) {
        // Stays 0 unless bean is loaded and this is a fresh submission; that 0 is then what gets
        // stored and uploaded.
        float percentPointsNumber =0;
        try {
            DecimalFormat decimalFormat = new DecimalFormat("0.##");
            boolean fromCal = false;
            // Points basis: 7.5 scored of totalPoints 10 gives 75. Both labels show points with
            // "0.##", so 7.50 reads "7.5".
            if (totalPoints != 0) {
                quizPoints.setText(decimalFormat.format(totPoints));
                if(bean!=null && !fromStart){
                    percentPointsNumber = (100 * totPoints ) / totalPoints;
                    fromCal = true;
                }


            } else {

                quizPoints.setText(decimalFormat.format(totPoints));

            }
            if (totalQuesCount != 0) {

                quizQuestions.setText(rightQuesCount + "/" + totalQuesCount);
                if(bean!=null && !fromStart) {
                    if (!fromCal) {
                        // Count basis, used only when totalPoints is zero: integer division, so 2
                        // right of 3 gives 200/3 = 66, not 66.67.
                        percentPointsNumber = (rightQuesCount * 100) / totalQuesCount;
                    }
                }
            } else {

                quizQuestions.setText(rightQuesCount + "/0");
            }
            // A pass mark of "0" means no pass requirement: the document is marked completed
            // without a toast, even on a review visit. Otherwise, example: pass mark "70" and 66
            // percent shows the failed toast and leaves completion unset.
            if(bean!=null && !bean.getQuiz_pass_perc().equals("0") && !fromStart){
                if(percentPointsNumber>=Float.parseFloat(bean.getQuiz_pass_perc())){
                    InfogeonUtil.showToast(this, getResources().getString(R.string.passed_this_quiz));
                    updateDocumentCompletedStatus();
                } else{
                    InfogeonUtil.showToast(this, getResources().getString(R.string.you_have_failed_quiz));
                }
            }else
            if(bean!=null && bean.getQuiz_pass_perc().equals("0")){
                updateDocumentCompletedStatus();
            }
        } catch (Exception ignored) {

        }

        // Runs even if the block above threw, since that exception is swallowed; the percentage
        // then holds whatever was computed before the failure.
        if(!fromStart){
            setUpDataToSendQuizResutls(totPoints, jsonArray,percentPointsNumber);
        }

    }






    /**
     * Sets the completed flag in the database and on the in-memory module list at position; it has
     * no catch of its own, and both callers are inside showPointsScored's try.
     */
    private void updateDocumentCompletedStatus() {
        infogeonDatabaseHandler.updateModulesDocumentsCompleted(docid, "1");
        ModuleDocumentShowcaseActivity.modulesDocList.get(position).setDoc_completed(1);

    }


    /**
     * Loads quiz details into bean and fills the title and description; the summary button is
     * shown only when quiz_feedback is "1" or "3". Any exception leaves bean as it was, null on
     * first load.
     */
    private void setQuizDetailsView() {
        try {
            bean = infogeonDatabaseHandler.getQuizDetailsById(quiz_id,mid);

            if (bean != null) {
                quizTitle.setText(bean.getQuiz_title());
                quizDesc.setText(bean.getQuiz_desc());
                if(!bean.getQuiz_feedback().equals("3") && !bean.getQuiz_feedback().equals("1")){
                    quizSummaryButton.setVisibility(View.GONE);
                }else{
                    quizSummaryButton.setVisibility(View.VISIBLE);
                }

            }
        } catch (Exception ignored) {

        }
    }

    private void uploadDocumentMetricsDataToServer() {

        try {

            // The seconds value is turned back into a Calendar for the date parts: month is two
            // digits such as "03", week is the week of the month.
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(Long.parseLong(timestamp) * 1000);
            String month = (String) DateFormat.format("MM", cal.getTime());
            String year = String.valueOf(cal.get(Calendar.YEAR));
            String week = String.valueOf(cal.get(Calendar.WEEK_OF_MONTH));

            String currTime = InfogeonUtil.getUnixTime();
            // Whole-number difference between now and the start time; a null or non-numeric
            // startTime throws here, so nothing is queued and the catch still resets the shared
            // start time.
            int totalTime = Integer.valueOf(currTime) - Integer.valueOf(startTime);
            System.out.println("module doc total time >>>" + totalTime);

            // A metrics row is queued only when the start time was set and some time has passed.
            if (totalTime > 0 && Integer.valueOf(startTime) > 0) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("device_key", guid);
                jsonObject.put("entity_type", "quiz");
                jsonObject.put("entity_id", quiz_id);
                jsonObject.put("mid",mid);
                jsonObject.put("capture_date", InfogeonUtil.getUnixTime());
                jsonObject.put("user_attempts", "1");
                // Prefers the timer kept by QuizQuestionsActivity, converted to whole seconds
                // (95000 ms gives 95); when that is zero, the wall-clock difference is used.
                if (QuizQuestionsActivity.millisConsumed == 0) {
                    jsonObject.put("time_spent", totalTime);
                } else {
                    long timeSpent = QuizQuestionsActivity.millisConsumed / 1000;
                    jsonObject.put("time_spent", timeSpent);
                }
                jsonObject.put("start_time", startTime);
                jsonObject.put("end_time", currTime);
                jsonObject.put("year", year);
                jsonObject.put("month", month);
                jsonObject.put("week", week);
                jsonObject.put("device_type", "0");
                jsonObject.put("device_info", InfogeonUtil.getDeviceInfo(this));
                // Queued as pending type "2" keyed by mid, not by quiz_id as the result row is.
                infogeonDatabaseHandler.insertContentPendingJson(mid, "2", jsonObject.toString());
                System.out.println("module doc metrics json" + jsonObject.toString());

            }
            // Reset on success and on failure, so the same start time is not reused by a later
            // quiz.
            QuizStartOverviewActivity.startTime = "0";
        } catch (Exception e) {
            e.printStackTrace();
            QuizStartOverviewActivity.startTime = "0";
        }
    }

    /**
     * Dismisses the offline dialog when the activity is no longer visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(adMainOutbox !=null)
            adMainOutbox.dismiss();

    }

    /**
     * Builds a Cognito caching credentials provider and passes it to setAmazonS3Client; both use
     * the same region.
     */
    public void credentialsProvider(){
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                getApplicationContext(),
                "YOUR_COGNITO_IDENTITY_POOL_ID",
                Regions.AP_SOUTHEAST_1
        );
        setAmazonS3Client(credentialsProvider);
    }
    /**
     * Creates the S3 client used by setPointsScored for media uploads and pins it to the
     * provider's region.
     */
    public void setAmazonS3Client(CognitoCachingCredentialsProvider credentialsProvider){
        s3 = new AmazonS3Client(credentialsProvider);
        s3.setRegion(Region.getRegion(Regions.AP_SOUTHEAST_1));
    }
}
