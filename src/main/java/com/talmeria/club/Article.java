/*
 * Plain serializable holder for one article in a club listing, carrying identifiers, club names,
 * title, counters, author, post time, image address and two flag strings. It has no logic: each
 * field is read and written through its own getter and setter, and every string starts non-null so
 * a reader can use a value before any setter has run.
 */
package com.talmeria.club;

import java.io.Serializable;

class Article implements Serializable {
    /**
     * The fixed serialVersionUID keeps the serialized class identifier unchanged when members are
     * added or removed, so older streams still match the identifier.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Primitive int, so it starts at 0 when setTop is never called.
     */
    private int top;
    private String article_id = "";
    private String group_id = "";
    private String club_id = "";
    private String club_cname = "";
    private String club_ename = "";
    private String title = "";
    /**
     * Reply and read counts are kept as text, starting at "0"; a caller needing arithmetic must
     * parse them and handle non-numeric input itself.
     */
    private String replyCount = "0";
    private String readCount = "0";
    private String creatorName = "";
    private String postTime = "";
    private String imgUrl = "";

    /**
     * Both flag strings start empty, and nothing here gives them a meaning; they are only stored
     * and returned.
     */
    private String attflag = "";
    private String flagtype = "";

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setArticleId(String id) {
        article_id = id;
    }

    public void setGroupId(String id) {
        group_id = id;
    }

    public void setClubId(String id) {
        club_id = id;
    }

    public void setClubCnName(String name) {
        club_cname = name;
    }

    public void setClubName(String name) {
        club_ename = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setReplyCount(String replyCount) {
        this.replyCount = replyCount;
    }

    public void setReadCount(String readCount) {
        this.readCount = readCount;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public void setPostTime(String postTime) {
        this.postTime = postTime;
    }

    public String getArticleId() {
        return article_id;
    }

    public String getGroupId() {
        return group_id;
    }

    public String getClubId() {
        return club_id;
    }

    public String getClubCnName() {
        return club_cname;
    }

    public String getClubName() {
        return club_ename;
    }

    public String getTitle() {
        return title;
    }

    public String getReplyCount() {
        return replyCount;
    }

    public String getReadCount() {
        return readCount;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public String getPostTime() {
        return postTime;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getAttflag() {
        return attflag;
    }

    public void setAttflag(String attflag) {
        this.attflag = attflag;
    }

    public String getFlagtype() {
        return flagtype;
    }

    public void setFlagtype(String flagtype) {
        this.flagtype = flagtype;
    }
}
