/*
 * Pairs a PsychologicalComment with ready-to-show strings (avatar URL, display name, display time,
 * display city), so a view can render a comment without working them out again. The constructor
 * fills all five fields, and each plain getter or setter reads or replaces one of them. The
 * getters for username, content, province, city, user and test forward to the wrapped comment.
 * When no comment is set they return null, so callers must handle null.
 */
package net.cybelia.star.bmob.wrap;

import java.io.Serializable;

import net.cybelia.star.bmob.PsychologicalComment;
import net.cybelia.star.bmob.PsychologicalTest;
import net.cybelia.star.bmob.User;

/**
 * Implements Serializable, so the wrapped PsychologicalComment and the strings must also be
 * serializable for an instance to be written out; a non-serializable field fails at runtime, not
 * at compile time.
 */
public class PsychologicalCommentWrap implements Serializable {
    private static final long serialVersionUID = 1L;

    private String iconUrl;// 头像Url
    private String displayName;// 用户显示名称
    private String displayTime;// 显示创建时间
    private String displayCity;// 显示发表信息的城市名称
    /**
     * The display strings are set separately from this comment, and nothing keeps displayCity in
     * step with getCity().
     */
    private PsychologicalComment comment;// bmob评论

    public PsychologicalCommentWrap(String iconUrl, String displayName, String displayTime, String displayCity,
            PsychologicalComment comment) {
        this.iconUrl = iconUrl;
        this.displayName = displayName;
        this.displayTime = displayTime;
        this.displayCity = displayCity;
        this.comment = comment;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayTime() {
        return displayTime;
    }

    public void setDisplayTime(String displayTime) {
        this.displayTime = displayTime;
    }

    public String getDisplayCity() {
        return displayCity;
    }

    public void setDisplayCity(String displayCity) {
        this.displayCity = displayCity;
    }

    public PsychologicalComment getComment() {
        return this.comment;
    }

    /**
     * Swapping the comment changes what every forwarding getter returns, but the four display
     * strings keep their old values.
     */
    public void setComment(PsychologicalComment comment) {
        this.comment = comment;
    }

    public String getUsername() {
        if (comment != null) {
            return comment.getUsername();
        }
        return null;
    }

    public String getContent() {
        if (comment != null) {
            return comment.getContent();
        }
        return null;
    }

    public String getProvince() {
        if (comment != null) {
            return comment.getProvince();
        }
        return null;
    }

    public String getCity() {
        if (comment != null) {
            return comment.getCity();
        }
        return null;
    }

    public User getUser() {
        if (comment != null) {
            return comment.getUser();
        }
        return null;
    }

    /**
     * Gives the test the comment belongs to, or null when no comment is wrapped.
     */
    public PsychologicalTest getTest() {
        if (comment != null) {
            return comment.getTest();
        }
        return null;
    }
}
