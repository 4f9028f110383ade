/*
 * Keeps each friend's conversation as a list of messages in a static map, and writes each change
 * through to the database via MsgDao. The constructor replaces the static map, so creating a new
 * MsgCache discards every list cached before.
 */
package com.talmeria.main.zmit2.chat.cache;

import android.util.Log;

import com.talmeria.main.zmit2.chat.db.MsgDao;
import com.talmeria.main.zmit2.chat.entity.Msg;

import java.util.HashMap;
import java.util.LinkedList;

public class MsgCache {

	public static HashMap<String, LinkedList<Msg>> mMsgCache;

	public MsgCache() {
		mMsgCache = new HashMap<String, LinkedList<Msg>>();
	}

	// 发送消息失败
	public void chageMsg(String mmid, String friendId) {

		LinkedList<Msg> list = mMsgCache.get(friendId);
		if (list == null) {
			return;
		}
		for (Msg m : list) {
			Log.i("111", Msg.ParseMsgToStr(m));
			// A message is matched by its sender followed by its post time, joined as one string.
			// Only the first match gets status 4, both in memory and in the database.
			if ((m.getFrom() + m.getPostTime()).equals(mmid)) {
				m.setSendStatus(4);
				MsgDao.update(m,4);
				Log.i("msg", "catch  chenggong");

				break;
			}
		}

	}

	// 添加消息
	public void addMsg(Msg msg, String friendId) {
		LinkedList<Msg> list = mMsgCache.get(friendId);
		if (list == null) {
			list = new LinkedList<Msg>();
			mMsgCache.put(friendId, list);
		}
		list.add(msg);

		// 记录写入数据库的耗时
		long time=System.currentTimeMillis();
		Log.e("dbtime", time+"");
		MsgDao.insert(msg);
		Log.e("dbtime",(System.currentTimeMillis()-time)+ "");
	}

	// 增加更多消息
	public LinkedList<Msg> getMoreMsgCache(String friendId) {
		LinkedList<Msg> list = mMsgCache.get(friendId);
		if (list == null) {
			// A first load takes 20 rows from offset 0.
			list = MsgDao.query(friendId, 0, 20);
			mMsgCache.put(friendId, list);
		} else {
			// The next 20 rows start at an offset equal to the number already held and go in at
			// the front. For example, with 20 cached, the query starts at offset 20.
			list.addAll(0, MsgDao.query(friendId, list.size(), 20));
		}
		return list;
	}
	public LinkedList<Msg> getAllMsgCache(String friendId) {
		// Reads straight from the database and neither reads nor fills the cache.
		return MsgDao.queryAll(friendId);
	}
}
