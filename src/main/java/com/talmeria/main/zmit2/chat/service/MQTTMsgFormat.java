/*
 * Packs one outgoing chat message into a binary frame and unpacks received frames into message
 * lists. A frame starts with a 2-byte big-endian message count; each record then holds a 2-byte
 * text length, a 3-byte attachment length, the serialized message text and the attachment bytes.
 * getMQTTMsg picks the attachment by message type and always writes a count of one through
 * joinMQTTBytes. parseMQTTMsg reads a count of one at fixed offsets and any other count record by
 * record, storing attachment bytes to the image cache or to a file under a freshly generated key.
 */
package com.talmeria.main.zmit2.chat.service;

import android.util.Log;

import com.talmeria.main.zmit2.chat.cache.ImageCache;
import com.talmeria.main.zmit2.chat.common.FileUtil;
import com.talmeria.main.zmit2.chat.common.SystemUtil;
import com.talmeria.main.zmit2.chat.entity.Msg;

import java.util.ArrayList;
import java.util.List;

/**
 * 发送消息的打包/解析 类和方法
 * 格式: 2字节消息个数 + (2字节文本长度 + 3字节附件长度 + 文本 + 附件) * 个数
 */
public class MQTTMsgFormat {

	/**
	 * Types other than text, picture, voice, video and location match no branch and return null.
	 */
	public static byte[] getMQTTMsg(Msg msg)
	{
		byte[] mqttMsg = null;
		if (msg.getMsgType() == MsgManager.MsgType.MSG_TYPE_TEXT) {

			byte[] jsonStr=Msg.ParseMsgToBytes(msg);//转化为BYTES
			mqttMsg = joinMQTTBytes(jsonStr);//所有的消息在这整合到一起

		}
		else if (msg.getMsgType() == MsgManager.MsgType.MSG_TYPE_PICTURE) {
			byte[] imgData = ImageCache.getInstance().getBitmapBytes(SystemUtil.getImgThumbnailDir(), msg.getKey());
			// msg is changed in place, so the text part carries an empty content and the image
			// travels only as the attachment.
			msg.setContent("");
			byte[] jsonStr=Msg.ParseMsgToBytes(msg);//转化为BYTES

			mqttMsg = joinMQTTBytes(jsonStr,imgData);//所有的消息在这整合到一起
			Log.e("消息", "发出的消息(图片）数据长度"+imgData.length);
		}
		else if (msg.getMsgType() == MsgManager.MsgType.MSG_TYPE_VOICE) {
			// The attachment is the whole audio file at the message's audio path.
			byte[] voiceData = FileUtil.getBytesFromFile(msg.getAudioPath());
			byte[] jsonStr=Msg.ParseMsgToBytes(msg);//转化为BYTES
			mqttMsg = joinMQTTBytes(jsonStr,voiceData);//所有的消息在这整合到一起
			Log.e("消息", "发出的消息(声音）数据长度"+voiceData.length);
		}
		else if(msg.getMsgType()==MsgManager.MsgType.MSG_TYPE_VIDEO){
			byte[] thumbData = ImageCache.getInstance().getBitmapBytes(SystemUtil.getVideoThumbDir(), msg.getKey());//视频只发缩略图
			byte[] jsonStr=Msg.ParseMsgToBytes(msg);//转化为BYTES
			mqttMsg = joinMQTTBytes(jsonStr,thumbData);//所有的消息在这整合到一起
			Log.e("消息", "发出的消息(视频）数据长度"+thumbData.length);
		}
		else if(msg.getMsgType()==MsgManager.MsgType.MSG_TYPE_LOCATION){
			byte[] jsonStr=Msg.ParseMsgToBytes(msg);//转化为BYTES
			// Location carries no attachment, so the one-argument join writes an attachment length
			// of zero.
			mqttMsg = joinMQTTBytes(jsonStr);
			Log.e("消息", "发出的消息(位置）数据长度"+mqttMsg.length);
		}

		return mqttMsg;

	}

	/**
	 * 将消息个数、文本长度、附件长度、文本字节和附件字节 拼接
	 * @param jsonStr
	 * @param imgData
	 * @return
	 */
	private static byte[] joinMQTTBytes(byte[] jsonStr,byte[] imgData) {
		// For 20 text bytes and a 300-byte attachment the header is 00 01 | 00 14 | 00 01 2C, and
		// the frame is 2+2+3+20+300 = 327 bytes.
		byte[] msgCount = intToTwoBytes(1);//第一部分就是要发送的消息个数 两个字节
		byte[] lenSrc = intToTwoBytes(jsonStr.length);//消息体的长度转换成2字节
		byte[] piclength = intToThreeBytes(imgData.length);//附件的长度转换成3字节

		// Offsets in the frame: count at 0, text length at 2, attachment length at 4, text at 7,
		// attachment at 7 plus the text length.
		byte[] desList = new byte[msgCount.length+lenSrc.length+piclength.length + jsonStr.length+imgData.length];

		System.arraycopy(msgCount, 0, desList, 0, msgCount.length);//开头字节插入到新的数组

		System.arraycopy(lenSrc, 0, desList, msgCount.length, lenSrc.length);//长度数组插入新的数组

		System.arraycopy(piclength, 0, desList, msgCount.length+lenSrc.length, piclength.length);

		System.arraycopy(jsonStr, 0, desList, msgCount.length+lenSrc.length+piclength.length, jsonStr.length);//原始字节数组插入到新的数组

		System.arraycopy(imgData, 0, desList, msgCount.length+lenSrc.length+piclength.length+jsonStr.length, imgData.length);

		return desList;

	}

	/**
	 * 将收到的字节解析成消息列表
	 * @param msgByte
	 * @return
	 */
	public static List<Msg> parseMQTTMsg(byte[] msgByte) {
		//先判断消息的个数
		List<Msg> listMsg = new ArrayList<Msg>();

		// Fewer than two bytes cannot hold the count, so an empty list comes back.
		if (msgByte == null || msgByte.length < 2) {
			return listMsg;
		}
		byte[] msgCount = new byte[]{msgByte[0],msgByte[1]};//前两个字节显示消息个数
		Log.e("msg", "msgCount"+twoBytesToInt(msgCount));

		// Only a count of exactly one takes this fixed-offset path; every other count, zero
		// included, goes to the record loop below.
		if(twoBytesToInt(msgCount)==1){
			listMsg.clear();
			Log.e("msg", "个数是1");
			// Seven bytes are the count plus both length fields; a shorter frame yields an empty
			// list.
			if (msgByte.length < 7) {
				return listMsg;
			}
			byte[] msglength = new byte[]{msgByte[2],msgByte[3]};//下标2-3的字节显示文本长度
			byte[] piclength = new byte[]{msgByte[4],msgByte[5],msgByte[6]};//下标4-6的字节是二进制数据长度
			int textLength = twoBytesToInt(msglength);
			// A text length past the end of the frame returns an empty list instead of failing in
			// arraycopy.
			if (textLength > msgByte.length - 7) {
				return listMsg;
			}
			byte[] textBuffer = new byte[textLength];

			System.arraycopy(msgByte, 7, textBuffer, 0,textBuffer.length);//把文本截取出来
			Log.e("msg", "接收到的文本数组长度"+textBuffer.length);
			Msg msg = Msg.parseBytesToMsg(textBuffer);
			// A message that can't be read is dropped, so it can't break the connection.
			if (msg == null) {
				return listMsg;
			}
			Log.i("msg", "type"+msg.getMsgType());
			// These types carry no attachment and are added at once, and codes 30 to 33 are
			// handled the same way.
			if(msg.getMsgType()==MsgManager.MsgType.MSG_TYPE_TEXT||msg.getMsgType()==MsgManager.MsgType.MSG_TYPE_PRIVACY
					||msg.getMsgType()==MsgManager.MsgType.MSG_TYPE_LOCATION||msg.getMsgType()==MsgManager.MsgType.MSG_TYPE_ACTIVITY
					||msg.getMsgType()==MsgManager.MsgType.MSG_TYPE_HERRTBEAT||
					msg.getMsgType()==30
					||msg.getMsgType()==31
					||msg.getMsgType()==32
					||msg.getMsgType()==33
					){
				Log.i("msg", "jiexi zhong ++"+Msg.ParseMsgToStr(msg));
				listMsg.add(msg);
			}else {//其它的都是有附件字节的
				int picLength = threeBytesToInt(piclength);
				// The attachment must fit after the 7 header bytes and the text; in a 327-byte
				// frame with 20 text bytes, up to 300 bytes fit.
				if (picLength > msgByte.length - 7 - textBuffer.length) {
					return listMsg;
				}
				byte[] pictureBuffer = new byte[picLength];//附件的二进制数据
				Log.e("msg", "接收到的二进制数据长度"+pictureBuffer.length);
				// A zero-length attachment means this message is not added at all.
				if(pictureBuffer.length != 0){
					System.arraycopy(msgByte, textBuffer.length+7, pictureBuffer, 0, pictureBuffer.length);//文本之后的部分即为二进制附件
					// The new key replaces any key that arrived; picture and video bytes are
					// cached under it, while voice bytes go to the message's audio path.
					msg.setKey(SystemUtil.createFileNameUnique());//为附件生成唯一的key
					// When this check fails nothing is stored, but the message is still added.
					if(SystemUtil.isExternalStorageWork()){
						if(msg.getMsgType() == MsgManager.MsgType.MSG_TYPE_PICTURE){
							ImageCache.getInstance().cacheBitmap(SystemUtil.getImgThumbnailDir(), msg.getKey(), pictureBuffer,false);
						}else if (msg.getMsgType() == MsgManager.MsgType.MSG_TYPE_VOICE) {
							FileUtil.writeBytesToFile(msg.getAudioPath(), pictureBuffer);
						}else if(msg.getMsgType()==MsgManager.MsgType.MSG_TYPE_VIDEO){
							System.out.println("MQTTMsgFormat.parseMQTTMsg().MSG_TYPE_VIDEO");
							ImageCache.getInstance().cacheBitmap(SystemUtil.getVideoThumbDir(), msg.getKey(), pictureBuffer,true);
						}
					}
					listMsg.add(msg);
				}
			}

		}else{
			listMsg.clear();
			int mCount = twoBytesToInt(msgCount);
			Log.e("111", "接受的消息个数:"+mCount);

			// msgContent always holds the records not yet read and is shortened at the end of each
			// pass.
			byte[] msgContent=new byte[msgByte.length-2];//去掉开头消息个数后的内容
			System.arraycopy(msgByte, 2, msgContent, 0, msgContent.length);//把msgByte的字节 从 2 处开始 拷贝msgByte.length-2 个到msgContent
			Log.e("111", "接受到的msgContent"+new String(msgContent).toString());

			for(int i=0;i<mCount;i++){
				// Fewer than 5 bytes cannot hold both length fields, so the loop stops and keeps
				// what was parsed so far.
				if (msgContent.length < 5) {
					break;
				}
				byte[] msglength = new byte[]{msgContent[0],msgContent[1]};//下标0-1的字节显示文本长度
				Log.e("111", "第"+i+"条消息的JsoN长度"+twoBytesToInt(msglength));
				byte[] piclength = new byte[]{msgContent[2],msgContent[3],msgContent[4]};//下标2-4的字节是二进制数据长度

				// Text and attachment must both fit after this record's 5 header bytes, otherwise
				// parsing stops.
				if (twoBytesToInt(msglength) + threeBytesToInt(piclength) > msgContent.length - 5) {
					break;
				}
				byte[] textBuffer = new byte[twoBytesToInt(msglength)];
				Log.e("msg", "第"+i+"条消息的附加部分长度"+twoBytesToInt(piclength));
				System.arraycopy(msgContent, 5, textBuffer, 0, textBuffer.length);//从字节位为5的数开始截取 长度为textBuffer 的放到第二个数组内
				Log.e("111", "接收到的文本数组"+textBuffer.toString());
				Msg msg = Msg.parseBytesToMsg(textBuffer);
				if (msg == null) {
					break;
				}
				Log.e("111", "msgContent -->" + msg.getContent());
				Log.i("111", "type"+msg.getMsgType());
				// Attachment-free types, including codes 30 to 33, are added here; attachment
				// types are added below only when their attachment is non-empty.
				if(msg.getMsgType()==MsgManager.MsgType.MSG_TYPE_TEXT){
					listMsg.add(msg);
				}else if(msg.getMsgType()==MsgManager.MsgType.MSG_TYPE_PRIVACY){
					listMsg.add(msg);
				}else if(msg.getMsgType()==MsgManager.MsgType.MSG_TYPE_LOCATION){//位置信息也直接显示
					listMsg.add(msg);
				}else if(msg.getMsgType()==MsgManager.MsgType.MSG_TYPE_ACTIVITY){
					listMsg.add(msg);
				}else if(msg.getMsgType()==MsgManager.MsgType.MSG_TYPE_HERRTBEAT){
					listMsg.add(msg);

				}else if(msg.getMsgType()==30){
					listMsg.add(msg);
				}else if(msg.getMsgType()==31){

					listMsg.add(msg);
				}else if(msg.getMsgType()==32){
					listMsg.add(msg);

				}else if(msg.getMsgType()==33){
					listMsg.add(msg);

				}
				// The attachment length is read for every type, so any attachment bytes are copied
				// and then skipped.
				byte[] pictureBuffer = new byte[threeBytesToInt(piclength)];//附件的二进制数据
				if(pictureBuffer.length != 0){
					System.arraycopy(msgContent, textBuffer.length+5, pictureBuffer, 0, pictureBuffer.length);//文本之后的部分即为二进制附件
					msg.setKey(SystemUtil.createFileNameUnique());//为附件生成唯一的key
					if(SystemUtil.isExternalStorageWork()){
						if(msg.getMsgType() == MsgManager.MsgType.MSG_TYPE_PICTURE){
							ImageCache.getInstance().cacheBitmap(SystemUtil.getImgThumbnailDir(), msg.getKey(), pictureBuffer,false);
						}else if (msg.getMsgType() == MsgManager.MsgType.MSG_TYPE_VOICE) {
							FileUtil.writeBytesToFile(msg.getAudioPath(), pictureBuffer);
						}else if(msg.getMsgType()==MsgManager.MsgType.MSG_TYPE_VIDEO){
							System.out.println("MQTTMsgFormat.parseMQTTMsg().MSG_TYPE_VIDEO");
							ImageCache.getInstance().cacheBitmap(SystemUtil.getVideoThumbDir(), msg.getKey(), pictureBuffer, true);
						}
					}
					listMsg.add(msg);
				}

				// Drops the record just read: with 200 bytes left, 20 text bytes and a 100-byte
				// attachment, the 75 bytes from offset 125 remain.
				msgContent =  subBytes(msgContent,5 + textBuffer.length +pictureBuffer.length, msgContent.length-5
						-pictureBuffer.length-textBuffer.length);//截取剩下的没有转换的字节保留 待下次输入
				Log.e("111", "循环第"+(i+1)+"次的msgContent"+msgContent.length);
			}
			for(int i=0;i<listMsg.size();i++)
			{
				Log.e("111", "收到的第"+i+"条"+listMsg.get(i).getContent());
			}
		}
		return listMsg;
	}

	/**
	 * 从src的begin处截取count个字节
	 * @param src
	 * @param begin
	 * @param count
	 * @return
	 */
	public static byte[] subBytes(byte[] src, int begin, int count) {
		// A range past the end of src throws ArrayIndexOutOfBoundsException, and a negative count
		// throws NegativeArraySizeException.
		byte[] bs = new byte[count];
		for (int i=begin; i<begin+count; i++) bs[i-begin] = src[i];
		return bs;
	}

	/**
	 * 将消息个数、文本长度、附件长度(0)和文本字节 拼接
	 * @param jsonStr
	 * @return
	 */
	private static byte[] joinMQTTBytes(byte[] jsonStr) {
		// Same layout as the two-argument version, with attachment length 00 00 00, so the frame
		// is 7 bytes plus the text length.
		byte[] msgCount = intToTwoBytes(1);//第一部分就是要发送的消息个数 两个字节

		byte[] piclength = intToThreeBytes(0);//没有附件 附件长度为0
		byte[] lenSrc = intToTwoBytes(jsonStr.length);//消息体的长度转换成2字节

		byte[] desList = new byte[msgCount.length+lenSrc.length+piclength.length + jsonStr.length];

		System.arraycopy(msgCount, 0, desList, 0, msgCount.length);//开头字节插入到新的数组

		System.arraycopy(lenSrc, 0, desList, msgCount.length, lenSrc.length);//长度数组插入新的数组

		System.arraycopy(piclength, 0, desList, msgCount.length+lenSrc.length, piclength.length);

		System.arraycopy(jsonStr, 0, desList, msgCount.length+lenSrc.length+piclength.length, jsonStr.length);//原始字节数组插入到新的数组



		return desList;

	}

	// 将int转为3字节的数组，高位在前
	private static byte[] intToThreeBytes(int n)
	{
		byte[] bytes = new byte[3];
		int m=n;
		// 70000 becomes 1, 17, 112 (0x01 0x11 0x70); values up to 16777215 round-trip.
		bytes[0]=(byte) (m/(256*256));//最高字节
		bytes[1]=(byte) ((m%(256*256))/256);
		bytes[2]=(byte) (m%256);//最低字节
		Log.e("msg", "n----->"+n);
		Log.e("msg", "nums --->"+bytes.toString());
		// Decodes the bytes back only for the log line.
		int i=threeBytesToInt(bytes);
		Log.e("msg", "i----->"+i);
		return bytes;
	}

	// 将int转为2字节的数组，高位在前
	private static byte[] intToTwoBytes(int n)
	{
		byte[] bytes = new byte[2];
		// The short cast keeps the low 16 bits: 300 becomes 0x01 0x2C, and lengths above 65535 do
		// not round-trip.
		short m= (short) n;

		bytes[0]=(byte) ((m >> 8) & 0xFF);
		bytes[1]=(byte) (m & 0xFF);
		return bytes;
	}
	// 2字节数组转int，高位在前
	private static int twoBytesToInt(byte[] bytes)
	{
		// Masking with 0xFF stops bytes of 0x80 and above from sign-extending; 0x01 0x2C gives 256
		// + 44 = 300.
		int high=(bytes[0] & 0xFF)<<8;
		int low=bytes[1]&0xFF;
		Log.e("msg", "消息的长度"+(high+low));
		return high+low;//最低位在后

	}
	// 3字节数组转int，高位在前
	private static int threeBytesToInt(byte[] bytes)
	{
		// Two 8-bit shifts make a 16-bit shift; 0x01 0x11 0x70 gives 65536 + 4352 + 112 = 70000.
		int high=(bytes[0] & 0xFF)<<8<<8;
		int middle=(bytes[1]&0xFF)<<8;
		int low=bytes[2]&0xFF;
		Log.e("msg", "二进制消息的长度"+(high+middle+low));
		return high+middle+low;//最低位在后

	}
}
