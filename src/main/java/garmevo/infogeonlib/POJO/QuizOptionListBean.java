package garmevo.infogeonlib.POJO;

/**
 * One answer option of a quiz question; the result screen only holds a list of them.
 */
public class QuizOptionListBean {
}
