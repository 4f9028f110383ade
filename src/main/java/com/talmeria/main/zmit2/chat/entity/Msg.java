/*
 * Holds one chat message or notification and converts it to and from a JSON payload with short
 * keys, sent as UTF-8 bytes. parseBytesToMsg reads the type code "m" and branches: codes 30, 31,
 * 32 and 33 fill club and article notification fields, and every other code is treated as a chat
 * message. ParseMsgToStr, wrapped by ParseMsgToBytes, writes the chat fields back under the same
 * keys. setKey is the one setter with side effects: it derives the local picture, video and audio
 * paths from a single file key, and getUploadFilePath picks among them by message type.
 */
package com.talmeria.main.zmit2.chat.entity;

import android.util.Log;

import com.talmeria.main.zmit2.chat.common.SystemUtil;
import com.talmeria.main.zmit2.chat.service.MsgManager;
import com.talmeria.model.StaticString;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class Msg implements Serializable {
	private static final String TAG = "Msg";
	static int i = 0;
	private int id;

	private String mmid;// 消息mmid，为消息编号
	private int msgType;// 消息类型
	private long postTime;// 消息发送时间
	private String content;// 聊天内容，为文字或其他文件关键字
	private String sender;// 发送方
	private String from;// 消息发送者名称
	private String to;// 消息接收者名称
	private String url;// 文件服务器url地址
	private long receiveTime;
	private boolean isOwner;//若true，则为自己所发；反之为其他用户所发
	private int sendStatus;//status为自定义消息的发送状态，成功or失败
	private boolean readStatus;//消息是否已读
	private int uploadCount;//上传尝试的次数
	private int mediaLength;// 媒体长度
	/**
	 * Sent as "n" by ParseMsgToStr; the parser never fills it, since for notifications "n" goes
	 * into notice_to.
	 */
	private int notice_type;
	private String audioPath;
	private String videoPath;
	private String picThumbPath;
	private String key;
	private String picBigPath;
	private String videoThumbPath;
	private String pcontent;
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	private String m_ex;
	private String club_name_cn;
	private String club_name_en;
	private String msg_id;
	private String status; //msg加人返回时有
	private String reason;//拒绝加会理由
	
	public String getM_ex() {
		return m_ex;
	}

	public void setM_ex(String m_ex) {
		this.m_ex = m_ex;
	}

	public String getClub_name_cn() {
		return club_name_cn;
	}

	public void setClub_name_cn(String club_name_cn) {
		this.club_name_cn = club_name_cn;
	}

	public String getClub_name_en() {
		return club_name_en;
	}

	public void setClub_name_en(String club_name_en) {
		this.club_name_en = club_name_en;
	}

	public String getMsg_id() {
		return msg_id;
	}

	public void setMsg_id(String msg_id) {
		this.msg_id = msg_id;
	}

	public String getNotice_to_en() {
		return notice_to_en;
	}

	public void setNotice_to_en(String notice_to_en) {
		this.notice_to_en = notice_to_en;
	}

	private String notice_to_en;
	private String notice_to;
	public int getBoardId() {
		return BoardId;
	}

	public String getPostID() {
		return PostID;
	}

	public void setPostID(String postID) {
		PostID = postID;
	}

	public void setBoardId(int boardId) {
		BoardId = boardId;
	}



	public String getGroupID() {
		return GroupID;
	}

	public void setGroupID(String groupID) {
		GroupID = groupID;
	}

	public int getArticleID() {
		return ArticleID;
	}

	public void setArticleID(int articleID) {
		ArticleID = articleID;
	}

	private int BoardId;
	private String PostID;
	private String GroupID;
	private int ArticleID;
	public int getActivityId() {
		return ActivityId;
	}

	public String getNotice_to() {
		return notice_to;
	}

	public void setNotice_to(String notice_to) {
		this.notice_to = notice_to;
	}

	public void setActivityId(int activityId) {
		ActivityId = activityId;
	}

	private int ActivityId;
	public int getNotice_type() {
		return notice_type;
	}

	public void setNotice_type(int notice_type) {
		this.notice_type = notice_type;
	}

	public int isOutTime() {
		return isOutTime;
	}

	public void setOutTime(int isOutTime) {
		this.isOutTime = isOutTime;
	}

	
	private int isOutTime = 0;
	private int phone;

	private MsgManager.FileStatus fileStatus = MsgManager.FileStatus.NORMAL; // 文件发送状态

	boolean isAudioPlaying = false;

	// RepeatSend 用作消息重发时
	private boolean isRepeatSend = false;

	/**
	 * Defaults for a new message: sendStatus 3, readStatus true, no media length, file status
	 * NORMAL, and neither playing nor a resend. The chat branch of parseBytesToMsg sets readStatus
	 * back to false for received messages.
	 */
	public Msg()
	{
		
		this.mediaLength = 0;
		this.isOutTime = 0;
		this.sendStatus = 3;
		this.readStatus = true;
		this.fileStatus = MsgManager.FileStatus.NORMAL;
		isAudioPlaying = false;
		this.isRepeatSend = false;


	}
	public String getMmid() {
		return mmid;
	}

	public void setMmid(String mmid) {
		this.mmid = mmid;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isRepeatSend() {
		return isRepeatSend;
	}

	public void setRepeatSend(boolean isRepeatSend) {
		this.isRepeatSend = isRepeatSend;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setPostTime(long postTime) {
		this.postTime = postTime;
	}

	public long getPostTime() {
		return postTime;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getSender() {
		return sender;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getFrom() {
		return from;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getTo() {
		return to;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setReceiveTime(long receiveTime) {
		this.receiveTime = receiveTime;
	}

	public long getReceiveTime() {
		return receiveTime;
	}

	public void setIsOwner(boolean isOwner) {
		this.isOwner = isOwner;
	}

	public boolean getIsOwner() {
		return isOwner;
	}

	public void setSendStatus(int sendStatus) {
		this.sendStatus = sendStatus;
	}

	public int getSendStatus() {
		return sendStatus;
	}

	public void setReadStatus(boolean readStatus) {
		this.readStatus = readStatus;
	}

	public boolean getReadStatus() {
		return readStatus;
	}

	public void setUploadCount(int uploadCount) {
		this.uploadCount = uploadCount;
	}

	public int getUploadCount() {
		return uploadCount;
	}

	public void setMediaLength(int mediaLength) {
		this.mediaLength = mediaLength;
	}

	public int getMediaLength() {
		return mediaLength;
	}

	public void setIsAudioPlaying(boolean b) {
		this.isAudioPlaying = b;
	}

	public boolean getIsAudioPlaying() {
		return isAudioPlaying;
	}

	// 设置文件名
	public void setKey(String key) {
		// All five paths reuse the key as a base name and differ only in directory and extension,
		// so key "abc" gives the thumbnail dir plus "abc.jpeg" and the video dir plus "abc.mp4".
		// The paths stay null until this is called, and no other setter refreshes them.
		this.key = key;
		picThumbPath = SystemUtil.getImgThumbnailDir() + key + ".jpeg";
		picBigPath = SystemUtil.getImgDir() + key + ".jpeg";
		videoThumbPath = SystemUtil.getVideoThumbDir() + key + ".jpeg";
		videoPath = SystemUtil.getVideoDir() + key + ".mp4";
		audioPath = SystemUtil.getAudioDir() + key + ".amr";
	}

	public String getKey() {
		return key;
	}

	// 设置文件下载状态
	public void setFileStatus(MsgManager.FileStatus status) {
		this.fileStatus = status;
	}

	public MsgManager.FileStatus getFileStatus() {
		return fileStatus;
	}



	// 图像用于显示的地址
	public String getPicThumbPath() {
		return picThumbPath;
	}

	public String getPicBigPath() {
		return picBigPath;
	}

	// 视频用于显示的地址
	public String getVideoThumbPath() {
		return videoThumbPath;
	}

	public String getVideoPath() {
		return videoPath;
	}

	// 音频用于播放的地址
	public String getAudioPath() {
		return audioPath;
	}

	public String getPcontent() {
		return pcontent;
	}

	public void setPcontent(String pcontent) {
		this.pcontent = pcontent;
	}

	public static Msg parseBytesToMsg(byte[] payload) {

		Msg msg = new Msg();
		try {
			// Returns null when the JSON is malformed, "m" is not a number or a field read with
			// getString is missing.
			JSONObject msg_json = new JSONObject(new String(payload, "UTF-8"));
			Log.e("msg", "oplain.msg.msginfo=" + msg_json.toString());
			// optString yields "" when "m" is absent, which parseInt rejects, so a payload without
			// a type also ends in null.
			int msgType = Integer
					.parseInt(msg_json.optString("m"));
			msg.setMsgType(msgType);
			// Local receive time is the default post time; type 32 overwrites it from "d", and
			// types 30 and 31 set it again to the current time.
			msg.setPostTime(System.currentTimeMillis());
			// Reply notifications: "m_ex" is required here and picks one of two sub-cases, which
			// fill the same fields and differ only in the prefix put before "h" in pcontent. Any
			// other m_ex leaves the message with just its type and post time.
			if (msgType == 32) {
				// 处理文章回复通知
				if (msg_json.getString("m_ex").equals("article_reply")) {
					msg.setArticleID(msg_json.optInt("r"));//文章id
					msg.setNotice_to(msg_json.getString("n"));//版号接收者
					msg.setContent(msg_json.getString("x"));//回复内容
					// "d" is in seconds, so a "d" of 1500 gives a postTime of 1500000 ms; a
					// missing "d" sets the post time to 0 rather than keeping the receive time.
					msg.setPostTime(msg_json.optLong("d") * 1000L);//通知时间
					msg.setUrl(msg_json.optString("u"));//fromIcon
					msg.setPcontent("来自我的主题回复"+msg_json.getString("h"));//更改为显示友好方式
					msg.setGroupID(msg_json.optString("g"));//版内编号
					msg.setBoardId(msg_json.optInt("b"));//版id
					msg.setPostID(msg_json.optString("p"));//版标
					msg.setFrom(msg_json.getString("f"));
					msg.setTo(msg_json.getString("t"));
					msg.setNotice_to_en(msg_json.optString("e"));
					msg.setM_ex(msg_json.getString("m_ex"));
				}	
				// 处理俱乐部回复通知
				if (msg_json.getString("m_ex").equals("club_article_reply")) {
					msg.setArticleID(msg_json.optInt("r"));//文章id
					msg.setNotice_to(msg_json.getString("n"));//版号接收者
					msg.setContent(msg_json.getString("x"));//回复内容
					msg.setPostTime(msg_json.optLong("d") * 1000L);//通知时间
					msg.setUrl(msg_json.optString("u"));//fromIcon
					msg.setPcontent("来自我的俱乐部回复："+msg_json.getString("h"));//更改为显示友好方式
					msg.setGroupID(msg_json.optString("g"));//版内编号
					msg.setBoardId(msg_json.optInt("b"));//版id
					msg.setPostID(msg_json.optString("p"));//版标
					msg.setFrom(msg_json.getString("f"));
					msg.setTo(msg_json.getString("t"));
					msg.setNotice_to_en(msg_json.optString("e"));
					msg.setM_ex(msg_json.getString("m_ex"));
				}
			} else if(msgType == 30) {//处理自定义操作,同意加会
				// Type 30 needs "f", "m_ex" and "c", because getString throws and the message
				// becomes null without them; "r" is optional and lands in pcontent.
				msg.setFrom(msg_json.getString("f"));
				msg.setM_ex(msg_json.getString("m_ex"));
				msg.setContent(msg_json.getString("c"));
				msg.setPcontent(msg_json.optString("r"));
				msg.setPostTime(System.currentTimeMillis());
			} else if (msgType == 33){//加会拒绝或验证
				// Type 33 reads every key with opt methods, so missing keys give "" or 0 and never
				// null the message.
				msg.setFrom(msg_json.optString("f"));
				msg.setTo(msg_json.optString("t"));
				msg.setContent(msg_json.optString("c"));
				msg.setM_ex(msg_json.optString("m_ex"));
				msg.setBoardId(msg_json.optInt("b"));
				msg.setClub_name_cn(msg_json.optString("n"));
				msg.setClub_name_en(msg_json.optString("e"));
				msg.setMsg_id(msg_json.optString("i"));
				// An absent or empty "r" is stored as status "R"; any other value is kept as sent.
				if("".equals(msg_json.optString("r"))){
					msg.setStatus("R");
				}else{
					msg.setStatus(msg_json.optString("r"));
				}
				Log.e("msg","msg status " + msg.getStatus());
				msg.setReason(msg_json.optString("a"));
				msg.setUrl(msg_json.optString("u"));
			}else if (msgType ==31){//加会验证
				// Type 31 keeps only sender, receiver, content and m_ex, all optional, and stamps
				// the current time.
				msg.setFrom(msg_json.optString("f"));
				msg.setTo(msg_json.optString("t"));
				msg.setContent(msg_json.optString("c"));
				msg.setM_ex(msg_json.optString("m_ex"));
				msg.setPostTime(System.currentTimeMillis());
			}
			else {
				// 处理聊天消息
				Log.e("join","jixei" + msg_json.getString("f"));
				// Chat messages need "f" and "t"; they are always marked as received from someone
				// else and unread.
				msg.setFrom(msg_json.getString("f"));
				msg.setTo(msg_json.getString("t"));
				msg.setIsOwner(false);
				msg.setContent(msg_json.optString("c"));
				Log.e("Msg", "mmid///" + msg.toString());

				msg.setMmid(msg_json.optString("mmid"));
				Log.e("Msg", "mmid///hou " + msg.toString());
				msg.setReadStatus(false);
				Log.e("join", "jiexi chuli " + msg.toString());
				Log.e("join", "jiexi chuli " + msg.getFrom());
				// Both early returns keep from, to, content and mmid but skip media length, URL
				// and location.
				if ("9998".equals(msg.getFrom())||"9997".equals(msg.getFrom())) {// 对于系统消息，不执行后续操作
					return msg;
				}

				// 类型7的消息无需继续解析
				if (msg.getMsgType() == MsgManager.MsgType.MSG_TYPE_PRIVACY) {
					return msg;
				}
				msg.setMediaLength(msg_json.optInt("l"));
				// The path in "u" is appended to BASE_URL; when "u" is absent the URL is BASE_URL
				// alone.
				msg.setUrl(StaticString.BASE_URL
						+ msg_json.optString("u"));
				if (msg.getMsgType() == MsgManager.MsgType.MSG_TYPE_LOCATION) {
					// Coordinates are joined as "lat+lng": la "31.2" and lo "121.5" give key
					// "31.2+121.5", which setKey also turns into file paths. ParseMsgToStr splits
					// the key back at the first "+".
					String latlong = "";
					String lat = msg_json.optString("la");
					String lng = msg_json.optString("lo");
					latlong = lat + "+" + lng;
					// 如果是位置相关的信息 设置经纬度
					msg.setKey(latlong);
				}
			}

		} catch (JSONException e) {
			msg = null;
		} catch (NumberFormatException e) {
			msg = null;
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch is not reached
			// in practice; if it were, the partly filled msg would be returned.
			e.printStackTrace();
		}
		return msg;
	}

	/**
	 * 将消息封装成json字符串，而后转为Byte类型数组 该功能与parseBytesToMsg是相反操作
	 * 
	 * @return 该消息的byte类型数组
	 */
	public static byte[] ParseMsgToBytes(Msg msg) {
		byte[] payload = null;
		try {
			// The bytes are the UTF-8 form of ParseMsgToStr's text; payload stays null only if
			// that encoding throws.
			payload = ParseMsgToStr(msg).getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return payload;
	}

	/**
	 * 将消息封装成json字符串
	 * 
	 * @return 该消息的json字符串
	 */
	public static String ParseMsgToStr(Msg msg) {
		JSONObject msgJson = new JSONObject();
		try {
			// "d" carries postTime in milliseconds, "a" is always "integrate" and "n" is the
			// notice type. The chat branch of parseBytesToMsg ignores all three and stamps its own
			// receive time.
			msgJson.put("m", msg.getMsgType());
			msgJson.put("d", msg.getPostTime());
			msgJson.put("f", msg.getFrom());
			msgJson.put("t", msg.getTo());
			msgJson.put("a", "integrate");
			msgJson.put("n", msg.getNotice_type());
			msgJson.put("mmid", msg.getMmid());
			msgJson.put("c", msg.getContent());
			msgJson.put("u", msg.getUrl());
			if (msg.getMsgType() == MsgManager.MsgType.MSG_TYPE_LOCATION) {
				String lat = "";
				String lng = "";
				String latlong = msg.getKey();
				// Location keys must be non-null and contain "+". For "31.2+121.5", spt is 4, lat
				// is "31.2" and lng is "121.5"; without "+", indexOf returns -1 and substring
				// throws.
				int spt = latlong.indexOf("+");
				lat = latlong.substring(0, spt);
				lng = latlong.substring(spt + 1, latlong.length());
				msgJson.put("la", lat);
				msgJson.put("lo", lng);
			}
			// Video adds the media length "l" and a fixed "p" of 0, voice adds only "l", and other
			// types send no length.
			if (msg.getMsgType() == MsgManager.MsgType.MSG_TYPE_VIDEO) {
				msgJson.put("l", msg.getMediaLength());
				msgJson.put("p", 0);
			}
			if (msg.getMsgType() == MsgManager.MsgType.MSG_TYPE_VOICE) {
				msgJson.put("l", msg.getMediaLength());

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String s = null;
		try {
			// The JSON text is encoded to UTF-8 and decoded with the platform default charset,
			// which on Android is UTF-8, so the string comes back unchanged.
			s = new String(msgJson.toString().getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return s;

	}

	// 上传文件的地址
	public String getUploadFilePath() {
		// Only picture and video messages have an upload file: the full-size picture path or the
		// video path. Every other type, and any message whose key was never set, gives null.
		String filePath = null;
		if (msgType == MsgManager.MsgType.MSG_TYPE_PICTURE)
			filePath = getPicBigPath();
		else if (msgType == MsgManager.MsgType.MSG_TYPE_VIDEO)
			filePath = getVideoPath();

		return filePath;
	}

}
