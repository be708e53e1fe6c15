/*
 * Stores chat messages in a private SQLite file, with one table per conversation partner, and
 * reads them back a page at a time. saveMessage and getMessageByUserId both build the table name
 * with tableName and create the table if it is missing. Each of them closes the handle opened in
 * the constructor, so one instance serves one call.
 */
package cn.garvotec.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.garvotec.bean.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageDB {
	private SQLiteDatabase db;

	public MessageDB(Context context) {
		db = context.openOrCreateDatabase(
				"message.db",
				Context.MODE_PRIVATE, null);
	}

	/**
	 * Prefixes "_" and doubles any double quote so the id forms a quoted identifier: id 42 gives
	 * "_42", id a"b gives "_a""b", and a null id gives "_null".
	 */
	private static String tableName(String fromId) {
		return "\"_" + String.valueOf(fromId).replace("\"", "\"\"") + "\"";
	}

	/**
	 * 保存message
	 */
	public void saveMessage(String fromId, Message message) {
		System.out.println("保存消息");
		db.execSQL("CREATE table IF NOT EXISTS " + tableName(fromId)
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "type TEXT,come TEXT, head_ico TEXT,date TEXT,is_receiver TEXT,"
				+ "message TEXT,is_new TEXT)");
		// The flag is stored as 1 or 0 and read back as true only when it equals 1.
		int is_receiver = 0;
		if (message.isIs_receiver()) {
			is_receiver = 1;
		}
		System.out.println("创建数据库");
		db.execSQL(
				"insert into "
						+ tableName(fromId)
						+ " (type,come,head_ico,date,is_receiver,message,is_new) values(?,?,?,?,?,?,?)",
				new Object[] { message.getMsgType(), message.getCome(),
						message.getHead_ico(), message.getTime(), is_receiver,
						message.getMessage(), message.getIs_new() });
		System.out.println(message.getCome() + "-message-"
				+ message.getMessage());
		db.close();
	}

	/**
	 * 得到fromUser的聊天消息
	 */
	public List<Message> getMessageByUserId(String fromId, int pager) {
		List<Message> list_Messages = new ArrayList<Message>();
		// Pages are cumulative: pager 0 loads the 10 newest rows and pager 2 the 30 newest, so
		// each call also returns every earlier page.
		int num = (pager + 1) * 10;
		// Creating the table here makes a partner with no saved messages yield an empty list
		// rather than a query error.
		db.execSQL("CREATE table IF NOT EXISTS " + tableName(fromId)
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "type TEXT,come TEXT, head_ico TEXT,date TEXT,is_receiver TEXT,"
				+ "message TEXT,is_new TEXT)");
		Cursor cursor = db.rawQuery("SELECT * from " + tableName(fromId)
				+ " ORDER BY _id DESC LIMIT " + num, null);
		while (cursor.moveToNext()) {
			int type = cursor.getInt(cursor.getColumnIndex("type"));
			String come = cursor.getString(cursor.getColumnIndex("come"));
			long time = cursor.getLong(cursor.getColumnIndex("date"));
			String message = cursor.getString(cursor.getColumnIndex("message"));
			String head_ico = cursor.getString(cursor
					.getColumnIndex("head_ico"));
			int is_receiver = cursor.getInt(cursor
					.getColumnIndex("is_receiver"));
			int is_new = cursor.getInt(cursor.getColumnIndex("is_new"));
			Message message_Object = new Message(type, come, time, message,
					head_ico, is_receiver == 1, is_new);
			list_Messages.add(message_Object);
		}
		cursor.close();
		db.close();
		// The DESC query returns rows newest first, and reversing them gives oldest-first order.
		Collections.reverse(list_Messages);
		return list_Messages;
	}

	/**
	 * 关闭
	 */
	public void close() {
		if (db != null) {
			db.close();
		}
	}
}
