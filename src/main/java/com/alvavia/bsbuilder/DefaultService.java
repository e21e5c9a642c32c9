/*
 * Serves a database builder tool over HTTP: each request names an operation, and the matching
 * handler reads its parameters from row 0 of the "input" dataset, fills an "output" dataset, and
 * records a result code and message. File handlers save, load, list and delete service XML
 * definitions under servicePath/<group>/src, with every derived path checked against servicePath.
 * Database handlers open a fresh JDBC connection per call, list schemas, tables, indexes and
 * columns, or run SQL whose ":name" placeholders are bound from request variables or dataset
 * columns. The compile handler turns a saved XML definition into a JSP page built from inherited
 * template strings.
 */
package com.alvavia.bsbuilder;

import com.alvavia.platform.data.ColumnInfo;
import com.alvavia.platform.data.Dataset;
import com.alvavia.platform.data.PlatformData;
import com.alvavia.platform.data.Variant;
import com.alvavia.service.ServiceColumnInfo;
import com.alvavia.service.ServiceDataset;
import com.alvavia.service.ServiceFunction;
import com.alvavia.service.ServiceInfo;
import com.alvavia.service.ServiceVariable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Except for SEPARATOR, the connection settings, paths, charset and JSP template strings used here
 * are inherited from BizService.
 */
public class DefaultService extends BizService {
	/**
	 * Platform path separator used to build every path under servicePath.
	 */
	private static final String SEPARATOR = System.getProperty("file.separator");
	
    /**
     * Runs a single request: parse it, dispatch on service_id, write the response. An unrecognised
     * service_id matches no branch, so no handler runs and this method sets no result message.
     */
    protected void run(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Must run first, because getInputVariable and getInputDataset read what this call parses.
        processRequest(request);
        
		String serviceID = "";
		Variant varValue = getInputVariable("service_id");
		try {
			if (varValue != null) {
				serviceID = varValue.toString();
				// Matching ignores case, so "DBM_SVC_SAVE_SVC" also selects saveService.
				if (serviceID.compareToIgnoreCase("dbm_svc_save_svc") == 0)
					saveService();
				else if (serviceID.compareToIgnoreCase("dbm_svc_load_svc") == 0)
					loadService();
				else if (serviceID.compareToIgnoreCase("dbm_svc_get_svclist") == 0)
					serviceList();
				else if (serviceID.compareToIgnoreCase("dbm_svc_get_tablelist") == 0)
					tableList();
				else if (serviceID.compareToIgnoreCase("dbm_svc_get_schemalist") == 0)
					schemaList();
				else if (serviceID.compareToIgnoreCase("dbm_svc_get_idxlist") == 0)
					indexList();
				else if (serviceID.compareToIgnoreCase("dbm_svc_get_collist") == 0)
					columnList();
				else if (serviceID.compareToIgnoreCase("dbm_svc_exec_sql") == 0)
					executeSql();
				else if (serviceID.compareToIgnoreCase("dbm_svc_exec_dataset") == 0)
					executeDataset();
				else if (serviceID.compareToIgnoreCase("dbm_svc_delete_svc") == 0)
					deleteService();
				else if (serviceID.compareToIgnoreCase("dbm_svc_compile") == 0)
					serviceCompile();
			} else
				setResultMessage(-1, "Not exist serviece id.");
		} catch (SQLException se) {
			// SQLExceptions that escape a handler, such as a failed DriverManager.getConnection,
			// land here and become the result code and message.
			setResultMessage(se.getErrorCode(), se.getMessage());
			se.printStackTrace();
		}
		// Reached on success and after a caught SQLException, so the client always gets a
		// response.
		processResponse(response);
	
		// Drops this request's input and output references once the response has been written.
		input = null;
		output = null;		
    }

    /**
     * Turns ":name" placeholders into "?" and binds each one from a request variable, or else from
     * a column of datasetString at row. Variables are searched first, so a variable wins over a
     * column of the same name. Returns null if con, in_data or strSql is null.
     */
    protected PreparedStatement bindedStatement(Connection con, PlatformData in_data, String strSql, String datasetString, int row) throws java.sql.SQLException {
        if (con == null || in_data == null || strSql == null)
			return null;

		StringTokenizer stk = null;
		LinkedList varList = new LinkedList();
		String sql = new String();
		int i;
		char c;
		String strStmt;
		String strVar;
		Variant var = null;
		PreparedStatement pstmt;

		// Every ':' starts a placeholder. For "SELECT * FROM T WHERE A = :id AND B = :name" the
		// tokens are "SELECT * FROM T WHERE A = ", "id AND B = " and "name", and the first token
		// is copied unchanged.
		stk = new StringTokenizer(strSql, ":");
		if (stk.hasMoreTokens()) {
			strStmt = stk.nextToken();
			sql = sql + strStmt;
		}
		while (stk.hasMoreTokens()) {
			strStmt = stk.nextToken();
			strStmt = strStmt.trim();
			// i ends on the last character of the leading run of letters, digits and '_'. For the
			// trimmed "id AND B =" that gives i = 1, so the name is "id" and the rest is " AND B
			// =".
			i = 0;
			for (int num = 0; num < strStmt.length(); num++) {
				c = strStmt.charAt(num);
				if (!Character.isLetterOrDigit(c) && c != '_')
					break;
				i = num;
			}	

			// The example builds "SELECT * FROM T WHERE A =  ?  AND B = ? ", and the parameter
			// list gets one entry per "?".
			sql = sql + " ? ";
			sql = sql + strStmt.substring(i + 1);
			strVar = strStmt.substring(0, i + 1);
			var = null;
			// Scans every variable with a case-insensitive match, so when several keys match, the
			// last one seen is kept.
			Iterator itrVar = in_data.getVariableList().getMapIter();
			while (itrVar.hasNext()) {
				Map.Entry entryVar = (Map.Entry) itrVar.next();
				if ( (((String) entryVar.getKey()).compareToIgnoreCase(strVar)) == 0 )
					var = (Variant) entryVar.getValue();
			}

			// Column lookup is also case-insensitive and reads the value at the given row.
			if (var == null) {
				Dataset ds = in_data.getDatasetList().getDataset(datasetString);
				if (ds != null) {
					for (i = 0; i < ds.getColumnCount(); i++) {
						String colID = ds.getColumnID(i);
						if (colID.compareToIgnoreCase(strVar) == 0)
							var = ds.getColumn(row, colID);

					}
				}
				else
					var = null;
			}

			// An unresolved name still adds an empty new Variant, so entry k always binds to
			// parameter k+1.
			if (var != null) {
				varList.add(var);
				var = null;
			}
			else
				varList.add(new Variant());
		}

		// The connection prepares the rewritten SQL, and the caller owns and must close the
		// returned statement.
		pstmt = con.prepareStatement(sql);

		// JDBC parameter indexes are 1-based, hence num + 1. The Variant type chooses the setter,
		// and unlisted types fall to setString on toString().
		for (int num = 0; num < varList.size(); num++) {
			var = (Variant) varList.get(num);
			switch (var.getType()) {
				case Variant.TYPE_EMPTY:
					// An empty Variant is bound as a SQL NULL through setString.
					pstmt.setString(num + 1, null);
					break;
				case Variant.TYPE_INT:
					if (var.getType() != Variant.TYPE_INT)
						var.convertToType(Variant.TYPE_INT);

					pstmt.setInt(num + 1, var.getInteger());
					break;
				case Variant.TYPE_DOUBLE:
					if (var.getType() != Variant.TYPE_DOUBLE)
						var.convertToType(Variant.TYPE_DOUBLE);

					pstmt.setDouble(num + 1, var.getDouble());
					break;
				case Variant.TYPE_CURRENCY:
					if (var.getType() != Variant.TYPE_CURRENCY)
						var.convertToType(Variant.TYPE_CURRENCY);

					pstmt.setDouble(num + 1, var.getCurrency().doubleValue());
					break;
				case Variant.TYPE_DATE:
					if (var.getType() != Variant.TYPE_DATE)
						var.convertToType(Variant.TYPE_DATE);

					// The millisecond value goes to java.sql.Date as is, and the driver decides
					// how much of the time part is kept.
					java.util.Date date = var.getDate();
					long time = date.getTime();
					Date sqlDate = new Date(time);
					pstmt.setDate(num + 1, sqlDate);
					break;
				case Variant.TYPE_STRING:
					if (var.getType() != Variant.TYPE_STRING)
						var.convertToType(Variant.TYPE_STRING);

					pstmt.setString(num + 1, var.getString());
					break;
				case Variant.TYPE_BINARY:
					if (var.getType() != Variant.TYPE_BINARY)
						var.convertToType(Variant.TYPE_BINARY);

					byte[] binary = var.getBinary();
					pstmt.setBytes(num + 1, binary);
					break;
				case Variant.TYPE_OBJECT:
					if (var.getType() != Variant.TYPE_OBJECT)
						var.convertToType(Variant.TYPE_OBJECT);

					Object obj = var.getObject();
					pstmt.setObject(num + 1, obj);
					break;
				default:
					pstmt.setString(num + 1, var.toString());
			}
		}

		return pstmt;
    }

    /**
     * Writes the "value" text of input row 0 to servicePath/<group>/src/<name>.xml, encoded with
     * charset and replacing any existing file. It needs non-null "group", "name" and "value"
     * columns and returns -100 with a message on any failure.
     */
    protected void saveService() {
		Dataset inputDataset = null;
		Dataset outputDataset = null;
		
		inputDataset = getInputDataset("input");
		if (inputDataset == null) {
			setResultMessage(-100, "Not exist input dataset.");
			return;
		}

		String groupName = null;
		groupName = inputDataset.getColumnAsString(0, "group");
		if (groupName == null) {
			setResultMessage(-100, "Not exist group name");
			return;
		}

		String fileName;
		String xmlValue;
		fileName = inputDataset.getColumnAsString(0, "name");
		xmlValue = inputDataset.getColumnAsString(0, "value");

		if (fileName == null || xmlValue == null) {
			setResultMessage(-100, "Not exist file name or xml value");
			return;
		}

		// A group of "sales" gives servicePath + "/sales/src" on a '/' platform.
		String dirPath = servicePath + SEPARATOR + groupName + SEPARATOR + "src";

		try {
			File dir = new File(dirPath);
			// Checked before mkdirs, so a group such as "../x" is rejected before any directory
			// outside servicePath is created.
			if (!isInsideServicePath(dir)) {
				setResultMessage(-100, "Invalid group name");
				return;
			}
			if (!dir.exists())
				if (!dir.mkdirs()) {
					setResultMessage(-100, "Fail to make directory!");
					return;
		 		}
		} catch (SecurityException e1) {
			setResultMessage(-100, e1.getMessage());
			return;
		}

		// The name is checked separately because it can also hold ".." segments.
		String filePath = dirPath + SEPARATOR + fileName + ".xml";
		if (!isInsideServicePath(new File(filePath))) {
			setResultMessage(-100, "Invalid file name");
			return;
		}
		// The output dataset stays empty, but it is registered so the response still carries an
		// "output" dataset.
		outputDataset = new Dataset();
		addOutputDataset("output", outputDataset);

		try {
			// try-with-resources closes the stream even when write throws, and the message of that
			// exception becomes the result.
			try (FileOutputStream fos = new FileOutputStream(filePath)) {
				fos.write(xmlValue.getBytes(charset));
			}

			setResultMessage(0, "Save service [ " + fileName + " ]");
		} catch (FileNotFoundException e) {
			setResultMessage(-100, e.getMessage());
		} catch (Exception e1) {
			setResultMessage(-100, e1.getMessage());
		}
    }

    /**
     * Reads servicePath/<group>/src/<name>.xml into a single BLOB "value" cell of the "output"
     * dataset, after checking that the path stays inside servicePath.
     */
    protected void loadService() {
		Dataset inputDataset = null;
		Dataset outputDataset = null;

		inputDataset = getInputDataset("input");
		if (inputDataset == null) {
			setResultMessage(-100, "Not exist input dataset.");
			return;
		}

		String fileName = null;
		fileName = inputDataset.getColumnAsString(0, "name");
		if (fileName == null) {
			setResultMessage(-100, "Not exist file name");
			return;
		}

		String groupName = null;
		groupName = inputDataset.getColumnAsString(0, "group");
		if (groupName == null) {
			setResultMessage(-100, "Not exist group name");
			return;
		}

		// Built the same way saveService builds its path, so a saved name loads back from the same
		// file.
		String filePath = servicePath + SEPARATOR + groupName + SEPARATOR + "src" + SEPARATOR + fileName + ".xml";
		outputDataset = new Dataset();
		addOutputDataset("output", outputDataset);
		// The column is added before the file is read, so a failed read still returns a one-column
		// dataset with no rows.
		outputDataset.addColumn("value", ColumnInfo.CY_COLINFO_BLOB, 1024);

		try {
			File file = new File(filePath);
			if (!isInsideServicePath(file)) {
				setResultMessage(-100, "Invalid file name");
				return;
			}
			// Sized from file.length(), which is 0 for a missing file, and the stream grows as
			// needed.
			ByteArrayOutputStream baos = new ByteArrayOutputStream((int) file.length());
			try (FileInputStream fis = new FileInputStream(file)) {
				byte[] buff = new byte[8192];
				int i = 0;
				int n = 0;
				// Reads in 8 KB chunks until file.length() bytes have arrived, and stops early if
				// read returns 0 or -1 at end of stream.
				while (i < file.length()) {
					n = fis.read(buff);
					if (n <= 0)
						break;

					baos.write(buff, 0, n);
					i += n;
				}
			}
			// Only one row is appended, holding the whole file as bytes.
			int nRow = outputDataset.appendRow();
			byte[] data = baos.toByteArray();
			outputDataset.setColumn(nRow, "value", data);

			setResultMessage(0, "Load service [ " + fileName + " ]");
		} catch (FileNotFoundException e) {
			// A missing file is reported with code 0 and the exception message, and the dataset
			// has the column but no row.
			setResultMessage(0, e.getMessage());
		} catch (Exception e1) {
			setResultMessage(-100, e1.getMessage());
		}
    }
    
    /**
     * Returns the file names ending in ".xml" under servicePath/<group>/src, one per row in column
     * "name", extension included.
     */
    protected void serviceList() {
		Dataset inputDataset = null;
		Dataset outputDataset = null;
		
		inputDataset = getInputDataset("input");
		if (inputDataset == null) {
			setResultMessage(-100, "Not exist input dataset.");
			return;
		}
		
		String groupName = null;
		groupName = inputDataset.getColumnAsString(0, "group");
		if (groupName == null) {
			setResultMessage(-100, "Not exist group name");
			return;
		}

		outputDataset = new Dataset();
		addOutputDataset("output", outputDataset);
		outputDataset.addColumn("name", ColumnInfo.CY_COLINFO_STRING, 128);
		try {
			File file = new File(servicePath + SEPARATOR + groupName + SEPARATOR + "src");
			if (!isInsideServicePath(file)) {
				setResultMessage(-1, "Invalid group name");
				return;
			}
			// listFiles returns null when the directory is missing or is not a directory. That
			// case is reported as success with an empty list.
			File[] childFile = file.listFiles();
			if (childFile == null) {
				setResultMessage(0, "Success [ Not exist service ]");
				return;
			}
			
			int row;
			for (int ii = 0; ii < childFile.length; ii++) {
				if (childFile[ii].isFile()) {
					String fileName = childFile[ii].getName();
					// The suffix test is case-sensitive, so "A.XML" is not listed. Subdirectories
					// are skipped by the isFile check.
					if (fileName.endsWith(".xml")) {
						row = outputDataset.appendRow();
						outputDataset.setColumn(row, "name", childFile[ii].getName());
					}
				}
			}
			setResultMessage(0, "Success!");
		} catch (Exception e) {
			setResultMessage(-1, e.getMessage());
		}
    }

    /**
     * Lists tables and views through JDBC metadata, or through the QSYS2 catalog when the input
     * gives SCHEMA_NAME. Connection failures other than a missing driver class propagate to run.
     */
    protected void tableList() throws java.sql.SQLException {
		Connection con = null;

		try {
			// Loading the driver class registers it with DriverManager. A missing class ends the
			// call with code -1.
			Class.forName(driver);
			con = DriverManager.getConnection(connectionString, dbUser, dbPass);
		}
		catch (ClassNotFoundException ce) {
			setResultMessage(-1, ce.getMessage());
			ce.printStackTrace();
			return;
		}
		
		SQLWarning sqlw = null;
		if (con == null)
			return;
		// Each connection warning is passed to setResultMessage twice, once with its SQL state and
		// once with its message. Any later setResultMessage call in the handler follows these.
		sqlw = con.getWarnings(); 
		if (sqlw != null) {
			while (sqlw != null) {
				setResultMessage(sqlw.getErrorCode(), sqlw.getSQLState());
				setResultMessage(sqlw.getErrorCode(), sqlw.getMessage());
				sqlw = sqlw.getNextWarning();
			}
		}

		// Unlike the file handlers, this dataset is named and created with charset.
		Dataset outputDataset = new Dataset("output", charset);
		addOutputDataset("output", outputDataset);
		try {
			ResultSet rs = null;
			String schemaName = null;
			Dataset ds = getInputDataset("input");
			if (ds != null)
				schemaName = ds.getColumnAsString(0, "SCHEMA_NAME");

			String[] arrayType = {"TABLE", "VIEW"};
			// A missing "input" dataset or an empty SCHEMA_NAME takes the metadata path, where
			// null catalog, schema and name patterns match every table and view.
			if (schemaName == null || schemaName.length() == 0) {
				DatabaseMetaData dbmd = con.getMetaData();
				rs = dbmd.getTables(null, null, null, arrayType);
				outputDataset.addColumn("TABLE_NAME", ColumnInfo.CY_COLINFO_STRING, 128);
				outputDataset.addColumn("TABLE_TYPE", ColumnInfo.CY_COLINFO_STRING, 128);

				int row;	
				while (rs.next()) {
					row = outputDataset.appendRow();
					outputDataset.setColumn(row, "TABLE_NAME", rs.getString("TABLE_NAME"));
					outputDataset.setColumn(row, "TABLE_TYPE", rs.getString("TABLE_TYPE"));
				}
			}
			else {
				// The schema path returns different columns (TABLE_NAME, TABLE_TEXT, TYPE instead
				// of TABLE_TYPE), so clients must handle both layouts. Only rows whose FILE_TYPE
				// starts with 'D' are kept.
				String query = "SELECT * FROM QSYS2.SYSTABLES WHERE TABLE_SCHEMA = ? AND SUBSTR(FILE_TYPE,1,1) IN ('D')";
				PreparedStatement stmt = con.prepareStatement(query);
				stmt.setString(1, schemaName);
				rs = stmt.executeQuery();
				outputDataset.addColumn("TABLE_NAME", ColumnInfo.CY_COLINFO_STRING, 128);
				outputDataset.addColumn("TABLE_TEXT", ColumnInfo.CY_COLINFO_STRING, 128);
				outputDataset.addColumn("TYPE", ColumnInfo.CY_COLINFO_STRING, 128);
				int row;
				while (rs.next()) {
					row = outputDataset.appendRow();
					outputDataset.setColumn(row, "TABLE_NAME",  rs.getString("TABLE_NAME"));
					outputDataset.setColumn(row, "TABLE_TEXT",  rs.getString("TABLE_TEXT"));
					outputDataset.setColumn(row, "TYPE",  rs.getString("FILE_TYPE"));
				}
			}
			setResultMessage(0, "Success!");
			// The result set is closed only on success. On SQLException the connection is closed
			// in the catch block.
			rs.close();
		} catch (SQLException e) {
			setResultMessage(e.getErrorCode(), e.getMessage());
			con.close();
			return;
		}
		con.close();
    }

    /**
     * Lists every schema reported by JDBC metadata, one per row in "SCHEMA_NAME". TABLE_SCHEM is
     * the standard JDBC column name in getSchemas results.
     */
    protected void schemaList() throws java.sql.SQLException {
		Connection con = null;

		try {
			Class.forName(driver);
			con = DriverManager.getConnection(connectionString, dbUser, dbPass);
		}
		catch (ClassNotFoundException ce) {
			setResultMessage(-1, ce.getMessage());
			ce.printStackTrace();
			return;
		}
		
		SQLWarning sqlw = null;
		if (con == null)
			return;
		sqlw = con.getWarnings(); 
		if (sqlw != null) {
			while (sqlw != null) {
				setResultMessage(sqlw.getErrorCode(), sqlw.getSQLState());
				setResultMessage(sqlw.getErrorCode(), sqlw.getMessage());
				sqlw = sqlw.getNextWarning();
			}
		}

		try {
			DatabaseMetaData dbmd = con.getMetaData();

			ResultSet rs = null;
			rs = dbmd.getSchemas();
			Dataset outputDataset = new Dataset("output", charset);
			addOutputDataset("output", outputDataset);
			outputDataset.addColumn("SCHEMA_NAME", ColumnInfo.CY_COLINFO_STRING, 128);		
	        while (rs.next()) {
				int row = outputDataset.appendRow();
				outputDataset.setColumn(row, "SCHEMA_NAME", rs.getString("TABLE_SCHEM"));
	        }
			setResultMessage(0, "Success!");
			rs.close();
		} catch (SQLException e) {
			setResultMessage(e.getErrorCode(), e.getMessage());
			con.close();
			return;
		}
		con.close();
    }

    /**
     * Lists indexes of the table named in TBLNAME, either from JDBC metadata or from
     * QSYS2.SYSINDEXES when SCHEMA_NAME is given. TBLNAME is required, SCHEMA_NAME is optional.
     */
    protected void indexList() throws java.sql.SQLException {
		Dataset inputDataset = null;
		Dataset outputDataset = null;

		inputDataset = getInputDataset("input");
		if (inputDataset == null) {
			setResultMessage(-1, "Not exist input dataset.");
			return;
		}

		String tblname = null;
		tblname = inputDataset.getColumnAsString(0, "TBLNAME");
		if (tblname == null) {
			setResultMessage(-1, "Not exist table name");
			return;
		}

		String schemaName = null;
		// A null or empty value selects the metadata path below.
		schemaName = inputDataset.getColumnAsString(0, "SCHEMA_NAME");

		Connection con = null;

		try {
			Class.forName(driver);
			con = DriverManager.getConnection(connectionString, dbUser, dbPass);
		}
		catch (ClassNotFoundException ce) {
			setResultMessage(-1, ce.getMessage());
			ce.printStackTrace();
			return;
		}
		
		SQLWarning sqlw = null;
		if (con == null)
			return;
		sqlw = con.getWarnings(); 
		if (sqlw != null) {
			while (sqlw != null) {
				setResultMessage(sqlw.getErrorCode(), sqlw.getSQLState());
				setResultMessage(sqlw.getErrorCode(), sqlw.getMessage());
				sqlw = sqlw.getNextWarning();
			}
		}
		
		outputDataset = new Dataset();
		addOutputDataset("output", outputDataset);
		try {
			ResultSet rs = null;
			if (schemaName == null || schemaName.length() == 0) {
				DatabaseMetaData dbmd = con.getMetaData();
				// unique = true returns only unique indexes, and approximate = true lets the
				// driver use cached statistics. Each row is one index column, so a two-column
				// index yields two rows with the same INDEX_NAME.
				rs = dbmd.getIndexInfo(null, null, tblname, true, true);
				outputDataset.addColumn("INDEX_NAME", ColumnInfo.CY_COLINFO_STRING, 128);
				outputDataset.addColumn("COL_NAME", ColumnInfo.CY_COLINFO_STRING, 128);

				int row;
				while (rs.next()) {
					row = outputDataset.appendRow();
					outputDataset.setColumn(row, "INDEX_NAME", rs.getString("INDEX_NAME"));
					outputDataset.setColumn(row, "COL_NAME", rs.getString("COLUMN_NAME"));
				}
			}
			else {
				// This path returns one row per index with IS_UNIQUE and LONG_COMMENT instead of a
				// COL_NAME per column.
				String sqlStatement = "SELECT * FROM QSYS2.SYSINDEXES  WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?";
				PreparedStatement stmt = con.prepareStatement(sqlStatement);
				stmt.setString(1, schemaName);
				stmt.setString(2, tblname);
				rs = stmt.executeQuery();
				outputDataset.addColumn("INDEX_NAME", ColumnInfo.CY_COLINFO_STRING, 128);
				outputDataset.addColumn("IS_UNIQUE", ColumnInfo.CY_COLINFO_STRING, 10);
				outputDataset.addColumn("LONG_COMMENT", ColumnInfo.CY_COLINFO_STRING, 256);
				int row;
				while (rs.next()) {
					row = outputDataset.appendRow();
					outputDataset.setColumn(row, "INDEX_NAME", rs.getString("INDEX_NAME"));
					outputDataset.setColumn(row, "IS_UNIQUE", rs.getString("IS_UNIQUE"));
					outputDataset.setColumn(row, "LONG_COMMENT", rs.getString("LONG_COMMENT"));
				}
			}
			rs.close();
			setResultMessage(0, "Success!");
		} catch (SQLException e) {
			setResultMessage(e.getErrorCode(), e.getMessage());
			con.close();
			return;
		}
		con.close();
    }

    /**
     * Lists the columns of TBLNAME, either from JDBC metadata (NAME, TYPE, LEN, NULLABLE) or from
     * QSYS2.SYSCOLUMNS (NAME, TYPE, LEN, HEADING, NUMERIC_SCALE) when SCHEMA_NAME is set.
     */
    protected void columnList() throws java.sql.SQLException {
		Dataset inputDataset = null;
		Dataset outputDataset = null;

		inputDataset = getInputDataset("input");
		if (inputDataset == null) {
			setResultMessage(-1, "Not exist input dataset.");
			return;
		}

		String tblname = null;
		tblname = inputDataset.getColumnAsString(0, "TBLNAME");
		if (tblname == null) {
			setResultMessage(-1, "Not exist table name");
			return;
		}

        String schemaName = null;
		schemaName = inputDataset.getColumnAsString(0, "SCHEMA_NAME");

		Connection con = null;

		try {
			Class.forName(driver);
			con = DriverManager.getConnection(connectionString, dbUser, dbPass);
		}
		catch (ClassNotFoundException ce) {
			setResultMessage(-1, ce.getMessage());
			ce.printStackTrace();
			return;
		}
		
		SQLWarning sqlw = null;
		if (con == null)
			return;
		sqlw = con.getWarnings(); 
		if (sqlw != null) {
			while (sqlw != null) {
				setResultMessage(sqlw.getErrorCode(), sqlw.getSQLState());
				setResultMessage(sqlw.getErrorCode(), sqlw.getMessage());
				sqlw = sqlw.getNextWarning();
			}
		}

		outputDataset = new Dataset();
		addOutputDataset("output", outputDataset);
		try {
			ResultSet rs = null;
			if (schemaName == null || schemaName.length() == 0) {
				DatabaseMetaData dbmd = con.getMetaData();
				// With a null schema pattern, same-named tables in several schemas all contribute
				// columns. COLUMN_SIZE is read as a string for the LEN cell.
				rs = dbmd.getColumns(null, null, tblname, null);

				outputDataset.addColumn("NAME", ColumnInfo.CY_COLINFO_STRING, 128);
				outputDataset.addColumn("TYPE", ColumnInfo.CY_COLINFO_STRING, 128);
				outputDataset.addColumn("LEN", ColumnInfo.CY_COLINFO_STRING, 10);
				outputDataset.addColumn("NULLABLE", ColumnInfo.CY_COLINFO_STRING, 10);

				int row;
				while (rs.next()) {
					row = outputDataset.appendRow();
					outputDataset.setColumn(row, "NAME", rs.getString("COLUMN_NAME"));
					outputDataset.setColumn(row, "TYPE", rs.getString("TYPE_NAME"));
					outputDataset.setColumn(row, "LEN", rs.getString("COLUMN_SIZE"));
					outputDataset.setColumn(row, "NULLABLE", rs.getString("IS_NULLABLE"));
				}
			}
			else {
				// The table and schema are passed as parameters, so their values match exactly
				// rather than as LIKE patterns.
				String sqlStatement = "SELECT * FROM QSYS2.SYSCOLUMNS  WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?";
				PreparedStatement stmt = con.prepareStatement(sqlStatement);
				stmt.setString(1, schemaName);
				stmt.setString(2, tblname);
				rs = stmt.executeQuery();

				outputDataset.addColumn("NAME", ColumnInfo.CY_COLINFO_STRING, 128);
				outputDataset.addColumn("TYPE", ColumnInfo.CY_COLINFO_STRING, 24);
				outputDataset.addColumn("LEN", ColumnInfo.CY_COLINFO_STRING, 24);
				outputDataset.addColumn("HEADING", ColumnInfo.CY_COLINFO_STRING, 128);
				outputDataset.addColumn("NUMERIC_SCALE", ColumnInfo.CY_COLINFO_STRING, 24);

				int row;
				while (rs.next()) {
					row = outputDataset.appendRow();
					outputDataset.setColumn(row, "NAME", rs.getString("COLUMN_NAME"));
					outputDataset.setColumn(row, "TYPE", rs.getString("DATA_TYPE"));
					outputDataset.setColumn(row, "LEN", rs.getString("LENGTH"));
					outputDataset.setColumn(row, "HEADING", rs.getString("COLUMN_HEADING"));
					outputDataset.setColumn(row, "NUMERIC_SCALE", rs.getString("NUMERIC_SCALE"));
				}
			}
			rs.close();
			setResultMessage(0, "Success!");		
		} catch (Exception e) {
			// This handler catches any Exception, not only SQLException, and always reports code
			// -1 instead of the driver's error code.
			setResultMessage(-1, e.getMessage());
			con.close();
			return;
		}
		
		con.close();
    }

    /**
     * Runs the SQLSTMT text with placeholders bound from row 0 of "input". A statement whose first
     * word is SELECT returns its rows in "output", and any other statement is run with
     * executeUpdate.
     */
    protected void executeSql() throws java.sql.SQLException {
		Dataset inputDataset = null;
		Dataset outputDataset = null;

		inputDataset = getInputDataset("input");
		if (inputDataset == null) {
			setResultMessage(-1, "Not exist input dataset.");
			return;
		}

		String sqlStatement = null;
		sqlStatement = inputDataset.getColumnAsString(0, "SQLSTMT");
		if (sqlStatement == null) {
			setResultMessage(-1, "Not exist sql statement");
			return;
		}

		Connection con = null;

		try {
			Class.forName(driver);
			con = DriverManager.getConnection(connectionString, dbUser, dbPass);
		}
		catch (ClassNotFoundException ce) {
			setResultMessage(-1, ce.getMessage());
			ce.printStackTrace();
			return;
		}

		SQLWarning sqlw = null;
		if (con == null)
			return;
		sqlw = con.getWarnings(); 
		if (sqlw != null) {
			while (sqlw != null) {
				setResultMessage(sqlw.getErrorCode(), sqlw.getSQLState());
				setResultMessage(sqlw.getErrorCode(), sqlw.getMessage());
				sqlw = sqlw.getNextWarning();
			}
		}
		
		// true when the statement is not a SELECT
		boolean flag = false;
		// Only a leading word equal to "select" (any case) takes the query path. "WITH ..." or
		// "(SELECT ...)" go to executeUpdate, while blank text leaves flag false.
		StringTokenizer stk = new StringTokenizer(sqlStatement.trim());
		if (stk.hasMoreTokens())
				if ((stk.nextToken().compareToIgnoreCase("select")) == 0)
					flag = false;
				else
					flag = true;
		
		outputDataset = new Dataset();
		addOutputDataset("output", outputDataset);
		try {
			PreparedStatement pstmt = null;
			// The request's PlatformData is passed whole, so variables named like a placeholder
			// win over the "input" columns.
			pstmt = bindedStatement(con, input, sqlStatement, "input", 0);
			ResultSet rs = null;
			if (flag == false) {
				rs = pstmt.executeQuery();
				ResultSetMetaData rsmd = rs.getMetaData();
				int colCnt = rsmd.getColumnCount();
				int end;
				for (int ii = 1; ii <= colCnt; ii++) {
					String colName = rsmd.getColumnName(ii);
					// The display size becomes the dataset column size. For example, a VARCHAR(40)
					// usually reports 40.
					end = rsmd.getColumnDisplaySize(ii);
					// map the JDBC type to a dataset column type code
					int colType = 0;
					switch (rsmd.getColumnType(ii)) {
						case Types.TINYINT :
						case Types.INTEGER :
						case Types.SMALLINT :
							colType = ColumnInfo.CY_COLINFO_INT;
							break;
						case Types.LONGVARBINARY :
						case Types.BINARY :
						case Types.BLOB :
						case Types.CLOB :
							colType = ColumnInfo.CY_COLINFO_BLOB;
							break;
						case Types.LONGVARCHAR :
						case Types.CHAR :
						case Types.VARCHAR :
							colType = ColumnInfo.CY_COLINFO_STRING;
							break;
						case Types.BIGINT :
						case Types.NUMERIC :
						case Types.DECIMAL :
						case Types.FLOAT :
						case Types.REAL :
						case Types.DOUBLE :
							colType = ColumnInfo.CY_COLINFO_DECIMAL;
							break;
						case Types.DATE :
						case Types.TIME :
						case Types.TIMESTAMP :
							colType = ColumnInfo.CY_COLINFO_DATE;
							break;
						default :
							colType = ColumnInfo.CY_COLINFO_STRING;
					}
					// Columns take the driver's column names, so two result columns with the same
					// name both call addColumn with that name.
					outputDataset.addColumn(colName, (short) colType, end);
				}
				int afterRow = 0;
				int preRow = 0;
				while (rs.next()) {
					int currentRow = 0;
					int colType = 0;
					int i = 0;
					// preRow is reset for every result row, and getRow is 1-based, so the first
					// column appends a new output row and later columns see preRow equal to
					// currentRow. This relies on the driver returning a positive getRow.
					preRow = 0;
					for (i = 1; i <= colCnt; i++) {
						currentRow = rs.getRow();
						if (preRow < currentRow)
							afterRow = outputDataset.appendRow();

						String colName = rsmd.getColumnName(i);
						colType = outputDataset.getColumnInfo(outputDataset.getColumnIndex(colName)).getColumnType();
						switch (colType) {
							case ColumnInfo.CY_COLINFO_BLOB :
								byte[] byteValue = rs.getBytes(i);
								outputDataset.setColumn(afterRow, colName, byteValue);
								break;
							case ColumnInfo.CY_COLINFO_INT :
							case ColumnInfo.CY_COLINFO_LONG :
								int intValue = rs.getInt(i);
								outputDataset.setColumn(afterRow, colName, intValue);
								break;
							case ColumnInfo.CY_COLINFO_DATE :
								java.sql.Timestamp pgdate = rs.getTimestamp(i);
								// A SQL NULL date is stored as new Date(0), the 1970-01-01 epoch,
								// not as an empty cell.
								if (pgdate != null) {
									java.util.Date date = new java.util.Date(pgdate.getTime());
									outputDataset.setColumn(afterRow, colName, date);
									break;
								}else{
									java.util.Date date = new java.util.Date(0);
									outputDataset.setColumn(afterRow, colName, date);
									break;
								}
							case ColumnInfo.CY_COLINFO_DECIMAL :
								// BIGINT, NUMERIC and the other decimal types are read through
								// getDouble, which per JDBC returns 0 for NULL and may lose
								// precision beyond a double.
								double doubleValue = rs.getDouble(i);
								outputDataset.setColumn(afterRow, colName, doubleValue);
								break;
							case ColumnInfo.CY_COLINFO_STRING :
							case ColumnInfo.CY_COLINFO_URL :
							default :
								String strValue = rs.getString(i);
								outputDataset.setColumn(afterRow, colName, strValue);
								break;
						}

						preRow = currentRow;
					}
				}

				rs.close();
			} else {
				// Commits only when auto-commit is off. With auto-commit on, the driver has
				// already committed.
				pstmt.executeUpdate();
				if (!con.getAutoCommit())
					con.commit();
			}
			setResultMessage(0, "Success!");
		} catch (SQLException e) {
			setResultMessage(e.getErrorCode(), e.getMessage());
			con.close();
			e.printStackTrace();
			return;
		}

		con.close();
	}

	/**
	 * Returns null for every argument.
	 */
	protected String getBindedSql(String strSql, String strDsName, int row) {
		return null;
	}
	
	/**
	 * Executes the row-0 SQLSTMT once per "input" row, each time binding placeholders from that
	 * row, and commits once at the end if auto-commit is off. A failing row closes the connection
	 * before the commit, so with auto-commit off earlier rows are not committed here.
	 */
	protected void executeDataset() throws java.sql.SQLException {
		Dataset inputDataset = null;
		Dataset outputDataset = null;

		inputDataset = getInputDataset("input");
		if (inputDataset == null) {
			setResultMessage(-1, "Not exist input dataset.");
			return;
		}

		String sqlStatement = null;
		sqlStatement = inputDataset.getColumnAsString(0, "SQLSTMT");
		if (sqlStatement == null) {
			setResultMessage(-1, "Not exist sql statement");
			return;
		}

		Connection con = null;

		try {
			Class.forName(driver);
			con = DriverManager.getConnection(connectionString, dbUser, dbPass);
		}
		catch (ClassNotFoundException ce) {
			setResultMessage(-1, ce.getMessage());
			ce.printStackTrace();
			return;
		}

		SQLWarning sqlw = null;
		if (con == null)
			return;
		sqlw = con.getWarnings(); 
		if (sqlw != null) {
			while (sqlw != null) {
				setResultMessage(sqlw.getErrorCode(), sqlw.getSQLState());
				setResultMessage(sqlw.getErrorCode(), sqlw.getMessage());
				sqlw = sqlw.getNextWarning();
			}
		}

		outputDataset = new Dataset();
		addOutputDataset("output", outputDataset);
		try {
			// the statement of row 0, once for every row, bound with that row's columns
			for (int row = 0; row < inputDataset.getRowCount(); row++) {
				// A request variable whose name matches a placeholder is bound identically on
				// every row, because variables are searched before columns.
				PreparedStatement pstmt = bindedStatement(con, input, sqlStatement, "input", row);
				pstmt.executeUpdate();
				pstmt.close();
			}
			// One commit covers all rows, for example three inserts for a three-row input.
			if (!con.getAutoCommit())
				con.commit();
			setResultMessage(0, "Success!");
		} catch (SQLException e) {
			setResultMessage(e.getErrorCode(), e.getMessage());
			con.close();
			e.printStackTrace();
			return;
		}

		con.close();
	}

	/**
	 * Deletes src/<name>.xml and then <group>/<name>.jsp under servicePath/<group>. A file that is
	 * already absent counts as deleted, because failure needs delete() false and the file still
	 * present.
	 */
	protected void deleteService() {
		Dataset inputDataset = null;
		Dataset outputDataset = null;

		inputDataset = getInputDataset("input");
		if (inputDataset == null) {
			setResultMessage(-1, "Not exist input dataset.");
			return;
		}

		String groupName = null;
		groupName = inputDataset.getColumnAsString(0, "group");

		if (groupName == null) {
			setResultMessage(-1, "Not exist group name");
			return;
		}

		String fileName = null;
		fileName = inputDataset.getColumnAsString(0, "name");

		if (fileName == null) {
			setResultMessage(-1, "Not exist file name");
			return;
		}
		outputDataset = new Dataset();
		addOutputDataset("output", outputDataset);

		File deleteFile = null;
		// The XML lives under src, while the JSP lives directly under the group directory,
		// matching where createService writes it.
		String filePath = servicePath + SEPARATOR + groupName;
		String deleteFilePath = filePath + SEPARATOR + "src" + SEPARATOR + fileName + ".xml";
		try {

			deleteFile = new File(deleteFilePath);
			if (!isInsideServicePath(deleteFile)) {
				setResultMessage(-1, "Invalid file name");
				return;
			}
			if (deleteFile != null) {
				// If the XML cannot be deleted, the method returns before the JSP step, so the JSP
				// is left in place.
				if (!deleteFile.delete() && deleteFile.exists()) {
					setResultMessage(-1, "Fail to delete service [ " + fileName + " ]");
					return;
				}
				setResultMessage(0, "Delete service [ " + fileName + " ]");
			}
        } catch (Exception e1) {
			setResultMessage(-1, e1.getMessage());
			return;
		}

		// The second step sets its own result message, which follows the one set for the XML file.
		deleteFilePath = filePath + SEPARATOR + fileName + ".jsp";
		try {
			deleteFile = new File(deleteFilePath);
			if (!isInsideServicePath(deleteFile)) {
				setResultMessage(-1, "Invalid file name");
				return;
			}
			if (deleteFile != null) {
				if (!deleteFile.delete() && deleteFile.exists()) {
					setResultMessage(-1, "Fail to delete service [ " + fileName + " ]");
					return;
				}
				setResultMessage(0, "Delete service [ " + fileName + " ]");
			}
		} catch (Exception e1) {
			setResultMessage(-1, e1.getMessage());
			return;
		}
    }

    /**
     * Compiles one saved service into a JSP. Note that the name comes from the "SERVICENAME"
     * column, not the "name" column used by the other file handlers.
     */
    protected void serviceCompile() {
		Dataset inputDataset = null;

		inputDataset = getInputDataset("input");
		if (inputDataset == null) {
			setResultMessage(-1, "Not exist input dataset.");
			return;
		}

		String groupName = null;
		groupName = inputDataset.getColumnAsString(0, "group");
		if (groupName == null) {
			setResultMessage(-1, "Not exist group name");
			return;
		}

		String fileName = null;
		fileName = inputDataset.getColumnAsString(0, "SERVICENAME");
		if (fileName == null) {
			setResultMessage(-1, "Not exist file name.");
			return;
		}

		createService(groupName, fileName);
    }
    
    protected void createService(String groupName, String fileName) {
		String xmlFileName = fileName + ".xml";
		String jspFileName = fileName + ".jsp";

		ServiceInfo svi = null;
		File xmlFile = new File(servicePath + SEPARATOR + groupName + SEPARATOR + "src" + SEPARATOR + xmlFileName);
		File jspFile = new File(servicePath + SEPARATOR + groupName + SEPARATOR + jspFileName);
		// Both paths are checked before parsing, so no file is read or written outside
		// servicePath.
		if (!isInsideServicePath(xmlFile) || !isInsideServicePath(jspFile)) {
			setResultMessage(-1, "Invalid file name.");
			return;
		}
		try {
			svi = ServiceInfo.parse(xmlFile);
		} catch (ParserConfigurationException e1) {
			setResultMessage(-1, e1.getMessage());
			e1.printStackTrace();
		} catch (SAXException e2) {
			setResultMessage(-1, e2.getMessage());
			e2.printStackTrace();
		} catch (IOException e3) {
			setResultMessage(-1, e3.getMessage());
			e3.printStackTrace();
		}
		// Any parse failure has already set code -1 and leaves svi null, which stops here without
		// writing the JSP.
		if (svi == null)
			return;

		svi.getTemplate();
		ServiceFunction sf = null;
		int n = 0;
		// The page starts with the import template, then a "<%!" declaration block holding
		// function stubs and the service's own source.
		String content = page_import;
		content = content + "\n<%!\n";
		n = svi.getServiceFunctionCount();
		int ii = 0;
		content = content + "//================ Not Using Event Function ================\n";
		// Each function with state "RES_NOT_FUNC" gets an empty body. Its id is written right
		// after "void " with no parentheses added, so the id text itself forms the rest of the
		// declaration.
		for (ii = 0; ii < n; ii++) {
			sf = svi.getServiceFunction(ii);
			if (sf != null) 
				if (sf.getState().compareToIgnoreCase("RES_NOT_FUNC") == 0) {
					content = content + "void " + sf.getId() + "\n";
					content = content + "{\n";
					content = content + "}\n";
			   }
		}

		content = content + "\n";
		content = content + "//================ Using Event Function ================\n";
		// The service source is copied verbatim into the declaration block.
		if (svi.getSource() != null) {
			content = content + svi.getSource();
			content = content + "\n";
		}

		content = content + "%>\n";
		// The "<%" scriptlet opens with the platform_data template, followed by the generated
		// statements.
		content = content + "<%\n\t";
		content = content + platform_data;

		content = content + "\n";
		n = svi.getServiceVariableCount();
		ServiceVariable sv = null;
		content = content + "\n" + "\t// query string\n";
		for (ii = 0; ii < n; ii++) {
			sv = svi.getServiceVariable(ii);
			if (sv != null) {
				String dsID = sv.getId();
				String type = sv.getType();
				if (dsID == null || type == null)
					continue;
				if (type.compareToIgnoreCase("Sql") == 0) {
					content = content + "\t" + "String " + dsID + " = null;\n";
					if (sv.getValue() != null) {
						// Splitting on "\n" drops blank lines. Each remaining line becomes a Java
						// string literal that ends in "\r\n", joined with "+=".
						StringTokenizer stk = new StringTokenizer(sv.getValue().getString(), "\n");
						if (stk.hasMoreTokens()) {
							// Backslashes are escaped before quotes; reversing the order would
							// double the backslashes added for quotes. The line a"b\c becomes
							// a\"b\\c.
							content = content + "\t" + dsID + "  = \"" + stk.nextToken().replace("\\", "\\\\").replace("\"", "\\\"") + "\\r\\n\";\n";
						}
						while (stk.hasMoreTokens()) {
							content = content + "\t" + dsID + " += \"" + stk.nextToken().replace("\\", "\\\\").replace("\"", "\\\"") + "\\r\\n\";\n";
						}
					}
					// Registers the generated SQL string as a variable under the same id, which
					// lets the statement binders resolve it by name.
					content = content + "\tin_data.getVariableList().addVariable(\"" + dsID + "\", " + dsID + ");\n";
					content = content + "\n";
				}
			}
		}

		n = svi.getServiceDatasetCount();
		ServiceDataset svds = null;
		ServiceColumnInfo svci = null;
		content = content + "\t// out dataset\n";
		for (ii = 0; ii < n; ii++) {
			svds = svi.getServiceDataset(ii);
			if (svds != null) {
				String io = svds.getIo();
				// Only datasets with a non-null io other than "Input" are generated, for example
				// io "Output".
				if (io == null || io.compareToIgnoreCase("Input") == 0)
					continue;
				String dsID = svds.getId();
				if (dsID != null && dsID.length() >= 0) {
					content = content + "\t" + "out_data.getDatasetList().addDataset(\"" + dsID + "\", new Dataset(\"" + dsID + "\", charset));\n";
					int jj = 0;
					int m = svds.getColumnInfoCount();
					if (m > 0) {
						content = content + "\t" + "Dataset " + dsID + " = out_data.getDatasetList().getDataset(\"" + dsID + "\");\n";

						for (jj = 0; jj < m; jj++) {
							svci = svds.getColumnInfo(jj);
							if (svci != null) {
								svci.getType();
								String columnType = null;
								// Type names match case-sensitively. An unlisted type leaves
								// columnType null, and concatenation writes that as the text null
								// in the generated call.
								if (svci.getType().compareTo("STRING") == 0)
									columnType = "ColumnInfo.CY_COLINFO_STRING";		
								else if (svci.getType().compareTo("CHAR") == 0)
									columnType = "ColumnInfo.CY_COLINFO_CHAR";		
								else if (svci.getType().compareTo("INT") == 0)
									columnType = "ColumnInfo.CY_COLINFO_INT";
								else if (svci.getType().compareTo("LONG") == 0)
									columnType = "ColumnInfo.CY_COLINFO_LONG";
								else if (svci.getType().compareTo("DECIMAL") == 0)
									columnType = "ColumnInfo.CY_COLINFO_DECIMAL";
								else if (svci.getType().compareTo("DATE") == 0)
									columnType = "ColumnInfo.CY_COLINFO_DATE";
								else if (svci.getType().compareTo("BLOB") == 0)
									columnType = "ColumnInfo.CY_COLINFO_BLOB";
								else if (svci.getType().compareTo("URL") == 0)
									columnType = "ColumnInfo.CY_COLINFO_URL";
                		  
								// Generates, for example, ds.addColumn("ID",
								// ColumnInfo.CY_COLINFO_STRING, 20); for a STRING column of size
								// 20.
								content = content + "\t" + dsID + ".addColumn(\"" + svci.getId() + "\", " + columnType + ", " + svci.getSize() + ");\n";
							}
						}
						content = content + "\n";
					}
				}
			}
		}

		// Every class except "Free" gets the connection template, and the warning template when it
		// is non-null.
		if (svi.getClassName().compareToIgnoreCase("Free") != 0) {
			content = content + "\t";
			content = content + db_connect;
			content = content + "\n\t";
			if (sql_warning != null) {
				content = content + sql_warning;
				content = content + "\n\n";
			}
		}
		content = content + "\t";
		// Class names match ignoring case. A class name outside these five adds no body, but the
		// page still gets the response template.
		if (svi.getClassName().compareToIgnoreCase("SimpleSelect") == 0) {
			content = content + simple_select;
		} else if (svi.getClassName().compareToIgnoreCase("Select") == 0) {
			content = content + select;
		} else if (svi.getClassName().compareToIgnoreCase("SimpleTransaction") == 0) {
			content = content + simple_transaction;
		} else if (svi.getClassName().compareToIgnoreCase("Transaction") == 0) {
			content = content + transaction;
		} else if (svi.getClassName().compareToIgnoreCase("Free") == 0) {
			content = content + free;
		}

		content = content + "\n";
		content = content + "\t";
		content = content + response;
		content = content + "\n%>";
		
		File writeFile = null;
		FileOutputStream fos = null;
		try {
			writeFile = jspFile;
			// Overwrites any existing JSP. The inner finally closes the stream whether or not
			// write or flush succeeds.
			fos = new FileOutputStream(writeFile);
			try {
				fos.write(content.getBytes(charset));
				fos.flush();
			} finally {
				fos.close();
			}
			setResultMessage(0, "Compile......OK");
		} catch (FileNotFoundException ex) {
			setResultMessage(-1, ex.getMessage());
			ex.printStackTrace();
		} catch (IOException ie) {
			setResultMessage(-1, ie.getMessage());
			ie.printStackTrace();
		}
	}

	/**
	 * Static form of bindedStatement with one extra rule: a placeholder ending in "_old" on a row
	 * whose type is ROWTYPE_UPDATE reads the column's original value through getOrgColumn.
	 */
	public static PreparedStatement createStatement(Connection con, PlatformData in_data, String strSql, String datasetString, int row) throws java.sql.SQLException {
		if (con == null || in_data == null || strSql == null)
			return null;

		StringTokenizer stk = null;
		LinkedList varList = new LinkedList();
		String sql = new String();
		int i;
		char c;
		String strStmt;
		String strVar;
		Variant var = null;
		PreparedStatement pstmt;

		stk = new StringTokenizer(strSql, ":");
		if (stk.hasMoreTokens()) {
			strStmt = stk.nextToken();
			sql = sql + strStmt;
		}
		while (stk.hasMoreTokens()) {
			strStmt = stk.nextToken();
			strStmt = strStmt.trim();
			i = 0;
			for (int num = 0; num < strStmt.length(); num++) {
				c = strStmt.charAt(num);
				if (!Character.isLetterOrDigit(c) && c != '_')
					break;
				i = num;
			}	

			sql = sql + " ? ";
			sql = sql + strStmt.substring(i + 1);
			strVar = strStmt.substring(0, i + 1);
			var = null;
			Iterator itrVar = in_data.getVariableList().getMapIter();
			while (itrVar.hasNext()) {
				Map.Entry entryVar = (Map.Entry) itrVar.next();
				if ( (((String) entryVar.getKey()).compareToIgnoreCase(strVar)) == 0 )
					var = (Variant) entryVar.getValue();
			}

			if (var == null) {
				Dataset ds = in_data.getDatasetList().getDataset(datasetString);
				if (ds != null) {
					// For ":name_old" on an updated row, the last four characters are removed,
					// giving "name", and the pre-update value is bound. On other rows "name_old"
					// is looked up as an ordinary column.
					if ((strVar.toLowerCase().endsWith("_old")) && (ds.getRowType(row) == Dataset.ROWTYPE_UPDATE)) {
						String temp = strVar.substring(0, strVar.length() - 4);
						for (i = 0; i < ds.getColumnCount(); i++) {
							String colID = ds.getColumnID(i);
							if (colID.compareToIgnoreCase(temp) == 0)
								var = ds.getOrgColumn(row, colID);
							}
					} else {
						for (i = 0; i < ds.getColumnCount(); i++) {
							String colID = ds.getColumnID(i);
							if (colID.compareToIgnoreCase(strVar) == 0)
								var = ds.getColumn(row, colID);
							}
					}
				}
				else
					var = null;
			}

			if (var != null) {
				varList.add(var);
				var = null;
			}
			else
				varList.add(new Variant());
		}

		pstmt = con.prepareStatement(sql);

		for (int num = 0; num < varList.size(); num++) {
			var = (Variant) varList.get(num);
			switch (var.getType()) {
				case Variant.TYPE_EMPTY:
					pstmt.setString(num + 1, null);
					break;
				case Variant.TYPE_INT:
					if (var.getType() != Variant.TYPE_INT)
						var.convertToType(Variant.TYPE_INT);

					pstmt.setInt(num + 1, var.getInteger());
					break;
				case Variant.TYPE_DOUBLE:
					if (var.getType() != Variant.TYPE_DOUBLE)
						var.convertToType(Variant.TYPE_DOUBLE);

					pstmt.setDouble(num + 1, var.getDouble());
					break;
				case Variant.TYPE_CURRENCY:
					if (var.getType() != Variant.TYPE_CURRENCY)
						var.convertToType(Variant.TYPE_CURRENCY);

					pstmt.setDouble(num + 1, var.getCurrency().doubleValue());
					break;
				case Variant.TYPE_DATE:
					if (var.getType() != Variant.TYPE_DATE)
						var.convertToType(Variant.TYPE_DATE);

					java.util.Date date = var.getDate();
					long time = date.getTime();
					Date sqlDate = new Date(time);
					pstmt.setDate(num + 1, sqlDate);
					break;
				case Variant.TYPE_STRING:
					if (var.getType() != Variant.TYPE_STRING)
						var.convertToType(Variant.TYPE_STRING);

					pstmt.setString(num + 1, var.getString());
					break;
				case Variant.TYPE_BINARY:
					if (var.getType() != Variant.TYPE_BINARY)
						var.convertToType(Variant.TYPE_BINARY);

					byte[] binary = var.getBinary();
					pstmt.setBytes(num + 1, binary);
					break;
				case Variant.TYPE_OBJECT:
					if (var.getType() != Variant.TYPE_OBJECT)
						var.convertToType(Variant.TYPE_OBJECT);

					Object obj = var.getObject();
					pstmt.setObject(num + 1, obj);
					break;
				default:
					pstmt.setString(num + 1, var.toString());
			}
		}

		return pstmt;
	}

	/**
	 * Like createStatement, but column values come from getDeleteColumn, and a trailing "_old" is
	 * always stripped, whatever the row type.
	 */
	public static PreparedStatement createStatementFromOrg(Connection con, PlatformData in_data, String strSql, String datasetString, int row) throws java.sql.SQLException {
		if (con == null || in_data == null || strSql == null)
			return null;

		StringTokenizer stk = null;
		LinkedList varList = new LinkedList();
		String sql = new String();
		int i;
		char c;
		String strStmt;
		String strVar;
		Variant var = null;
		PreparedStatement pstmt;

		stk = new StringTokenizer(strSql, ":");
		if (stk.hasMoreTokens()) {
			strStmt = stk.nextToken();
			sql = sql + strStmt;
		}
		while (stk.hasMoreTokens()) {
			strStmt = stk.nextToken();
			strStmt = strStmt.trim();
			i = 0;
			for (int num = 0; num < strStmt.length(); num++) {
				c = strStmt.charAt(num);
				if (!Character.isLetterOrDigit(c) && c != '_')
					break;
				i = num;
			}	
			sql = sql + " ? ";
			sql = sql + strStmt.substring(i + 1);
			strVar = strStmt.substring(0, i + 1);
			var = null;
			Iterator itrVar = in_data.getVariableList().getMapIter();
			while (itrVar.hasNext()) {
				Map.Entry entryVar = (Map.Entry) itrVar.next();
				if ( (((String) entryVar.getKey()).compareToIgnoreCase(strVar)) == 0 )
					var = (Variant) entryVar.getValue();
			}

			if (var == null) {
				Dataset ds = in_data.getDatasetList().getDataset(datasetString);
				if (ds != null) {
					// ":id_old" and ":id" both bind column "id" here. Matching ignores case, so
					// ":ID_OLD" also becomes "ID".
					if (strVar.toLowerCase().endsWith("_old")) {
						strVar = strVar.substring(0, strVar.length() - 4);
					}
					for (i = 0; i < ds.getColumnCount(); i++) {
						String colID = ds.getColumnID(i);
						if (colID.compareToIgnoreCase(strVar) == 0)
							var = ds.getDeleteColumn(row, colID);
					}
				}
				else
					var = null;
			}

			if (var != null) {
				varList.add(var);
				var = null;
			}
			else
				varList.add(new Variant());
		}

		pstmt = con.prepareStatement(sql);

		for (int num = 0; num < varList.size(); num++) {
			var = (Variant) varList.get(num);
			switch (var.getType()) {
				case Variant.TYPE_EMPTY:
					pstmt.setString(num + 1, null);
					break;
				case Variant.TYPE_INT:
					if (var.getType() != Variant.TYPE_INT)
						var.convertToType(Variant.TYPE_INT);

					pstmt.setInt(num + 1, var.getInteger());
					break;
				case Variant.TYPE_DOUBLE:
					if (var.getType() != Variant.TYPE_DOUBLE)
						var.convertToType(Variant.TYPE_DOUBLE);

					pstmt.setDouble(num + 1, var.getDouble());
					break;
				case Variant.TYPE_CURRENCY:
					if (var.getType() != Variant.TYPE_CURRENCY)
						var.convertToType(Variant.TYPE_CURRENCY);

					pstmt.setDouble(num + 1, var.getCurrency().doubleValue());
					break;
				case Variant.TYPE_DATE:
					if (var.getType() != Variant.TYPE_DATE)
						var.convertToType(Variant.TYPE_DATE);

					java.util.Date date = var.getDate();
					long time = date.getTime();
					Date sqlDate = new Date(time);
					pstmt.setDate(num + 1, sqlDate);
					break;
				case Variant.TYPE_STRING:
					if (var.getType() != Variant.TYPE_STRING)
						var.convertToType(Variant.TYPE_STRING);

					pstmt.setString(num + 1, var.getString());
					break;
				case Variant.TYPE_BINARY:
					if (var.getType() != Variant.TYPE_BINARY)
						var.convertToType(Variant.TYPE_BINARY);

					byte[] binary = var.getBinary();
					pstmt.setBytes(num + 1, binary);
					break;
				case Variant.TYPE_OBJECT:
					if (var.getType() != Variant.TYPE_OBJECT)
						var.convertToType(Variant.TYPE_OBJECT);

					Object obj = var.getObject();
					pstmt.setObject(num + 1, obj);
					break;
				default:
					pstmt.setString(num + 1, var.toString());
			}
		}

		return pstmt;
	}

    /**
     * Returns true only when the file's canonical path lies strictly below servicePath. Returns
     * false if either path cannot be resolved.
     */
    private boolean isInsideServicePath(File file) {
        try {
            // A trailing separator on the base keeps a sibling such as /data/svc2 from matching
            // /data/svc. servicePath itself, which has no trailing separator, does not match
            // either.
            String base = new File(servicePath + SEPARATOR).getCanonicalPath();
            if (!base.endsWith(File.separator))
                base = base + File.separator;
            // Canonical paths resolve ".." and symbolic links. With servicePath /data/svc, the
            // group "../x" resolves to /data/x and is rejected.
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns the row's "_RowStatus_" cell when it is set, and otherwise the dataset's own row
     * status. Returns null for a null dataset.
     */
    public static String getInputRowStatus(Dataset ds, int row) {
        if (ds == null)
            return null;
        String strRowStatus = null;

        strRowStatus = ds.getColumnAsString(row, "_RowStatus_");
        if (strRowStatus == null)
            strRowStatus = ds.getRowStatus(row);

        return strRowStatus;
    }
}
