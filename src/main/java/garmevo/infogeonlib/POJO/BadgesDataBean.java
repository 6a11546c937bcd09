/*
 * Carries one badge entry as nine String fields with plain getters and setters that neither
 * validate nor convert. The fields are package-private, so classes in garmevo.infogeonlib.POJO can
 * also read and write them without the accessors.
 */
package garmevo.infogeonlib.POJO;

public class BadgesDataBean {

    String badge_title;

    public String getBadge_title() {
        return badge_title;
    }

    public void setBadge_title(String badge_title) {
        this.badge_title = badge_title;
    }

    /**
     * Each of these fields is null until its setter runs; declaring them after badge_title's
     * accessors does not change behaviour.
     */
    String badge_created_on;
    String badge_entity_type;
    String badge_entity_id;
    String badge_entity_name;
    String badge_icon;
    /**
     * The ID is a String, so comparisons need equals rather than ==.
     */
    String badge_id;
    String badge_uploaded;
    String viewed_time;

    public String getBadge_created_on() {
        return badge_created_on;
    }

    public void setBadge_created_on(String badge_created_on) {
        this.badge_created_on = badge_created_on;
    }

    public String getBadge_entity_type() {
        return badge_entity_type;
    }

    public void setBadge_entity_type(String badge_entity_type) {
        this.badge_entity_type = badge_entity_type;
    }

    public String getBadge_entity_id() {
        return badge_entity_id;
    }

    public void setBadge_entity_id(String badge_entity_id) {
        this.badge_entity_id = badge_entity_id;
    }

    public String getBadge_entity_name() {
        return badge_entity_name;
    }

    public void setBadge_entity_name(String badge_entity_name) {
        this.badge_entity_name = badge_entity_name;
    }

    public String getBadge_icon() {
        return badge_icon;
    }

    public void setBadge_icon(String badge_icon) {
        this.badge_icon = badge_icon;
    }

    public String getBadge_id() {
        return badge_id;
    }

    public void setBadge_id(String badge_id) {
        this.badge_id = badge_id;
    }

    public String getBadge_uploaded() {
        return badge_uploaded;
    }

    public void setBadge_uploaded(String badge_uploaded) {
        this.badge_uploaded = badge_uploaded;
    }

    public String getViewed_time() {
        return viewed_time;
    }

    public void setViewed_time(String viewed_time) {
        this.viewed_time = viewed_time;
    }
}
