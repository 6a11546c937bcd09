/*
 * Carries the header of one quiz as getQuizDetailsById reads it, with one field per selected
 * column. quiz_id and mid are not kept, so the caller must already know which quiz the bean
 * belongs to.
 */
package garmevo.infogeonlib.POJO;

/**
 * One quiz's header row. quiz_is_pool "1" means the questions were drawn from a pool;
 * quiz_pass_perc "0" means no pass mark.
 */
public class QuizHeaderListBean {

    private String quiz_title;
    private String quiz_desc;
    private String quiz_feedback;
    private String quiz_is_pool;
    /**
     * Text read unchanged from quiz_pass_perc; nothing here parses it or checks its range.
     */
    private String quiz_pass_perc;

    public String getQuiz_title() {
        return quiz_title;
    }

    public void setQuiz_title(String quiz_title) {
        this.quiz_title = quiz_title;
    }

    public String getQuiz_desc() {
        return quiz_desc;
    }

    public void setQuiz_desc(String quiz_desc) {
        this.quiz_desc = quiz_desc;
    }

    public String getQuiz_feedback() {
        return quiz_feedback;
    }

    public void setQuiz_feedback(String quiz_feedback) {
        this.quiz_feedback = quiz_feedback;
    }

    public String getQuiz_is_pool() {
        return quiz_is_pool;
    }

    public void setQuiz_is_pool(String quiz_is_pool) {
        this.quiz_is_pool = quiz_is_pool;
    }

    public String getQuiz_pass_perc() {
        return quiz_pass_perc;
    }

    public void setQuiz_pass_perc(String quiz_pass_perc) {
        this.quiz_pass_perc = quiz_pass_perc;
    }
}
