/*
 * Covers building Dataset objects in code and how they behave. Values are converted to each
 * column's type, column ids are kept sorted and compared case-insensitively, and constant columns
 * count toward the columns. With updating on, inserts, updates and deletes are tracked with
 * original values. The printed and dumped forms show every column and row, and Variant converts
 * between types, leaving an empty value when conversion fails. The `sample` and `assertSameData`
 * helpers are also used by DatasetStreamTest to build and compare round-tripped data.
 */
package com.alvavia.platform.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class DatasetTest {

	/**
	 * An 8-character text is parsed as a date alone; anything longer is parsed as a date with time
	 * to the second, in the local time zone.
	 */
	static Date date(String text) throws Exception {
		return new SimpleDateFormat(text.length() == 8 ? "yyyyMMdd" : "yyyyMMddHHmmss").parse(text);
	}

	static void addEmp(Dataset ds, String name, int age, double pay, double bonus, String birth, byte[] photo)
			throws Exception {
		int r = ds.appendRow();
		ds.setColumn(r, "NAME", name);
		ds.setColumn(r, "AGE", age);
		ds.setColumn(r, "PAY", pay);
		ds.setColumn(r, "BONUS", new Currency(bonus));
		ds.setColumn(r, "BIRTH", date(birth));
		ds.setColumn(r, "PHOTO", photo);
	}

	/** Two datasets with every value kind and an updated, a deleted and an inserted row. */
	static DatasetList sample() throws Exception {
		Dataset emp = new Dataset("emp");
		emp.addStringColumn("NAME");
		emp.addIntegerColumn("AGE");
		emp.addDecimalColumn("PAY");
		emp.addCurrencyColumn("BONUS");
		emp.addDateColumn("BIRTH");
		emp.addBlobColumn("PHOTO");
		// Constant columns hold one value for the whole dataset, here a string with markup and
		// non-ASCII text and an int.
		emp.addConstColumn("DEPT", "R&D <\uAC1C\uBC1C>");
		emp.addConstColumn("YEAR", 2024);
		addEmp(emp, "\uAE40 <a> & \"b\"\nline2", 30, 1234.5, 12.25, "19940131235958", new byte[] { 1, 2, 0, -1 });
		addEmp(emp, "Lee", 40, -0.125, 0, "19840229000000", new byte[0]);
		// Traced: the two rows added so far are normal. Deleting Lee moves it to the deleted rows,
		// and renaming row 0 to Kim2 makes it an update whose original is the first name. Choi is
		// then appended as an insert, leaving two live rows and one deleted row.
		emp.setUpdating(true);
		emp.deleteRow(1);
		emp.setColumn(0, "NAME", "Kim2");
		addEmp(emp, "Choi", 25, 10, 1.5, "20000101120000", new byte[] { 9 });

		Dataset dept = new Dataset("dept");
		dept.addStringColumn("CODE");
		dept.addIntegerColumn("CNT");
		dept.setColumn(dept.appendRow(), "CODE", "A1"); // CNT stays empty
		int r = dept.appendRow();
		// An empty string is stored in CODE, unlike the first row, which leaves CNT unset.
		dept.setColumn(r, "CODE", "");
		dept.setColumn(r, "CNT", 5);

		DatasetList list = new DatasetList();
		list.add(emp);
		list.add(dept);
		return list;
	}

	static String value(Variant var) {
		// Null and empty values both map to "". Any other value carries its type name, so a value
		// read back as a different type fails the comparison even when its text matches.
		return (var == null || var.isEmpty()) ? "" : var.getTypeName() + ":" + var;
	}

	/** Same ids, columns, const columns, rows, row states, originals and deleted rows. */
	static void assertSameData(DatasetList expected, DatasetList actual) {
		assertEquals(expected.size(), actual.size());
		for (int i = 0; i < expected.size(); i++) {
			Dataset exp = expected.get(i);
			// Datasets are looked up by id, so the two lists may hold them in different orders.
			Dataset act = actual.get(exp.getId());
			assertEquals(exp.getColumnCount(), act.getColumnCount());
			assertEquals(exp.getConstColumnCount(), act.getConstColumnCount());
			assertEquals(exp.getRowCount(), act.getRowCount());
			assertEquals(exp.getDeleteRowCount(), act.getDeleteRowCount());
			for (int c = 0; c < exp.getColumnCount(); c++) {
				String id = exp.getColumnId(c);
				assertEquals(id, act.getColumnId(c));
				for (int r = 0; r < exp.getRowCount(); r++) {
					assertEquals(exp.getRowStatus(r), act.getRowStatus(r));
					assertEquals(id + r, value(exp.getColumn(r, id)), value(act.getColumn(r, id)));
					assertEquals(id + r, value(exp.getOrgColumn(r, id)), value(act.getOrgColumn(r, id)));
				}
				for (int d = 0; d < exp.getDeleteRowCount(); d++)
					assertEquals(id + d, value(exp.getDeleteColumn(d, id)), value(act.getDeleteColumn(d, id)));
			}
		}
	}

	@Test
	public void buildDatasetInCodeConvertsValuesToTheColumnType() throws Exception {
		Dataset ds = new Dataset("t");
		ds.addStringColumn("S");
		ds.addIntegerColumn("I");
		ds.addDecimalColumn("D");
		ds.addCurrencyColumn("C");
		ds.addDateColumn("T");
		ds.addBlobColumn("B");
		ds.addFileColumn("F");
		ds.addColumn("L", ColumnInfo.CY_COLINFO_LONG, 20);
		int r = ds.appendRow();
		// Each value is given in a type other than its column's, and the getters below show it was
		// converted on the way in. For example, 42 stored in a string column reads back as Integer
		// 42, and "2.50" reads back as "2.5".
		ds.setColumn(r, "S", 42);
		ds.setColumn(r, "I", "17");
		ds.setColumn(r, "D", "2.50");
		ds.setColumn(r, "C", 3.75);
		ds.setColumn(r, "T", "20240131");
		ds.setColumn(r, "B", "AQID");
		ds.setColumn(r, "F", "/tmp/x.txt");
		ds.setColumn(r, "L", 123456);

		assertEquals(8, ds.getColumnCount());
		assertEquals("B", ds.getColumnId(0)); // ids are kept sorted
		assertEquals(Integer.valueOf(42), ds.getColumnAsInteger(r, "S"));
		assertEquals("17", ds.getColumnAsString(r, "I"));
		assertEquals(Double.valueOf(17), ds.getColumnAsDouble(r, "I"));
		assertEquals("2.5", ds.getColumnAsString(r, "D"));
		// The decimal 2.5 read as an integer gives 2.
		assertEquals(Integer.valueOf(2), ds.getColumnAsInteger(r, "D"));
		assertEquals(3.75, ds.getColumnAsCurrency(r, "C").doubleValue(), 0);
		assertEquals(date("20240131"), ds.getColumnAsDate(r, "T"));
		// A date given without a time prints with a zero time as 14 digits.
		assertEquals("20240131000000", ds.getColumnAsString(r, "T"));
		assertArrayEquals(new byte[] { 1, 2, 3 }, ds.getColumnAsByteArray(r, "B"));
		assertEquals("AQID", ds.getColumnAsString(r, "B"));
		assertEquals("/tmp/x.txt", ds.getColumnAsString(r, "F"));
		assertEquals("123456", ds.getColumn(r, "L").getString());

		// a column added later moves the values of the existing rows along
		ds.addStringColumn("A");
		// A sorts before B, so it becomes column 0, yet existing values stay with their own ids.
		assertEquals("A", ds.getColumnId(0));
		assertNull(ds.getColumnAsString(r, "A"));
		assertEquals("42", ds.getColumnAsString(r, "S"));
		assertEquals("AQID", ds.getColumnAsString(r, "B"));

		ds.addConstColumn("K", 7);
		// The count rises from 9 to 10 because constant columns count as columns, and a constant
		// reads back from any row.
		assertEquals(10, ds.getColumnCount());
		assertEquals("7", ds.getColumnAsString(r, "K"));
		ds.setConstColumn("K", "seven");
		assertEquals("seven", ds.getConstColumn("K").getString());

		try {
			// "s" clashes with the existing "S", so ids are compared without regard to case, and
			// the failed add leaves the column count unchanged.
			ds.addIntegerColumn("s");
			fail();
		} catch (DuplicateColumnIdException e) {
			assertEquals(10, ds.getColumnCount());
		}
		try {
			// A row cannot be appended to a dataset that has no columns.
			new Dataset("empty").appendRow();
			fail();
		} catch (DatasetHasNoColumnException e) {
			// expected
		}
	}

	@Test
	public void updatingTracksInsertUpdateDeleteAndRowTypeGoesBackToNormal() throws Exception {
		Dataset ds = new Dataset("t");
		ds.addStringColumn("NAME");
		ds.addIntegerColumn("AGE");
		ds.setColumn(ds.appendRow(), "NAME", "Kim");
		ds.setColumn(0, "AGE", 30);
		ds.setColumn(ds.appendRow(), "NAME", "Lee");
		// Rows appended before updating is switched on have the normal status.
		assertEquals("normal", ds.getRowStatus(1));

		ds.setUpdating(true);
		int ins = ds.appendRow();
		ds.setColumn(ins, "NAME", "Choi");
		assertEquals("insert", ds.getRowStatus(ins));

		// After the first change to row 0, later changes keep the values from before updating as
		// the originals: AGE 30 and NAME Kim.
		ds.setColumn(0, "AGE", 31);
		ds.setColumn(0, "NAME", "Kim2");
		assertEquals("update", ds.getRowStatus(0));
		assertEquals(Integer.valueOf(31), ds.getColumnAsInteger(0, "AGE"));
		assertEquals(Integer.valueOf(30), ds.getOrgColumn(0, "AGE").getInteger());
		assertEquals("Kim", ds.getOrgColumn(0, "NAME").getString());

		ds.deleteRow(1);
		assertEquals(2, ds.getRowCount());
		assertEquals(1, ds.getDeleteRowCount());
		// The update count covers the updated row and the inserted row. The deleted row is counted
		// separately.
		assertEquals(2, ds.getUpdateRowCount());
		assertEquals("Lee", ds.getDeleteColumn(0, "NAME").getString());
		assertTrue(ds.isUpdated());

		// Setting a row back to normal makes its current values the new originals and drops it
		// from the update count.
		ds.setRowType(0, Dataset.ROWTYPE_NORMAL);
		assertEquals("normal", ds.getRowStatus(0));
		assertEquals("Kim2", ds.getOrgColumn(0, "NAME").getString());
		assertEquals(1, ds.getUpdateRowCount());

		// an inserted row set to update keeps its values as the original
		ins = ds.getRowCount() - 1; // moved up by the delete
		ds.setRowType(ins, Dataset.ROWTYPE_UPDATE);
		ds.setColumn(ins, "NAME", "Choi2");
		assertEquals("Choi", ds.getOrgColumn(ins, "NAME").getString());

		// a new column (sorted between AGE and NAME) keeps row states, originals and deleted rows
		ds.addStringColumn("B");
		assertEquals("update", ds.getRowStatus(ins));
		assertEquals("Choi", ds.getOrgColumn(ins, "NAME").getString());
		assertEquals("Lee", ds.getDeleteColumn(0, "NAME").getString());
	}

	@Test
	public void printDatasetsAndDumpShowEveryColumnAndRow() throws Exception {
		DatasetList list = sample();
		StringWriter out = new StringWriter();
		DatasetList.printDatasets(out, list, true, true, true);
		String text = out.toString();
		assertTrue(text, text.contains("ID = \"emp\", Column size = 8, Constant column size = 2, Record size = 2"));
		assertTrue(text, text.contains("ID = \"BONUS\", Type = <CURRENCY>, SIZE = [256]"));
		assertTrue(text, text.contains("<CONSTANT> : ID = \"YEAR\", Type = <INT>"));
		assertTrue(text, text.contains("=== Record[1]"));
		assertTrue(text, text.contains("ID = \"PHOTO\", Type = <BLOB>, Value = {CQ==}"));
		assertTrue(text, text.contains("ID = \"BIRTH\", Type = <DATE>, Value = {20000101120000}"));
		assertTrue(text, text.contains("ID = \"DEPT\", Type = <STRING>, Value = {R&D <\uAC1C\uBC1C>}"));
		assertTrue(text, text.contains("ID = \"CNT\", Type = <INT>, Value = {5}"));

		// System.out is swapped to capture the dump and restored in finally, so a failing dump
		// cannot leave later output redirected.
		PrintStream saved = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true, "UTF-8"));
		try {
			list.get("emp").dump();
		} finally {
			System.setOut(saved);
		}
		String dump = bytes.toString("UTF-8");
		// Only the first six columns are checked, which are the non-constant ones in sorted order.
		for (int c = 0; c < 6; c++)
			assertTrue(dump, dump.contains("[" + c + "] --> [" + list.get("emp").getColumnId(c) + " | "));
		assertTrue(dump, dump.contains("> TYPE = UPDATE"));
		assertTrue(dump, dump.contains("> TYPE = INSERT"));
		assertTrue(dump, dump.contains("> TYPE = DELETE"));
		assertTrue(dump, dump.contains("[Kim2]"));
		assertTrue(dump, dump.contains("[Choi]"));
		assertTrue(dump, dump.contains("[Lee]"));
		assertTrue(dump, dump.contains("[1234.5]"));
	}

	@Test
	public void convertToTypeConvertsForRealAndLeavesAnEmptyValueWhenItCannot() throws Exception {
		// Conversion trims the spaces around " 7 " and gives Integer 7. The next case shows that
		// failed text leaves an empty value that still takes on the target type.
		Variant var = new Variant(" 7 ");
		var.convertToType((short) 3);
		assertEquals(Integer.valueOf(7), var.getInteger());
		var = new Variant("12x");
		var.convertToType((short) 5);
		assertTrue(var.isEmpty());
		assertEquals(5, var.getType());

		var = new Variant("20240131");
		var.convertToType((short) 7);
		assertEquals(date("20240131"), var.getDate());
		var = new Variant("20240131235958");
		var.convertToType((short) 7);
		assertEquals(date("20240131235958"), var.getDate());
		assertEquals("20240131235958", var.toString());
		// Converting a date to the integer type fails and leaves the value empty. Likewise, a
		// 4-character text is too short to parse as a date.
		var.convertToType((short) 3);
		assertTrue(var.isEmpty());
		var = new Variant("2024");
		var.convertToType((short) 7);
		assertTrue(var.isEmpty());

		var = new Variant("AP8=");
		var.convertToType((short) 13);
		assertArrayEquals(new byte[] { 0, -1 }, var.getBinary());
		var = new Variant("not base64!");
		var.convertToType((short) 13);
		assertTrue(var.isEmpty());

		var = new Variant("1.23456");
		var.convertToType((short) 6);
		// This conversion rounds to four decimals. A large double prints in full digits with no
		// exponent.
		assertEquals("1.2346", var.toString());
		assertEquals("100000000000000000000", new Variant(1e20).toString());
		// An unknown type name gets the same code as CHAR, and the lookup of names ignores case.
		assertEquals(8, Variant.toType("CHAR"));
		assertEquals(13, Variant.toType("blob"));
		assertEquals(8, Variant.toType("whatever"));
		assertEquals("DECIMAL", new Variant(1.5).getTypeName());
	}
}
