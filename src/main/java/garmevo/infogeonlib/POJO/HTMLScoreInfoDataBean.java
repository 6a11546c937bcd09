/*
 * Carries one html_score row. insertHTMLTrainingPointsWithPercent copies each getter into its
 * column, so every field is stored as text, and a null field is stored as NULL.
 */
package garmevo.infogeonlib.POJO;

/**
 * One score record of a document or quiz taken, kept on the device.
 */
public class HTMLScoreInfoDataBean {

    private String docid;
    private String mid;
    private String score;
    private String taken_date;
    /**
     * docType, docStatus, htmlPercent and docScoreData go to the columns doc_type, doc_status,
     * html_percent and doc_score_data.
     */
    private String docType;
    private String docStatus;
    /**
     * Held as text; nothing here parses it or checks its range.
     */
    private String htmlPercent;
    /**
     * Stored unchanged in doc_score_data; this class neither reads nor checks its content.
     */
    private String docScoreData;

    public String getDocid() {
        return docid;
    }

    public void setDocid(String docid) {
        this.docid = docid;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getTaken_date() {
        return taken_date;
    }

    public void setTaken_date(String taken_date) {
        this.taken_date = taken_date;
    }

    public String getDocType() {
        return docType;
    }

    public void setDocType(String docType) {
        this.docType = docType;
    }

    public String getDocStatus() {
        return docStatus;
    }

    public void setDocStatus(String docStatus) {
        this.docStatus = docStatus;
    }

    public String getHtmlPercent() {
        return htmlPercent;
    }

    public void setHtmlPercent(String htmlPercent) {
        this.htmlPercent = htmlPercent;
    }

    public String getDocScoreData() {
        return docScoreData;
    }

    public void setDocScoreData(String docScoreData) {
        this.docScoreData = docScoreData;
    }
}
