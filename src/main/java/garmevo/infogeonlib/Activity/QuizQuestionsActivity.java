package garmevo.infogeonlib.Activity;

import garmevo.infogeonlib.POJO.QuizQuestionListBean;

import java.util.ArrayList;

/**
 * Holds the questions of the attempt under way (for a pooled quiz, the ones drawn) and the time
 * its timer counted, in milliseconds (0 when it did not run).
 */
public class QuizQuestionsActivity {
    public static ArrayList<QuizQuestionListBean> allQuestionsList = new ArrayList<>();
    public static long millisConsumed = 0;
}
