/*
 * Carries one quiz_questions row as getQuizQuestionsById reads it. Every field is text taken
 * straight from its column, and a null column stays null.
 */
package garmevo.infogeonlib.POJO;

/**
 * One quiz question. request_type names the media a "Request Media" answer holds.
 */
public class QuizQuestionListBean {

    /**
     * Kept together with ques_id because the option lookups in InfogeonDatabaseHandler take both
     * ids.
     */
    private String quiz_id;
    private String ques_id;
    private String ques_type;
    private String answer_type;
    /**
     * Text from total_points; nothing here converts it to a number.
     */
    private String total_points;
    private String request_type;

    public String getQuiz_id() {
        return quiz_id;
    }

    public void setQuiz_id(String quiz_id) {
        this.quiz_id = quiz_id;
    }

    public String getQues_id() {
        return ques_id;
    }

    public void setQues_id(String ques_id) {
        this.ques_id = ques_id;
    }

    public String getQues_type() {
        return ques_type;
    }

    public void setQues_type(String ques_type) {
        this.ques_type = ques_type;
    }

    public String getAnswer_type() {
        return answer_type;
    }

    public void setAnswer_type(String answer_type) {
        this.answer_type = answer_type;
    }

    public String getTotal_points() {
        return total_points;
    }

    public void setTotal_points(String total_points) {
        this.total_points = total_points;
    }

    public String getRequest_type() {
        return request_type;
    }

    public void setRequest_type(String request_type) {
        this.request_type = request_type;
    }
}
