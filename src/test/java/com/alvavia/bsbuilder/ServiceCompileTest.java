/*
 * Runs service definitions end to end against an embedded web server and a local MariaDB table:
 * each test saves a definition, compiles it, then posts input to the JSP the compile step produced
 * and checks the answer or the table. The table is rebuilt before every test, so each test starts
 * from the rows 1a 2b 3c. `call` fixes the required order: save, then compile, then post to
 * /service/junit/<name>.jsp. Answers come back as PlatformData, and `result`, `rows` and `table`
 * flatten them to short strings for the assertions.
 */
package com.alvavia.bsbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvavia.platform.PlatformRequest;
import com.alvavia.platform.data.Dataset;
import com.alvavia.platform.data.PlatformData;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Before;
import org.junit.Test;

/**
 * Saves a service definition (dbm_svc_save_svc), compiles it (dbm_svc_compile) and calls the JSP it makes.
 */
public class ServiceCompileTest {
	/**
	 * Appended both to the function ids in the definition and to the method headers in its source,
	 * so each declared function and its body carry the same parameter list.
	 */
	private static final String SIG = "(Connection con, PlatformData in_data, PlatformData out_data)";

	/**
	 * Runs before each test. It starts the shared server, which is started at most once per JVM,
	 * then drops and recreates the table so that changes made by one test never leak into the
	 * next.
	 */
	@Before
	public void makeTable() throws Exception {
		TestServer.start();
		Connection con = connect();
		Statement st = con.createStatement();
		st.execute("DROP TABLE IF EXISTS svc_compile_item");
		st.execute("CREATE TABLE svc_compile_item (ID INT PRIMARY KEY, NAME VARCHAR(20))");
		st.execute("INSERT INTO svc_compile_item VALUES (1, 'a'), (2, 'b'), (3, 'c')");
		con.close();
	}

	private static Connection connect() throws Exception {
		// Each helper opens its own connection and closes it when done, so no connection is held
		// between calls.
		return DriverManager.getConnection("jdbc:mariadb://localhost:3306/test", "root", "");
	}

	/**
	 * Flattens the table to "IDNAME" pairs in ID order, for example "1a 2b 3c". The trim drops the
	 * trailing space, and an empty table gives "".
	 */
	private static String table() throws Exception {
		Connection con = connect();
		ResultSet rs = con.createStatement().executeQuery("SELECT ID, NAME FROM svc_compile_item ORDER BY ID");
		String s = "";
		while (rs.next())
			s += rs.getInt(1) + rs.getString(2) + " ";
		con.close();
		return s.trim();
	}

	/**
	 * Joins each row's values in column index order and separates rows with one space. Dataset
	 * keeps column ids sorted, so an ID/NAME dataset prints ID first, for example "2b", whatever
	 * order the SQL selected.
	 */
	private static String rows(Dataset ds) {
		String s = "";
		for (int i = 0; i < ds.getRowCount(); i++) {
			for (int j = 0; j < ds.getColumnCount(); j++)
				s += ds.getColumnAsString(i, j);
			s += " ";
		}
		return s.trim();
	}

	private static String result(PlatformData data) {
		// Gives the answer's status as "code message", for example "0 Success!" or "-1 rows 4".
		return data.getVariableList().get("ErrorCode") + " " + data.getVariableList().get("ErrorMsg");
	}

	// one row of string columns, named by ids
	private static Dataset input(String[] ids, String[] values) {
		// Pairs ids and values by index, so `values` needs at least as many entries as `ids`.
		// Every column gets type code 1 and size 255.
		Dataset ds = new Dataset("input");
		for (int i = 0; i < ids.length; i++)
			ds.addColumn(ids[i], (short) 1, 255);
		int row = ds.appendRow();
		for (int i = 0; i < ids.length; i++)
			ds.setColumn(row, ids[i], values[i]);
		return ds;
	}

	// posts the dataset as the request's input and reads the answer back
	private static PlatformData post(String pathAndQuery, Dataset input) throws Exception {
		// With a null dataset the body is just an empty root element. TestServer.post throws an
		// IOException for any HTTP status of 400 or above, so only successful answers reach the
		// parser.
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		pw.println("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		pw.println("<root>");
		if (input != null)
			input.writeTo(pw, Dataset.DATASET_SAVE_ALL);
		pw.println("</root>");
		pw.flush();
		PlatformRequest req = new PlatformRequest(new BufferedReader(new StringReader(TestServer.post(pathAndQuery, sw.toString()))));
		req.receiveData();
		return req.getPlatformData();
	}

	private static PlatformData compile(String name) throws Exception {
		// Asks the compile service to build the definition saved under group "junit" with the
		// given name.
		return post("/DefaultService?service_id=dbm_svc_compile", input(new String[] {"group", "SERVICENAME"}, new String[] {"junit", name}));
	}

	// saves and compiles the definition, then posts the input to its JSP
	private static PlatformData call(String name, String cls, String body, String query, Dataset in) throws Exception {
		// The class attribute picks which kind of service to build (SimpleSelect, Select,
		// SimpleTransaction, Transaction, Free), and the body adds that kind's variables,
		// functions and source.
		String xml = "<service class=\"" + cls + "\" template=\"default\">\n" + body + "\n</service>\n";
		PlatformData saved = post("/DefaultService?service_id=dbm_svc_save_svc",
				input(new String[] {"group", "name", "value"}, new String[] {"junit", name, xml}));
		// The compile step only sees what was saved, so the save must succeed first. The compiled
		// JSP only exists after "Compile......OK", so the final post has to come last.
		assertEquals("0 Save service [ " + name + " ]", result(saved));
		assertEquals("0 Compile......OK", result(compile(name)));
		return post("/service/junit/" + name + ".jsp" + query, in);
	}

	/**
	 * Declares the output dataset with an INT ID and a STRING NAME, so `rows` reads each output
	 * row as ID followed by NAME.
	 */
	private static final String OUTPUT = "<dataset id=\"output\" io=\"Output\"><column id=\"ID\" type=\"INT\" size=\"4\"/>"
			+ "<column id=\"NAME\" type=\"STRING\" size=\"20\"/></dataset>\n";

	@Test
	public void simpleSelectAnswersTheRowsOfItsSql() throws Exception {
		// The query string binds :min_id to 1, so only rows 2 and 3 pass. Their names b and c
		// differ from the quoted backslash literal, so that condition removes nothing. Because
		// output columns print ID first, the expected text is "2b 3c".
		PlatformData out = call("SimpleItems", "SimpleSelect", "<variable id=\"sql_output\" type=\"Sql\">SELECT NAME, ID\n"
				+ "FROM svc_compile_item WHERE ID > :min_id AND NAME != \"x\\\\y\" ORDER BY ID</variable>\n" + OUTPUT, "?min_id=1", null);
		assertEquals("0 Success!", result(out));
		assertEquals("2b 3c", rows(out.getDatasetList().getDataset("output")));
	}

	@Test
	public void selectCallsBeforeAndAfterAroundTheSql() throws Exception {
		// Traced: beforeSelect reads MAX(ID) = 3 and stores pick=3 in the input variables. The SQL
		// then returns row 3 'c', and afterSelect upper-cases the first output row's NAME, giving
		// "3C". This proves both hooks run, one before the SQL and one after.
		PlatformData out = call("Items", "Select", "<function id=\"beforeSelect" + SIG + "\" state=\"RES_FUNC\"/>\n"
				+ "<function id=\"afterSelect" + SIG + "\" state=\"RES_FUNC\"/>\n"
				+ "<variable id=\"sql_output\" type=\"Sql\">SELECT ID, NAME FROM svc_compile_item WHERE ID = :pick</variable>\n" + OUTPUT
				+ "<source><![CDATA[void beforeSelect" + SIG + " throws SQLException {\n"
				+ "  ResultSet rs = con.createStatement().executeQuery(\"SELECT MAX(ID) FROM svc_compile_item\");\n"
				+ "  rs.next();\n  in_data.getVariableList().add(\"pick\", rs.getString(1));\n}\n"
				+ "void afterSelect" + SIG + " {\n  Dataset ds = out_data.getDatasetList().getDataset(\"output\");\n"
				+ "  ds.setColumn(0, \"NAME\", ds.getColumnAsString(0, \"NAME\").toUpperCase());\n}]]></source>", "", null);
		assertEquals("0 Success!", result(out));
		assertEquals("3C", rows(out.getDatasetList().getDataset("output")));
	}

	@Test
	public void simpleTransactionAppliesInsertedUpdatedAndDeletedRows() throws Exception {
		// Row 0 is (1, a). The second appended row gets only ID 2 and leaves NAME unset. Both are
		// added before updating is switched on, so they count as existing rows.
		Dataset in = input(new String[] {"ID", "NAME"}, new String[] {"1", "a"});
		in.setColumn(in.appendRow(), "ID", "2");
		in.setUpdating(true);
		// Once updating is on, changing row 0 to (5, A) makes it an update whose original ID is 1
		// (used as :ID_old). Deleting row 1 queues a delete for ID 2, and the new row (4, d)
		// becomes an insert. Applied to 1a 2b 3c, this leaves 3c 4d 5A in ID order.
		in.setColumn(0, "ID", "5");
		in.setColumn(0, "NAME", "A");
		in.deleteRow(1);
		int row = in.appendRow();
		in.setColumn(row, "ID", "4");
		in.setColumn(row, "NAME", "d");
		PlatformData out = call("SaveItems", "SimpleTransaction",
				"<variable id=\"sql_insert\" type=\"Sql\">INSERT INTO svc_compile_item (ID, NAME) VALUES (:ID, :NAME)</variable>\n"
				+ "<variable id=\"sql_update\" type=\"Sql\">UPDATE svc_compile_item SET ID = :ID, NAME = :NAME WHERE ID = :ID_old</variable>\n"
				+ "<variable id=\"sql_delete\" type=\"Sql\">DELETE FROM svc_compile_item WHERE ID = :ID</variable>", "", in);
		assertEquals("0 Success!", result(out));
		assertEquals("3c 4d 5A", table());
	}

	@Test
	public void transactionRollsBackWhenAfterTransactionThrows() throws Exception {
		// The single row is appended after updating is on, so it is sent as an insert of (4, d).
		Dataset in = new Dataset("input");
		in.addColumn("ID", (short) 1, 4);
		in.addColumn("NAME", (short) 1, 20);
		in.setUpdating(true);
		int row = in.appendRow();
		in.setColumn(row, "ID", "4");
		in.setColumn(row, "NAME", "d");
		// beforeTransaction is declared with a different state value and has no body in the
		// source. afterTransaction counts the rows inside the transaction, sees 4 because the
		// insert is already applied, and throws. The answer must be "-1 rows 4", and the table
		// must still hold only the three original rows, which shows the insert was rolled back.
		PlatformData out = call("CheckedItems", "Transaction", "<function id=\"beforeTransaction" + SIG + "\" state=\"RES_NOT_FUNC\"/>\n"
				+ "<function id=\"afterTransaction" + SIG + "\" state=\"RES_FUNC\"/>\n"
				+ "<variable id=\"sql_insert\" type=\"Sql\">INSERT INTO svc_compile_item (ID, NAME) VALUES (:ID, :NAME)</variable>\n"
				+ "<source><![CDATA[void afterTransaction" + SIG + " throws Exception {\n"
				+ "  ResultSet rs = con.createStatement().executeQuery(\"SELECT COUNT(*) FROM svc_compile_item\");\n"
				+ "  rs.next();\n  throw new Exception(\"rows \" + rs.getInt(1));\n}]]></source>", "", in);
		assertEquals("-1 rows 4", result(out));
		assertEquals("1a 2b 3c", table());
	}

	@Test
	public void freeRunsExecute() throws Exception {
		// A Free service runs its own execute method. The "who" variable comes from the query
		// string, so the single TEXT row reads "hello kim".
		PlatformData out = call("Hello", "Free", "<source><![CDATA[void execute(PlatformData in_data, PlatformData out_data) {\n"
				+ "  Dataset ds = new Dataset(\"output\");\n  ds.addColumn(\"TEXT\", ColumnInfo.CY_COLINFO_STRING, 20);\n"
				+ "  ds.setColumn(ds.appendRow(), \"TEXT\", \"hello \" + in_data.getVariableList().get(\"who\"));\n"
				+ "  out_data.getDatasetList().addDataset(\"output\", ds);\n}]]></source>", "?who=kim", null);
		assertEquals("0 Success!", result(out));
		assertEquals("hello kim", rows(out.getDatasetList().getDataset("output")));
	}

	@Test
	public void compilingAMissingDefinitionAnswersTheError() throws Exception {
		// No definition was ever saved under this name, so compiling must answer code -1 with a
		// message naming the missing definition file. The answer doubles as the assertion message
		// so a failure shows the actual text.
		String answer = result(compile("NoSuchService"));
		assertTrue(answer, answer.startsWith("-1 ") && answer.contains("NoSuchService.xml"));
	}
}
