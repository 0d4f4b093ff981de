/*
 * Exercises MyDataBaseHelper on the main-column table, the favourites table and the read marks.
 * Each test starts from a fresh database from TestSupport.freshDb. The asserts fix the stored
 * values, such as defaultShow, and show that repeated writes leave a single row.
 */
package com.ellavel.smsb.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ellavel.smsb.TestSupport;
import com.ellavel.smsb.constants.Main_Column_State;
import com.ellavel.smsb.entity.DataEntity;
import com.ellavel.smsb.entity.Main_IconEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The schema (array smsb_sql) as MyDataBaseHelper uses it. */
@RunWith(RobolectricTestRunner.class)
public class MyDataBaseHelperTest {

	private MyDataBaseHelper db() {
		return TestSupport.freshDb();
	}

	@Test
	public void columnIsShownHiddenAndDeletedInPlace() {
		MyDataBaseHelper db = db();
		Main_IconEntity e = new Main_IconEntity("健康");
		e.id = "1";
		e.sa = "health";
		e.isfixed = "1";
		// After SHOW the row is found by selectMainAll("1") and after HIDE by "0". DELETE keeps
		// the row but sets defaultShow to "2", so selectMainAllSize stays 1.
		assertTrue(db.changeMainIcon(e, Main_Column_State.SHOW));
		assertEquals(1, db.selectMainAll("1").size());

		Main_IconEntity found = new Main_IconEntity();
		found.sa = "health";
		// isMainAdd looks the column up by sa alone and fills the stored id into the entity it is
		// given.
		assertTrue(db.isMainAdd(found));
		assertEquals("1", found.id);
		assertTrue(db.changeMainIcon(e, Main_Column_State.HIDE));
		assertEquals(0, db.selectMainAll("1").size());
		assertEquals(1, db.selectMainAll("0").size());
		assertTrue(db.changeMainIcon(e, Main_Column_State.DELETE));
		assertEquals("2", db.selectMainAll(null).get(0).defaultShow);
		assertEquals(1, db.selectMainAllSize());
	}

	@Test
	public void favouriteIsStoredFoundAndRemoved() {
		MyDataBaseHelper db = db();
		DataEntity d = new DataEntity();
		d.id = "42";
		d.title = "标题";
		d.extra_7 = "pic";
		assertTrue(db.setFaved(d));
		// Saving the same favourite twice still returns true and leaves one row, as getFavList
		// shows.
		assertTrue(db.setFaved(d));
		assertTrue(db.isCollected("42"));
		assertEquals(1, db.getFavList().size());
		assertEquals("pic", db.getFavList().get(0).extra_7);
		// Removal goes through the generic deleteByWhere with a raw where clause on c_id.
		db.deleteByWhere(MyDataBaseHelper.TABLE_NAME_Collect, "c_id = '42'");
		assertFalse(db.isCollected("42"));
	}

	@Test
	public void readMarkIsSetOnce() {
		MyDataBaseHelper db = db();
		assertFalse(db.getReaded("7"));
		assertTrue(db.setReaded("7"));
		// Marking an item read a second time returns true as well.
		assertTrue(db.setReaded("7"));
		assertTrue(db.getReaded("7"));
	}

	@Test
	public void upgradeRunsTheSchemaAgain() {
		MyDataBaseHelper db = db();
		db.setReaded("7");
		// onUpgrade from 1 to 2 runs the schema again but keeps existing rows: the read mark
		// survives.
		db.onUpgrade(db.open(), 1, 2);
		assertTrue(db.getReaded("7"));
	}
}
