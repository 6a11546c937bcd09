package garmevo.infogeonlib.Activity;

/**
 * Holds the unix time, in seconds as text, at which the quiz under way was started ("0": none).
 */
public class QuizStartOverviewActivity {
    public static String startTime = "0";
}
