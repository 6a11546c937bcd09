package garmevo.infogeonlib.POJO;

/**
 * One report (web form) that the user is asked to fill in.
 */
public class ReportListBean {

    private int rid;
    private String title;

    public int getRid() {
        return rid;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
