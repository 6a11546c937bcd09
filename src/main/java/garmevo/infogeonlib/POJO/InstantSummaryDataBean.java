/*
 * Holds one summary record as seven String fields, each with a getter and setter that store and
 * return the value unchanged.
 */
package garmevo.infogeonlib.POJO;

public class InstantSummaryDataBean {

    /**
     * All seven share one package-private declaration and are null until set; none is parsed or
     * checked.
     */
    String type, firebaseId, total_user, resp_list, not_sub_user, timestamp, user_resp_per;

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getFirebaseId() {
        return firebaseId;
    }

    public void setFirebaseId(String firebaseId) {
        this.firebaseId = firebaseId;
    }

    public String getNot_sub_user() {
        return not_sub_user;
    }

    public void setNot_sub_user(String not_sub_user) {
        this.not_sub_user = not_sub_user;
    }

    public String getResp_list() {
        return resp_list;
    }

    public void setResp_list(String resp_list) {
        this.resp_list = resp_list;
    }

    public String getTotal_user() {
        return total_user;
    }

    public void setTotal_user(String total_user) {
        this.total_user = total_user;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUser_resp_per() {
        return user_resp_per;
    }

    public void setUser_resp_per(String user_resp_per) {
        this.user_resp_per = user_resp_per;
    }

}
