/*
 * Club (group) data object holding the club's identity, counts, moderators, join way and approval
 * state, plus the current user's membership details such as member type and join time. It is
 * filled through setters with no validation, and it is Serializable. Several values exist twice
 * with different types: member and post counts as both String and int, so each pair must be set
 * together.
 */
package com.talmeria.main.zmit2.bean;

import java.io.Serializable;
import java.util.List;

public class ClubBean implements Serializable{

	/**
	 * The approval state codes are kept as text, so callers compare strings such as "2" rather
	 * than ints, and nothing checks that the value is one of the listed codes.
	 */
	private  String clubApprovalState;//群组中审核状态  club_approval_state: 2 # 2:审核中，1:正常，-1：审核未通过 -2审核长时间未通过，删除 3 未提交审核 4关闭长时间未通过 -3 状态不存在 0预留不定义
	private String clubModeratorsNUM;//板主有效数 
	private boolean isMaster = false;//是不是主版
    /**
     * Also text rather than int, so the numeric codes in the comment are matched as strings.
     */
    private String memberType;//成员类型 int 3-主群，2-管理员，0-普通
    private String online;
    private String modifyTime;
    private String joinTime;
    /**
     * clubMemberNumber and clubArticleNumber are String counterparts of clubMemberNum and
     * clubPostNum. No accessor copies one pair into the other, so they can disagree.
     */
    private String clubMemberNumber;
    private String clubArticleNumber;
    private String clubID;
    
    /**
     * These fields have no private modifier and are visible across the package, unlike the fields
     * declared above.
     */
    String clubNameCh;
    String clubNameEn;
    String clubIntro;
    int clubMemberNum;
    int clubPostNum;
    String clubModerators;
    List<String> clubBMs;
    String clubImg;
    int clubJoinway;
    /**
     * Defaults to true, so a club allows post content until something explicitly sets this to
     * false.
     */
    private boolean clubPostContentFlag = true;

	public boolean isClubPostContentFlag() {
		return clubPostContentFlag;
	}
	public void setClubPostContentFlag(boolean clubPostContentFlag) {
		this.clubPostContentFlag = clubPostContentFlag;
	}
	public String getClubApprovalState() {
		return clubApprovalState;
	}
	public void setClubApprovalState(String clubApprovalState) {
		this.clubApprovalState = clubApprovalState;
	}
	public String getClubModeratorsNUM() {
		return clubModeratorsNUM;
	}
	public void setClubModeratorsNUM(String clubModeratorsNUM) {
		this.clubModeratorsNUM = clubModeratorsNUM;
	}
	public boolean isMaster() {
		return isMaster;
	}
	public void setMaster(boolean isMaster) {
		this.isMaster = isMaster;
	}
	public String getMemberType() {
		return memberType;
	}
	public void setMemberType(String memberType) {
		this.memberType = memberType;
	}
	public String getOnline() {
		return online;
	}
	public void setOnline(String online) {
		this.online = online;
	}
	public String getModifyTime() {
		return modifyTime;
	}
	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}
	public String getJoinTime() {
		return joinTime;
	}
	public void setJoinTime(String joinTime) {
		this.joinTime = joinTime;
	}
	public String getClubMemberNumber() {
		return clubMemberNumber;
	}
	public void setClubMemberNumber(String clubMemberNumber) {
		this.clubMemberNumber = clubMemberNumber;
	}
	public String getClubArticleNumber() {
		return clubArticleNumber;
	}
	public void setClubArticleNumber(String clubArticleNumber) {
		this.clubArticleNumber = clubArticleNumber;
	}
	public String getClubID() {
		return clubID;
	}
	public void setClubID(String clubID) {
		this.clubID = clubID;
	}
	public String getClubNameCh() {
		return clubNameCh;
	}
	public void setClubNameCh(String clubNameCh) {
		this.clubNameCh = clubNameCh;
	}
	public String getClubNameEn() {
		return clubNameEn;
	}
	public void setClubNameEn(String clubNameEn) {
		this.clubNameEn = clubNameEn;
	}
	public String getClubIntro() {
		return clubIntro;
	}
	public void setClubIntro(String clubIntro) {
		this.clubIntro = clubIntro;
	}
	public int getClubMemberNum() {
		return clubMemberNum;
	}
	public void setClubMemberNum(int clubMemberNum) {
		this.clubMemberNum = clubMemberNum;
	}
	public int getClubPostNum() {
		return clubPostNum;
	}
	public void setClubPostNum(int clubPostNum) {
		this.clubPostNum = clubPostNum;
	}
	public String getClubModerators() {
		return clubModerators;
	}
	public void setClubModerators(String clubModerators) {
		this.clubModerators = clubModerators;
	}
	public List<String> getClubBMs() {
		return clubBMs;
	}
	public void setClubBMs(List<String> clubBMs) {
		this.clubBMs = clubBMs;
	}
	public String getClubImg() {
		return clubImg;
	}
	public void setClubImg(String clubImg) {
		this.clubImg = clubImg;
	}
	public int getClubJoinway() {
		return clubJoinway;
	}
	public void setClubJoinway(int clubJoinway) {
		this.clubJoinway = clubJoinway;
	}
}
