/*
 * Keeps a recent-conversation list in a private SQLite table, with at most one row per pair of
 * partner userId and owner my. saveRancet inserts or updates that row as messages arrive. The icon
 * column holds '1' or '0' as saveRancet sets it, and click forces it to '1'. getRancents lists one
 * owner's rows newest first. Each public method closes the handle at the end, so one instance
 * serves one call. delete and click expect the table to have been created already by saveRancet or
 * getRancents.
 */
package cn.garvotec.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.garvotec.bean.ZJBean;

import java.util.ArrayList;

public class RancentDB {

	private SQLiteDatabase db;

	public RancentDB(Context ctx) {
		db = ctx.openOrCreateDatabase("rancent.db",
				Context.MODE_PRIVATE, null);
	}

	/** 删除会话 */
	public void delete(String userId) {
		// SQLite matches column names regardless of case, so userid matches userId, and rows for
		// this partner are removed under every owner.
		String sql = "delete from rancent where userid=?";
		db.execSQL(sql, new Object[] { userId });
		db.close();
	}

	/** 保持会话 */
	public void saveRancet(ZJBean rancet, boolean is_clike) {
		db.execSQL("create table if not exists rancent(userId TEXT ,name TEXT,msg TEXT,date TEXT,my TEXT,icon TEXT)");
		// This is a manual upsert: looking the row up by both keys decides between insert and
		// update, which keeps each pair unique.
		Cursor cursor = db.rawQuery(
				"select * from rancent where userId=? AND my=?", 
				new String[] {rancet.getUserId(), rancet.getMy() });
		if (cursor.getCount() == 0) {
			// The flag only picks the literal stored in icon, '1' when true and '0' when false.
			if (is_clike) {
				db.execSQL(
						"insert into rancent(userId,name,msg,date,my,icon) values(?,?,?,?,?,'1')",
						new Object[] { rancet.getUserId(), rancet.getName(),
								rancet.getMsg(), rancet.getTime(),
								rancet.getMy() });
			} else {
				db.execSQL(
						"insert into rancent(userId,name,msg,date,my,icon) values(?,?,?,?,?,'0')",
						new Object[] { rancet.getUserId(), rancet.getName(),
								rancet.getMsg(), rancet.getTime(),
								rancet.getMy() });
			}
		} else {
			if (is_clike) {
				db.execSQL(
						"update rancent set msg=?,date=?,icon='1' where my=? and userId=?",
						new Object[] { rancet.getMsg(), rancet.getTime(),
								rancet.getMy(), rancet.getUserId() });
			} else {
				db.execSQL(
						"update rancent set msg=?,date=?,icon='0' where my=? and userId=?",
						new Object[] { rancet.getMsg(), rancet.getTime(),
								rancet.getMy(), rancet.getUserId() });
			}
		}
		cursor.close();
		db.close();
	}

	/** 更新消息点击事件 */
	public void click(String myID, String userId) {
		db.execSQL(
				"update rancent set icon='1' where my=? and userId=?",
				new Object[] { myID, userId });
		db.close();
	}

	/** 从数据库得到所有的会话 */
	public ArrayList<ZJBean> getRancents(String userID) {
		String sql = "create table if not exists rancent(userId TEXT ,name TEXT,msg TEXT,date TEXT,my TEXT,icon TEXT)";
		db.execSQL(sql);
		System.out.println("select * from rancent where userId=" + userID);
		// Filters on the my column, so the parameter is the owner's id, not a partner's.
		String sql2 = "select * from rancent where my=?" + " order by date desc";
		Cursor cursor = db.rawQuery(sql2, new String[] { userID });
		ArrayList<ZJBean> list = new ArrayList<ZJBean>();
		while (cursor.moveToNext()) {
			ZJBean rancent = new ZJBean();
			// The indexes follow the column order of the CREATE statement (userId, name, msg,
			// date, my, icon), and index 4, the owner, is not read back.
			rancent.setUserId(cursor.getString(0));
			rancent.setName(cursor.getString(1));
			rancent.setMsg(cursor.getString(2));
			rancent.setTime(cursor.getLong(3));
			rancent.setIcon(cursor.getString(5));
			list.add(rancent);
		}
		cursor.close();
		db.close();
		return list;
	}
}
