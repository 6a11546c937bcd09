/*
 * Holds one module-document record: document fields, section fields, view, like and completion
 * values, permission flags and an optional nested ShowcaseDataBean. Callers fill and read it
 * through getter/setter pairs. Every field is private, and each accessor reads or writes its field
 * directly, with no validation. isSelected is the only field given an explicit initial value; the
 * others start as null, 0 or false by Java defaults. Some fields are declared after their
 * accessors, which Java allows and which does not change behaviour.
 */
package garmevo.infogeonlib.POJO;

public class ModuleDocumentsDataBean {

    private String mdid;
    private String mid;
    private String entity_type;
    private String entity_id;
    /**
     * The weight is kept as a String, so any numeric use needs parsing by the caller.
     */
    private String md_weight;
    private String docid;
    private String doc_name;
    private String doc_type;
    private String doc_image;
    private String doc_desc;
    private String doc_tags;
    private String doc_file;
    private String doc_link;
    private String filename;
    /**
     * This is a plain String, not an android.net.Uri; any conversion happens elsewhere.
     */
    private String uri;
    private String secid;
    private String section_name;
    private String section_image;
    private String section_desc;
    private String section_tags;
    /**
     * This String flag and the int doc_completed below are stored separately; setting one never
     * updates the other.
     */
    private String is_completed;
    private String status;
    /**
     * Starts false explicitly; because the accessor pair is isSelected/setSelected, bean-style
     * tools see this as a property named "selected".
     */
    private boolean isSelected = false;
    private String created_on;
    private String sec_status;
    private String doc_status;
    /**
     * Stays 0 until set, so an unfilled record reads as not viewed.
     */
    private int doc_viewed;
    private String html_pass_perc;
    private String html_is_pass;
    private String min_doc_time;
    private int doc_completed;
    private String customer_share_doc;
    private String html_s3_url;
    private String allow_download_flag;

    /**
     * Reads doc_liked, which is declared just below; its position has no effect.
     */
    public int getDoc_liked() {
        return doc_liked;
    }

    public void setDoc_liked(int doc_liked) {
        this.doc_liked = doc_liked;
    }

    private int doc_liked;

    public String getDoc_firebase_id() {
        return doc_firebase_id;
    }

    public void setDoc_firebase_id(String doc_firebase_id) {
        this.doc_firebase_id = doc_firebase_id;
    }

    /**
     * This ID is stored independently of docid; nothing here links the two.
     */
    private String doc_firebase_id;

    public int getAllow_likes() {
        return allow_likes;
    }

    public void setAllow_likes(int allow_likes) {
        this.allow_likes = allow_likes;
    }

    public int getAllow_views() {
        return allow_views;
    }

    public void setAllow_views(int allow_views) {
        this.allow_views = allow_views;
    }

    public int getAllow_comments() {
        return allow_comments;
    }

    public void setAllow_comments(int allow_comments) {
        this.allow_comments = allow_comments;
    }

    /**
     * All three share one declaration and read 0 until their setters run.
     */
    private int allow_likes, allow_views, allow_comments;


    /**
     * Returns null unless setShowcaseDataBean was called, so callers must check before using it.
     */
    public ShowcaseDataBean getShowcaseDataBean() {
        return showcaseDataBean;
    }

    public void setShowcaseDataBean(ShowcaseDataBean showcaseDataBean) {
        this.showcaseDataBean = showcaseDataBean;
    }

    /**
     * This holds a reference to the nested bean rather than a copy, so changes made through either
     * holder show in both.
     */
    private ShowcaseDataBean showcaseDataBean;

    /**
     * The matching setter comes after the allow_download_flag accessors.
     */
    public String getHtml_s3_url() {
        return html_s3_url;
    }

    /**
     * Unlike the int allow_* fields above, this permission is stored as a String.
     */
    public String getAllow_download_flag() {
        return allow_download_flag;
    }

    public void setAllow_download_flag(String allow_download_flag) {
        this.allow_download_flag = allow_download_flag;
    }

    public void setHtml_s3_url(String html_s3_url) {
        this.html_s3_url = html_s3_url;
    }

    public String getCustomer_share_doc() {
        return customer_share_doc;
    }

    public void setCustomer_share_doc(String customer_share_doc) {
        this.customer_share_doc = customer_share_doc;
    }

    public int getDoc_completed() {
        return doc_completed;
    }

    public void setDoc_completed(int doc_completed) {
        this.doc_completed = doc_completed;
    }

    /**
     * The minimum time is kept as a String; comparing it with elapsed time requires parsing.
     */
    public String getMin_doc_time() {
        return min_doc_time;
    }

    public void setMin_doc_time(String min_doc_time) {
        this.min_doc_time = min_doc_time;
    }

    /**
     * Both pass-related fields are Strings, so no number or boolean conversion happens here.
     */
    public String getHtml_is_pass() {
        return html_is_pass;
    }

    public void setHtml_is_pass(String html_is_pass) {
        this.html_is_pass = html_is_pass;
    }

    public String getHtml_pass_perc() {
        return html_pass_perc;
    }

    public void setHtml_pass_perc(String html_pass_perc) {
        this.html_pass_perc = html_pass_perc;
    }

    public int getDoc_viewed() {
        return doc_viewed;
    }

    public void setDoc_viewed(int doc_viewed) {
        this.doc_viewed = doc_viewed;
    }

    public String getDoc_status() {
        return doc_status;
    }

    public void setDoc_status(String doc_status) {
        this.doc_status = doc_status;
    }

    /**
     * Section status and document status are kept in separate fields; neither setter touches the
     * other.
     */
    public String getSec_status() {
        return sec_status;
    }

    public void setSec_status(String sec_status) {
        this.sec_status = sec_status;
    }

    public String getMdid() {
        return mdid;
    }

    public void setMdid(String mdid) {
        this.mdid = mdid;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getEntity_type() {
        return entity_type;
    }

    public void setEntity_type(String entity_type) {
        this.entity_type = entity_type;
    }

    public String getEntity_id() {
        return entity_id;
    }

    public void setEntity_id(String entity_id) {
        this.entity_id = entity_id;
    }

    public String getMd_weight() {
        return md_weight;
    }

    public void setMd_weight(String md_weight) {
        this.md_weight = md_weight;
    }

    public String getDocid() {
        return docid;
    }

    public void setDocid(String docid) {
        this.docid = docid;
    }

    public String getDoc_name() {
        return doc_name;
    }

    public void setDoc_name(String doc_name) {
        this.doc_name = doc_name;
    }

    public String getDoc_type() {
        return doc_type;
    }

    public void setDoc_type(String doc_type) {
        this.doc_type = doc_type;
    }

    public String getDoc_image() {
        return doc_image;
    }

    public void setDoc_image(String doc_image) {
        this.doc_image = doc_image;
    }

    public String getDoc_desc() {
        return doc_desc;
    }

    public void setDoc_desc(String doc_desc) {
        this.doc_desc = doc_desc;
    }

    public String getDoc_tags() {
        return doc_tags;
    }

    public void setDoc_tags(String doc_tags) {
        this.doc_tags = doc_tags;
    }

    public String getDoc_link() {
        return doc_link;
    }

    public void setDoc_link(String doc_link) {
        this.doc_link = doc_link;
    }

    public String getDoc_file() {
        return doc_file;
    }

    public void setDoc_file(String doc_file) {
        this.doc_file = doc_file;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getCreated_on() {
        return created_on;
    }

    public void setCreated_on(String created_on) {
        this.created_on = created_on;
    }

    public String getSecid() {
        return secid;
    }

    public void setSecid(String secid) {
        this.secid = secid;
    }

    public String getSection_name() {
        return section_name;
    }

    public void setSection_name(String section_name) {
        this.section_name = section_name;
    }

    public String getSection_image() {
        return section_image;
    }

    public void setSection_image(String section_image) {
        this.section_image = section_image;
    }

    public String getSection_desc() {
        return section_desc;
    }

    public void setSection_desc(String section_desc) {
        this.section_desc = section_desc;
    }

    public String getSection_tags() {
        return section_tags;
    }

    public void setSection_tags(String section_tags) {
        this.section_tags = section_tags;
    }

    public String getIs_completed() {
        return is_completed;
    }

    public void setIs_completed(String is_completed) {
        this.is_completed = is_completed;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns only the in-memory flag; nothing here persists it.
     */
    public boolean isSelected() {
        return isSelected;
    }

    /**
     * The parameter name differs from the field, so this assignment needs no this. prefix.
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

}
