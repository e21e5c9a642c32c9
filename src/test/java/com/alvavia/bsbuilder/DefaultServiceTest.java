/*
 * Drives each DefaultService job end to end over HTTP and checks its ErrorCode, ErrorMsg and
 * output dataset. Before every test makeTable rebuilds dst_item with rows 1 to 3 over a direct
 * JDBC connection, so rows inserted by one test never reach another. The call helpers wrap an
 * input dataset named "input" in a request document, post it with TestServer and parse the answer
 * with PlatformRequest; column reads one column of the answer's "output" dataset. Saved services
 * land under the junit_grp group folder.
 */
package com.alvavia.bsbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvavia.platform.Platform;
import com.alvavia.platform.PlatformRequest;
import com.alvavia.platform.data.Dataset;
import com.alvavia.platform.data.DatasetList;
import com.alvavia.platform.data.PlatformData;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * Each job of DefaultService through the web app (POST to /DefaultService), against MariaDB database test.
 * Needs stubs/qsys2.sql loaded (QSYS2 views).
 */
public class DefaultServiceTest {
	/**
	 * Group folder for saved services; serviceFile builds file paths under it.
	 */
	private static final String GROUP = "junit_grp";

	@Before
	public void makeTable() throws Exception {
		Connection con = db();
		con.createStatement().execute("DROP TABLE IF EXISTS dst_item");
		// The column comment 'Name', table comment 'items', DECIMAL(9,2), VARCHAR(20) and index
		// k_nm are what the table, column and index list tests read back.
		con.createStatement().execute("CREATE TABLE dst_item (id INT PRIMARY KEY, nm VARCHAR(20) COMMENT 'Name',"
				+ " amt DECIMAL(9,2), made DATETIME, KEY k_nm (nm)) COMMENT 'items'");
		// Ids 1 to 3 are fixed data and only row 1 has a date, so names() looks at ids above 3 to
		// see what a test inserted.
		con.createStatement().execute("INSERT INTO dst_item VALUES (1, 'a', 1.5, '2024-01-02 03:04:05'),"
				+ " (2, 'b', 2.25, NULL), (3, 'c', 3, NULL)");
		con.close();
	}

	/**
	 * URL and user come from the bsbuilder platform settings.
	 */
	private static Connection db() throws Exception {
		return DriverManager.getConnection(Platform.getString("bsbuilder.url"), Platform.getString("bsbuilder.user"),
				Platform.getString("bsbuilder.password", ""));
	}

	/** input dataset with string columns; a null cell stays unset */
	private static Dataset input(String[] cols, String[][] rows) {
		Dataset ds = new Dataset();
		for (int i = 0; i < cols.length; i++)
			ds.addColumn(cols[i], (short) 1, 256);
		for (int r = 0; r < rows.length; r++) {
			int row = ds.appendRow();
			for (int i = 0; i < cols.length; i++)
				if (rows[r][i] != null)
					ds.setColumn(row, cols[i], rows[r][i]);
		}
		return ds;
	}

	private static Dataset input(String[] cols, String[] row) {
		return input(cols, new String[][] { row });
	}

	/** POSTs the request XML (datasets only) and reads the answer back with PlatformRequest */
	private static PlatformData call(String query, Dataset in) throws Exception {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		pw.println("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		pw.println("<root>");
		// With no input the list stays empty, so the request carries no dataset.
		DatasetList list = new DatasetList();
		if (in != null)
			list.add("input", in);
		list.writeTo(pw, "utf-8", Dataset.DATASET_SAVE_ALL);
		pw.println("</root>");
		pw.flush();
		// The query string carries service_id and any extra request variables such as nm=c.
		String answer = TestServer.post("/DefaultService" + query, sw.toString());
		PlatformRequest req = new PlatformRequest(new StringReader(answer), "utf-8");
		req.receiveData();
		return req.getPlatformData();
	}

	private static PlatformData call(String serviceId, Dataset in, String code, String msg) throws Exception {
		PlatformData pd = call("?service_id=" + serviceId, in);
		// Message is checked before code, so a failing call shows the service's message first.
		assertEquals(msg, pd.getVariableList().get("ErrorMsg").toString());
		assertEquals(code, pd.getVariableList().get("ErrorCode").toString());
		return pd;
	}

	private static List column(PlatformData pd, String col) {
		Dataset ds = pd.getDatasetList().getDataset("output");
		List list = new ArrayList();
		for (int r = 0; r < ds.getRowCount(); r++)
			list.add(ds.getColumnAsString(r, col));
		return list;
	}

	private static File serviceFile(String name) {
		// The path is relative to the working directory, so the tests must run from the project
		// root.
		return new File("src/main/webapp/service/" + GROUP + "/src/" + name + ".xml");
	}

	private static void save(String name, String value) throws Exception {
		// Asserts success, so every test that saves fails early if saving breaks.
		call("dbm_svc_save_svc", input(new String[] { "group", "name", "value" }, new String[] { GROUP, name, value }),
				"0", "Save service [ " + name + " ]");
	}

	@Test
	public void saveAndLoadService() throws Exception {
		// An escaped ampersand, a newline, a tab and Korean text check that the value is stored
		// unchanged as UTF-8.
		String value = "<service id=\"s1\">\n\t<a>&amp; 한글</a>\n</service>";
		save("s1", value);
		assertTrue(serviceFile("s1").isFile());
		PlatformData pd = call("dbm_svc_load_svc", input(new String[] { "group", "name" }, new String[] { GROUP, "s1" }),
				"0", "Load service [ s1 ]");
		byte[] data = pd.getDatasetList().getDataset("output").getColumnAsByteArray(0, "value");
		// The loaded value comes back as bytes and must equal the saved text exactly.
		assertEquals(value, new String(data, "utf-8"));
	}

	@Test
	public void serviceList() throws Exception {
		save("s2", "<service/>");
		List names = column(call("dbm_svc_get_svclist", input(new String[] { "group" }, new String[] { GROUP }),
				"0", "Success!"), "name");
		// Names are listed with their .xml suffix.
		assertTrue(names.toString(), names.contains("s2.xml"));
	}

	@Test
	public void deleteService() throws Exception {
		save("s3", "<service/>");
		call("dbm_svc_delete_svc", input(new String[] { "group", "name" }, new String[] { GROUP, "s3" }),
				"0", "Delete service [ s3 ]");
		assertFalse(serviceFile("s3").exists());
	}

	@Test
	public void nameLeavingServiceFolderIsRefused() throws Exception {
		// A name climbing out of the group folder must be answered with -100 and leave no file
		// where it would have landed.
		call("dbm_svc_save_svc", input(new String[] { "group", "name", "value" }, new String[] { GROUP, "../../../x", "v" }),
				"-100", "Invalid file name");
		assertFalse(new File("src/main/webapp/x.xml").exists());
	}

	@Test
	public void tableList() throws Exception {
		PlatformData pd = call("dbm_svc_get_tablelist", null, "0", "Success!");
		// TABLE_TYPE is read at the same row index as TABLE_NAME, since both columns come from one
		// output dataset.
		int row = column(pd, "TABLE_NAME").indexOf("dst_item");
		assertEquals("TABLE", column(pd, "TABLE_TYPE").get(row));
	}

	@Test
	public void tableListWithEmptySchemaNameReadsMetadata() throws Exception {
		// An empty SCHEMA_NAME is expected to list tables as with no input, still including
		// dst_item.
		PlatformData pd = call("dbm_svc_get_tablelist", input(new String[] { "SCHEMA_NAME" }, new String[] { "" }),
				"0", "Success!");
		assertTrue(column(pd, "TABLE_NAME").contains("dst_item"));
	}

	@Test
	public void tableListOfSchema() throws Exception {
		PlatformData pd = call("dbm_svc_get_tablelist", input(new String[] { "SCHEMA_NAME" }, new String[] { "test" }),
				"0", "Success!");
		int row = column(pd, "TABLE_NAME").indexOf("dst_item");
		// TABLE_TEXT carries the table comment set in makeTable.
		assertEquals("items", column(pd, "TABLE_TEXT").get(row));
		assertEquals("D", column(pd, "TYPE").get(row));
	}

	@Test
	public void schemaList() throws Exception {
		List names = column(call("dbm_svc_get_schemalist", null, "0", "Success!"), "SCHEMA_NAME");
		// QSYS2 appears only when stubs/qsys2.sql has been loaded.
		assertTrue(names.toString(), names.contains("test") && names.contains("QSYS2"));
	}

	@Test
	public void indexList() throws Exception {
		PlatformData pd = call("dbm_svc_get_idxlist", input(new String[] { "TBLNAME" }, new String[] { "dst_item" }),
				"0", "Success!");
		// unique indexes only
		assertEquals("[PRIMARY]", column(pd, "INDEX_NAME").toString());
		assertEquals("[id]", column(pd, "COL_NAME").toString());
	}

	@Test
	public void indexListOfSchema() throws Exception {
		PlatformData pd = call("dbm_svc_get_idxlist",
				input(new String[] { "TBLNAME", "SCHEMA_NAME" }, new String[] { "dst_item", "test" }), "0", "Success!");
		List names = column(pd, "INDEX_NAME");
		// With a schema, non-unique indexes appear too, flagged D beside the primary key's U.
		assertEquals("U", column(pd, "IS_UNIQUE").get(names.indexOf("PRIMARY")));
		assertEquals("D", column(pd, "IS_UNIQUE").get(names.indexOf("k_nm")));
	}

	@Test
	public void columnList() throws Exception {
		PlatformData pd = call("dbm_svc_get_collist", input(new String[] { "TBLNAME" }, new String[] { "dst_item" }),
				"0", "Success!");
		// Columns come in table order; row 1 is nm, whose VARCHAR(20) gives type VARCHAR and
		// length 20.
		assertEquals("[id, nm, amt, made]", column(pd, "NAME").toString());
		assertEquals("VARCHAR", column(pd, "TYPE").get(1));
		assertEquals("20", column(pd, "LEN").get(1));
	}

	@Test
	public void columnListOfSchema() throws Exception {
		PlatformData pd = call("dbm_svc_get_collist",
				input(new String[] { "TBLNAME", "SCHEMA_NAME" }, new String[] { "dst_item", "test" }), "0", "Success!");
		assertEquals("[id, nm, amt, made]", column(pd, "NAME").toString());
		// HEADING is the column comment, and row 2, amt DECIMAL(9,2), gives length 9 and scale 2.
		assertEquals("Name", column(pd, "HEADING").get(1));
		assertEquals("9", column(pd, "LEN").get(2));
		assertEquals("2", column(pd, "NUMERIC_SCALE").get(2));
	}

	@Test
	public void execSqlSelect() throws Exception {
		// :nm comes from a request variable, :ID from the input column
		PlatformData pd = call("?service_id=dbm_svc_exec_sql&nm=c", input(new String[] { "SQLSTMT", "ID" },
				new String[] { "SELECT id, nm, amt, made, id * 1000000000 AS big FROM dst_item WHERE nm = :nm OR id = :ID ORDER BY id", "1" }));
		assertEquals("0", pd.getVariableList().get("ErrorCode").toString());
		Dataset ds = pd.getDatasetList().getDataset("output");
		String[] cols = { "id", "nm", "amt", "made", "big" };
		// Expected type codes, parallel to cols; big shares amt's code.
		int[] types = { 2, 1, 4, 8, 4 };
		for (int i = 0; i < cols.length; i++)
			assertEquals(cols[i], types[i], ds.getColumnInfo(ds.getColumnIndex(cols[i])).getColumnType());
		// nm = 'c' matches id 3 and ID 1 matches id 1, so two rows come back in id order 1, 3.
		assertEquals(2, ds.getRowCount());
		assertEquals(Integer.valueOf(3), ds.getColumnAsInteger(1, "id"));
		assertEquals("a", ds.getColumnAsString(0, "nm"));
		assertEquals(Double.valueOf(1.5), ds.getColumnAsDouble(0, "amt"));
		// The DATETIME comes back as yyyyMMddHHmmss text.
		assertEquals("20240102030405", ds.getColumnAsString(0, "made"));
		// 3 times 1000000000 is 3,000,000,000, above Integer.MAX_VALUE of 2,147,483,647.
		assertEquals(Double.valueOf(3e9), ds.getColumnAsDouble(1, "big")); // a BIGINT past the int range
	}

	private static List names() throws Exception {
		Connection con = db();
		// Only rows added by a test have ids above 3; ordering lets the list be compared as text.
		ResultSet rs = con.createStatement().executeQuery("SELECT nm FROM dst_item WHERE id > 3 ORDER BY id");
		List list = new ArrayList();
		while (rs.next())
			list.add(rs.getString(1));
		con.close();
		return list;
	}

	@Test
	public void execSqlInsert() throws Exception {
		call("dbm_svc_exec_sql", input(new String[] { "SQLSTMT", "id", "nm" },
				new String[] { "INSERT INTO dst_item (id, nm) VALUES (:id, :nm)", "7", "g" }), "0", "Success!");
		// Only id 7 was added, so the list is exactly [g].
		assertEquals("[g]", names().toString());
	}

	@Test
	public void execDataset() throws Exception {
		// SQLSTMT is set only in the first row; the test expects the statement to be applied to
		// all three rows.
		call("dbm_svc_exec_dataset", input(new String[] { "SQLSTMT", "id", "nm" }, new String[][] {
				{ "INSERT INTO dst_item (id, nm) VALUES (:id, :nm)", "11", "x" }, { null, "12", "y" }, { null, "13", "z" } }),
				"0", "Success!");
		assertEquals("[x, y, z]", names().toString());
	}

	@Test
	public void execDatasetFailingRowGivesDatabaseError() throws Exception {
		// The second row reuses id 1, which makeTable already inserted.
		PlatformData pd = call("?service_id=dbm_svc_exec_dataset", input(new String[] { "SQLSTMT", "id" },
				new String[][] { { "INSERT INTO dst_item (id) VALUES (:id)", "12" }, { null, "1" } }));
		// duplicate key
		assertEquals("1062", pd.getVariableList().get("ErrorCode").toString());
	}

	@Test
	public void noServiceId() throws Exception {
		// An empty query string means no service_id at all.
		PlatformData pd = call("", null);
		assertEquals("-1", pd.getVariableList().get("ErrorCode").toString());
		assertEquals("Not exist serviece id.", pd.getVariableList().get("ErrorMsg").toString());
	}

	@Test
	public void inputWithoutNeededColumn() throws Exception {
		// The input has no SQLSTMT column, which the service reports as -1.
		call("dbm_svc_exec_dataset", input(new String[] { "id" }, new String[] { "1" }), "-1", "Not exist sql statement");
	}
}
