package com.talmeria.comm;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * One site mail: a row of a mailbox list (0902/0920), the mail being read (0907) or the mail to
 * send (0908). Passed between screens as a Serializable extra, so the avatar drawable is transient
 * (no screen fills it; readers fall back to loading iconURL). Receiver, signature and backup are
 * the 0908 send fields (PostEmail fills the receiver).
 */
public class EmailBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	private String sender;
	private String sendTime;
	private String content;
	private String iconURL;
	private String path;
	private String filename;
	private String flag;
	private String receiver;
	private String signature;
	private String backup;
	private int num;
	private transient Drawable drawable;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getIconURL() {
		return iconURL;
	}

	public void setIconURL(String iconURL) {
		this.iconURL = iconURL;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getSignature() {
		return signature;
	}

	public String getBackup() {
		return backup;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public Drawable getDrawable() {
		return drawable;
	}
}
