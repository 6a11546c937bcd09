/*
 * Holds one badge record as eighteen fields, each of which can be set or read either as a public
 * field or through a getter/setter pair that touches the field directly, with no checks or
 * conversion. Every field except badge_completed is a String, so any parsing of stored values is
 * left to callers.
 */
package garmevo.infogeonlib.POJO;

public class Badges {

    /**
     * The fields are public, so code that writes them directly skips the setters; both routes
     * share the same storage and return the same value.
     */
    public String bmlid;
    public String badge_title;
    public String badge_category;
    public String description;
    public String badge_img_fid;
    public String badge_img;
    /**
     * This value is kept as an unparsed String; no format is checked here.
     */
    public String valid_upto;
    public String based_on_type;
    public String based_on_point;
    public String based_on_theme;
    public String based_on_module;
    /**
     * Only one String is held here even though the name is plural; this class does not split it.
     */
    public String pre_qualification_badges;
    public String status;
    public String created_on;
    public String certificate_id;
    public String certificate_path;
    /**
     * The only int field; it reads 0 until set, so an unset record cannot be told apart from one
     * explicitly set to 0.
     */
    public int badge_completed;
    public String badge_got_on;

    public String getBmlid() {
        return bmlid;
    }

    public void setBmlid(String bmlid) {
        this.bmlid = bmlid;
    }

    public String getBadge_title() {
        return badge_title;
    }

    public void setBadge_title(String badge_title) {
        this.badge_title = badge_title;
    }

    public String getBadge_category() {
        return badge_category;
    }

    public void setBadge_category(String badge_category) {
        this.badge_category = badge_category;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBadge_img_fid() {
        return badge_img_fid;
    }

    public void setBadge_img_fid(String badge_img_fid) {
        this.badge_img_fid = badge_img_fid;
    }

    public String getBadge_img() {
        return badge_img;
    }

    public void setBadge_img(String badge_img) {
        this.badge_img = badge_img;
    }

    public String getValid_upto() {
        return valid_upto;
    }

    public void setValid_upto(String valid_upto) {
        this.valid_upto = valid_upto;
    }

    public String getBased_on_type() {
        return based_on_type;
    }

    public void setBased_on_type(String based_on_type) {
        this.based_on_type = based_on_type;
    }

    public String getBased_on_point() {
        return based_on_point;
    }

    public void setBased_on_point(String based_on_point) {
        this.based_on_point = based_on_point;
    }

    public String getBased_on_theme() {
        return based_on_theme;
    }

    public void setBased_on_theme(String based_on_theme) {
        this.based_on_theme = based_on_theme;
    }

    public String getBased_on_module() {
        return based_on_module;
    }

    public void setBased_on_module(String based_on_module) {
        this.based_on_module = based_on_module;
    }

    public String getPre_qualification_badges() {
        return pre_qualification_badges;
    }

    public void setPre_qualification_badges(String pre_qualification_badges) {
        this.pre_qualification_badges = pre_qualification_badges;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreated_on() {
        return created_on;
    }

    public void setCreated_on(String created_on) {
        this.created_on = created_on;
    }

    public String getCertificate_id() {
        return certificate_id;
    }

    public void setCertificate_id(String certificate_id) {
        this.certificate_id = certificate_id;
    }

    public String getCertificate_path() {
        return certificate_path;
    }

    public void setCertificate_path(String certificate_path) {
        this.certificate_path = certificate_path;
    }

    /**
     * Returns the raw int; no meaning is attached to particular values here.
     */
    public int getBadge_completed() {
        return badge_completed;
    }

    public void setBadge_completed(int badge_completed) {
        this.badge_completed = badge_completed;
    }

    public String getBadge_got_on() {
        return badge_got_on;
    }

    public void setBadge_got_on(String badge_got_on) {
        this.badge_got_on = badge_got_on;
    }
}
