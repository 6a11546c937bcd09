package garmevo.infogeonlib.POJO;

/**
 * One submission of a report.
 */
public class WebformReportBean {

    private int rdid;

    public int getRdid() {
        return rdid;
    }

    public void setRdid(int rdid) {
        this.rdid = rdid;
    }
}
