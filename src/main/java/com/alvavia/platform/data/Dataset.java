/*
 * Keeps a table of typed columns, named constant values shared by every row, and a list of row
 * records, with optional tracking of inserts, updates and deletes for change-sets. Live rows sit
 * in recordList in row-index order, while pre-edit snapshots of updated rows and deleted rows sit
 * in originalRecordList, and each live record points at its snapshot through its original index.
 * Regular columns are numbered first, and constant columns continue the same index space after
 * them, so one combined index or one id can address either kind. The change state only moves while
 * the updating flag is on: appendRow and insertRow count inserts, the first real setColumn on a
 * normal row stores a snapshot, and deleteRow moves rows into the original list. The same data can
 * be read from and written to a tag-based text form and to binary layouts picked by a version
 * number, and the save type decides which rows and snapshots go out.
 */
package com.alvavia.platform.data;

import com.alvavia.platform.Platform;
import com.alvavia.platform.util.Base64Converter;
import com.alvavia.platform.util.Codepage;
import com.alvavia.platform.util.XmlString;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Serializable, but fileNameFactory and targetColumnInfoList are transient, so a deserialized copy
 * has no file-name factory or column-type overrides until they are set again.
 */
public class Dataset implements Serializable {
	/**
	 * Used only for trace output of the dataset id in the binary writer, and only when
	 * Platform.isDebug() is on and trace logging is enabled.
	 */
	static Log log = LogFactory.getLog(Dataset.class);

	// 데이터셋 save type
	public static final short DATASET_SAVE_NORMAL = 0x05;
	/**
	 * Save types steer the writers: NORMAL writes every live row, and the binary writers reset
	 * each row's type to normal as they go. ALL also writes update snapshots and deleted rows.
	 * UPDATE writes only inserted and updated rows, plus snapshots and deleted rows.
	 */
	public static final short DATASET_SAVE_ALL = 0x06;
	public static final short DATASET_SAVE_UPDATE = 0x07;
	public static final short DATASET_SAVE_DELETE = 0x09;

	/**
	 * Passed to columnInfoList.setWriteOrder before the text writer emits column definitions; init
	 * starts every dataset with WRITE_ORDER_BY_INDEX.
	 */
	public static final int WRITE_ORDER_BY_ORDER = 0;
	public static final int WRITE_ORDER_BY_INDEX = 1;

	// 레코드 상태
	public static final short ROWTYPE_EMPTY = 0x00;
	/**
	 * The values are separate bits, but the code in this class compares row types with == rather
	 * than masks, so a record holding a combination matches none of the named states and
	 * dumpRecord shows it as UNKNOWN.
	 */
	public static final short ROWTYPE_NORMAL = 0x01;
	public static final short ROWTYPE_INSERT = 0x02;
	public static final short ROWTYPE_UPDATE = 0x04;
	public static final short ROWTYPE_DELETE = 0x08;
	public static final short ROWTYPE_LOGICAL = 0x10;
	public static final short ROWTYPE_FILTER = 0x100;
	public static final short ROWTYPE_SELECT = 0x1000;

	// transfer규격
	static final short MARK_310_DATASET = (short) 0xff01;
	/**
	 * Has the same value as MARK_OLD_DATASET; the version 4000 readers and writers and the
	 * readFrom2 and writeTo2 pair all test or write MARK_OLD_DATASET.
	 */
	static final short MARK_400_DATASET = (short) 0xfe01;
	static final short MARK_OLD_DATASET = (short) 0xfe01;

	// module version
	static final short VERSION_DATASET = (short) 3000;

	/**
	 * Same values as the ROWTYPE constants, under a second set of names.
	 */
	public static final short CY_ROWTYPE_EMPTY = 0x00;
	public static final short CY_ROWTYPE_NORMAL = 0x01;
	public static final short CY_ROWTYPE_INSERT = 0x02;
	public static final short CY_ROWTYPE_UPDATE = 0x04;
	public static final short CY_ROWTYPE_DELETE = 0x08;
	public static final short CY_ROWTYPE_LOGICAL = 0x10;
	public static final short CY_ROWTYPE_FILTER = 0x100;
	public static final short CY_ROWTYPE_SELECT = 0x1000;

	/**
	 * Indexed by decimalPlace, which setDecimalPlace keeps within 0 to 10, matching the eleven
	 * entries. With the default of 5 the pattern is "0.#####", so 3.14159265 prints as 3.14159 and
	 * 2.5 prints as 2.5, with no trailing zeros.
	 */
	private String[] DECIMAL_FORMATS = { "0", "0.#", "0.##", "0.###", "0.####", "0.#####", "0.######", "0.#######",
			"0.########", "0.#########", "0.##########" };

	// dataset data

	private String id;
	/**
	 * Used to encode and decode ids and values in the binary forms and to build the writer in
	 * printDataset; init falls back to the Codepage default when the given name is not supported.
	 */
	private String charset;
	/**
	 * Stored and returned only; nothing else in this class reads it.
	 */
	private int order;

	/**
	 * Definitions of the regular columns; their count is the boundary where constant column
	 * indexes start.
	 */
	private ColumnInfoList columnInfoList;
	private ConstColumnList constColumnList;
	/**
	 * Live rows; position in this list is the row index that callers pass.
	 */
	private List recordList;
	/**
	 * Holds both update snapshots and deleted rows. Entries are set to null rather than removed,
	 * so the original indexes that live records hold keep pointing at the right slot, and every
	 * reader of this list must skip nulls.
	 */
	private List originalRecordList;
	private int columnWriteOrder;
	private int decimalPlace = 5;
	/**
	 * When false, edits change values but leave row types, the original list and insertedCount
	 * untouched.
	 */
	private boolean isUpdating;
	/**
	 * Goes up when a row becomes an insert and down when an insert is deleted or retyped;
	 * isUpdated reads it.
	 */
	private int insertedCount;
	/**
	 * When set, getColumnIndex retries a failed exact id match without regard to case.
	 */
	private boolean ignoreColumnCase;

	/**
	 * getFileNameFactory hands out a new TempFileNameFactory when this is unset.
	 */
	private transient FileNameFactory fileNameFactory;
	/**
	 * Entries are Object arrays of dataset id, column id and a Short column type, and they replace
	 * the type of matching columns as definitions are read.
	 */
	private transient List targetColumnInfoList;

	/**
	 * Constructors all go through init; a null or unsupported charset becomes the default charset,
	 * and both write flags default to true.
	 */
	public Dataset() {
		this(null, null, true, true);
	}

	public Dataset(String id) {
		this(id, null, true, true);
	}

	public Dataset(String id, String charset) {
		this(id, charset, true, true);
	}

	/**
	 * The two flags are handed to the const and column lists and control how those lists write
	 * themselves.
	 */
	public Dataset(String id, String charset, boolean constColumnWriteFlag, boolean columnInfoWriteFlag) {
		init(id, charset, constColumnWriteFlag, columnInfoWriteFlag);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDataSetID() {
		return getId();
	}

	public void setDataSetID(String id) {
		setId(id);
	}

	public String getCharset() {
		return charset;
	}

	/**
	 * An unsupported name is ignored without error, so the previous charset stays in use.
	 */
	public void setCharset(String charset) {
		if (Codepage.isSupportedCharset(charset)) {
			this.charset = charset;
		}
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getColumnWriteOrder() {
		return columnWriteOrder;
	}

	public void setColumnWriteOrder(int order) {
		this.columnWriteOrder = order;
	}

	public int getDecimalPlace() {
		return decimalPlace;
	}

	/**
	 * Clamps to the range 0 to 10 so DECIMAL_FORMATS can always be indexed: -3 becomes 0 and 15
	 * becomes 10.
	 */
	public void setDecimalPlace(int place) {
		if (place < 0) {
			this.decimalPlace = 0;
		} else if (place > 10) {
			this.decimalPlace = 10;
		} else {
			this.decimalPlace = place;
		}
	}

	/**
	 * Sets the locale on both column lists, but getLocale reads it back from the regular column
	 * list only.
	 */
	void setLocale(Locale locale) {
		columnInfoList.setLocale(locale);
		constColumnList.setLocale(locale);
	}

	Locale getLocale() {
		return columnInfoList.getLocale();
	}

	/**
	 * The typed overloads below build a ColumnInfo and share the duplicate check and row widening
	 * in the private addColumn; this one uses summary type 1.
	 */
	public int addColumn(String id, short type, int size) {

		return addColumn(id, type, size, (short) 1);
	}

	public int addColumn(String id, short type, int size, short summType) {

		ColumnInfo columnInfo = new ColumnInfo(id, type, size, summType);
		return addColumn(columnInfo);
	}

	public int addColumn(String id, short type, int size, short summType, short summary) {

		ColumnInfo columnInfo = new ColumnInfo(id, type, size, summType, summary);
		return addColumn(columnInfo);
	}

	public int addColumn(String id, short type, int size, String summText) {

		ColumnInfo columnInfo = new ColumnInfo(id, type, size, summText);
		return addColumn(columnInfo);
	}

	public int addColumn(String id, short type, int size, short col, String summText) {

		ColumnInfo columnInfo = new ColumnInfo(id, type, size, col, summText);
		return addColumn(columnInfo);
	}

	/**
	 * Each typed helper without a size uses 256.
	 */
	public int addStringColumn(String id) {
		return addStringColumn(id, 256);
	}

	public int addStringColumn(String id, int size) {
		return addColumn(id, ColumnInfo.CY_COLINFO_STRING, size);
	}

	public int addIntegerColumn(String id) {
		return addIntegerColumn(id, 256);
	}

	public int addIntegerColumn(String id, int size) {
		return addColumn(id, ColumnInfo.CY_COLINFO_INT, size);
	}

	public int addDecimalColumn(String id) {
		return addDecimalColumn(id, 256);
	}

	public int addDecimalColumn(String id, int size) {
		return addColumn(id, ColumnInfo.CY_COLINFO_DECIMAL, size);
	}

	public int addCurrencyColumn(String id) {
		return addCurrencyColumn(id, 256);
	}

	public int addCurrencyColumn(String id, int size) {
		// Type code 5 is the one setColumn and setDeleteColumn convert to TYPE_CURRENCY.
		return addColumn(id, (short) 5, size);
	}

	public int addDateColumn(String id) {
		return addDateColumn(id, 256);
	}

	public int addDateColumn(String id, int size) {
		return addColumn(id, ColumnInfo.CY_COLINFO_DATE, size);
	}

	public int addBlobColumn(String id) {
		return addBlobColumn(id, 256);
	}

	public int addBlobColumn(String id, int size) {
		return addColumn(id, ColumnInfo.CY_COLINFO_BLOB, size);
	}

	public int addFileColumn(String id) {
		return addFileColumn(id, 256);
	}

	public int addFileColumn(String id, int size) {
		// Type code 13 is grouped with the string types in setColumn, so values stored in it are
		// converted to TYPE_STRING.
		return addColumn(id, (short) 13, size);
	}

	/**
	 * Constant columns keep one value for the whole dataset and take no space in records; the
	 * returned number is whatever constColumnList.add returns. The other overloads wrap their
	 * value in a new Variant first.
	 */
	public int addConstColumn(String id, Variant var) {
		return constColumnList.add(new Variable(id, var));
	}

	public int addConstColumn(String id, String str) {
		return addConstColumn(id, new Variant(str));
	}

	public int addConstColumn(String id, int num) {
		return addConstColumn(id, new Variant(num));
	}

	public int addConstColumn(String id, Integer iObj) {
		return addConstColumn(id, new Variant(iObj));
	}

	public int addConstColumn(String id, double num) {
		return addConstColumn(id, new Variant(num));
	}

	public int addConstColumn(String id, Double dObj) {
		return addConstColumn(id, new Variant(dObj));
	}

	public int addConstColumn(String id, Currency cur) {
		return addConstColumn(id, new Variant(cur));
	}

	public int addConstColumn(String id, Date date) {
		return addConstColumn(id, new Variant(date));
	}

	/**
	 * The return value is the new column's index in the regular list, or -1 when the id is a
	 * duplicate and Platform.checkDuplicatedColumnId() is off; when that check is on, a duplicate
	 * throws DuplicateColumnIdException instead.
	 */
	private int addColumn(ColumnInfo ci) {
		// Tested first without regard to case, so "Name" and "NAME" cannot be added together.
		if (columnInfoList.containColumnIdByIgnoreCase(ci.getColumnID())) {
			if (Platform.checkDuplicatedColumnId()) {
				throw new DuplicateColumnIdException(getId(), ci.getColumnID());
			} else {
				return -1;
			}
		}

		if (columnInfoList.containColumnId(ci.getColumnID())) {
			if (Platform.checkDuplicatedColumnId()) {
				throw new DuplicateColumnIdException(getId(), ci.getColumnID());
			} else {
				return -1;
			}
		}

		// The definition is added before any record is touched, so the column count already
		// includes the new column when rows are widened.
		int colIdx = columnInfoList.addColumnInfo(ci);

		// Existing rows in either list need a slot for the new column; an empty dataset only needs
		// the definition.
		if (originalRecordList.size() > 0 || recordList.size() > 0) {
			return addColumnForRecord(colIdx);
		}

		return colIdx;
	}

	/**
	 * Rebuilds each live record as a new Record with the values at and after colIdx moved one
	 * place right. For a row [a, b, c] and colIdx 1 the loop sets 0 to a, adds a new slot at 1 and
	 * puts b at 2, then puts c at 3, giving [a, new, b, c]. Row type and original index are
	 * carried over, so the links into originalRecordList survive.
	 */
	private int addColumnForRecord(int colIdx) {

		if (recordList == null)
			return -1;

		// When colIdx equals the old column count, as for an appended definition, only the j <
		// colIdx branch runs for each value.
		for (int i = 0; i < recordList.size(); i++) {
			Record oldRecord = (Record) recordList.get(i);
			Record tParamRec = new Record();
			int oldRecColCount = oldRecord.getColumnCount();
			for (int j = 0; j < oldRecColCount; j++) {
				if (j == colIdx) {
					tParamRec.addNewColumn(colIdx);
					Variant var = oldRecord.getColumn(colIdx);
					tParamRec.setColumn(colIdx + 1, var);
				} else if (j > colIdx) {
					Variant var = oldRecord.getColumn(j);
					tParamRec.setColumn(j + 1, var);
				} else if (j < colIdx) {
					Variant var = oldRecord.getColumn(j);
					tParamRec.setColumn(j, var);
				}
			}
			tParamRec.setRowType(oldRecord.getRowType());
			tParamRec.setOriginalIndex(oldRecord.getOriginalIndex());
			recordList.set(i, tParamRec);
		}
		// Original-list records are widened in place with addNewColumn instead of being rebuilt,
		// and null slots are skipped.
		for (int i = 0; i < originalRecordList.size(); i++)
			if (originalRecordList.get(i) != null)
				((Record) originalRecordList.get(i)).addNewColumn(colIdx);

		return colIdx;
	}

	public int appendRow() {
		return appendRow(true);
	}

	/**
	 * Returns the new row's index, which is the old row count: with 3 rows the new row is 3. A
	 * dataset with no column definitions throws DatasetHasNoColumnException.
	 */
	public int appendRow(boolean calcIns) {
		if (columnInfoList.isEmptyColumn()) {
			throw new DatasetHasNoColumnException(getId());
		}
		Record record = new Record(this);

		// Only with calcIns and the updating flag both on does the row count as an insert;
		// otherwise it is marked normal.
		if (calcIns && isUpdating) {
			record.setRowType(ROWTYPE_INSERT);
			insertedCount++;
		} else {
			record.setRowType(ROWTYPE_NORMAL);
		}

		recordList.add(record);

		return recordList.size() - 1;
	}

	public int insertRow(int index) {
		return insertRow(index, true);
	}

	/**
	 * Out-of-range positions are clamped instead of rejected: -5 becomes 0, and 10 with 4 rows
	 * becomes 4, which appends. Unlike appendRow there is no check for column definitions, and the
	 * row type is only set when the row is counted as an insert.
	 */
	public int insertRow(int index, boolean calcIns) {

		int rowIdx;
		if (index < 0) {
			rowIdx = 0;
		} else if (index >= recordList.size()) {
			rowIdx = recordList.size();
		} else {
			rowIdx = index;
		}

		Record record = new Record(this);

		if (calcIns && isUpdating) {
			record.setRowType(ROWTYPE_INSERT);
			insertedCount++;
		}

		recordList.add(rowIdx, record);

		return rowIdx;
	}

	/**
	 * An index outside the live list throws from ArrayList.get. Returns 0 once the row has been
	 * removed. Later rows shift down by one, so callers walking rows must adjust, which is why
	 * deleteAll walks backwards.
	 */
	public int deleteRow(int index) {
		Record record = (Record) recordList.get(index);
		if (record == null)
			return -1;

		// Without the updating flag the row is simply dropped and leaves no trace in
		// originalRecordList.
		if (isUpdating) {
			short recordType = record.getRowType();
			// An inserted row was never part of the original data, so it disappears and only the
			// insert count goes down.
			if (recordType == ROWTYPE_INSERT) {
				insertedCount--;
			} else if (recordType == ROWTYPE_NORMAL) {
				// The original index is cast to short, so row positions above 32767 wrap to
				// negative numbers; for example 40000 becomes -25536.
				record.setRowType(ROWTYPE_DELETE);
				record.setOriginalIndex((short) index);
				originalRecordList.add(record);
			} else if( recordType == ROWTYPE_INSERT){
				record.setRowType(ROWTYPE_DELETE);
				record.setOriginalIndex((short) index);
				originalRecordList.add(record);
			} else if (recordType == ROWTYPE_UPDATE){
				// For an updated row the stored snapshot is marked deleted in place, so the
				// pre-edit values are what a change-set reports; the edited row itself is not
				// kept.
				Record orgRecord = (Record) originalRecordList.get(record.getOriginalIndex());
				if (orgRecord != null) {
					orgRecord.setRowType(ROWTYPE_DELETE);
					orgRecord.setOriginalIndex((short) index);
				} else {
					// If the snapshot slot was already nulled, the edited row itself becomes the
					// deleted entry.
					record.setRowType(ROWTYPE_DELETE);
					record.setOriginalIndex((short) index);
					originalRecordList.add(record);
				}
			}
		}

		recordList.remove(index);
		return 0;
	}

	/**
	 * The combined index decides which store answers. With 3 regular and 2 constant columns, index
	 * 4 is constant position 1. Constant values come back for any rowIndex, because the row range
	 * is only checked for regular columns; a missing id or an out-of-range row gives null.
	 */
	public Variant getColumn(int rowIndex, String id) {

		int colIdx = getColumnIndex(id);

		if (colIdx < 0)
			return null;

		if (colIdx >= columnInfoList.size()) {
			Variable variable = constColumnList.get(colIdx - columnInfoList.size());
			return variable.getValue();
		}

		if (rowIndex < 0 || rowIndex >= recordList.size())
			return null;

		return ((Record) recordList.get(rowIndex)).getColumn(colIdx);
	}

	/**
	 * Goes through the id and back to an index, so lookups by number follow the same
	 * regular-then-constant rules as lookups by id.
	 */
	public Variant getColumn(int rowIndex, int colIndex) {
		return getColumn(rowIndex, getColumnId(colIndex));
	}

	/**
	 * order is mapped to an id through getColumnIdByOrder, so constant columns are reached by
	 * positions after the last regular order.
	 */
	public Variant getColumnByOrder(int rowIndex, int order) {
		return getColumn(rowIndex, getColumnIdByOrder(order));
	}

	/**
	 * Null for a missing or empty value. A non-string value is converted on a copy, so the stored
	 * Variant keeps its type; a string value is handed back as a new String built from its
	 * characters.
	 */
	public String getColumnAsString(int rowIndex, String id) {
		String result = null;
		Variant var = getColumn(rowIndex, id);
		if (var == null || var.isEmpty()) {
			return null;
		}
		if (var.getType() != Variant.TYPE_STRING) {
			Variant tmpVar = new Variant();
			tmpVar.copy(var);
			tmpVar.convertToType(Variant.TYPE_STRING);
			result = tmpVar.getString();
		} else {
			// 문자열 복사본 반환
			result = String.valueOf(var.getString().toCharArray());
		}

		return result;
	}

	/**
	 * Same pattern as getColumnAsString: conversion happens on a copy, and a stored int comes back
	 * as a new Integer.
	 */
	public Integer getColumnAsInteger(int rowIndex, String id) {
		Integer ret = null;
		Variant var = getColumn(rowIndex, id);
		if (var == null || var.isEmpty()) {
			return null;
		}
		if (var.getType() != Variant.TYPE_INT) {
			Variant tmpVar = new Variant();
			tmpVar.copy(var);
			tmpVar.convertToType(Variant.TYPE_INT);
			ret = tmpVar.getInteger();
		} else {
			ret = new Integer(var.getInteger().intValue());
		}
		return ret;
	}

	public Double getColumnAsDouble(int rowIndex, String id) {
		Double ret = null;
		Variant var = getColumn(rowIndex, id);
		if (var == null || var.isEmpty()) {
			return null;
		}
		if (var.getType() != Variant.TYPE_DOUBLE) {
			Variant tmpVar = new Variant();
			tmpVar.copy(var);
			tmpVar.convertToType(Variant.TYPE_DOUBLE);
			ret = tmpVar.getDouble();
		} else {
			ret = new Double(var.getDouble().doubleValue());
		}
		return ret;
	}

	/**
	 * Unlike the other getters the value is always copied into a temporary Variant, and it is only
	 * converted when it is not already a currency.
	 */
	public Currency getColumnAsCurrency(int rowIndex, String id) {
		Currency ret = null;
		Variant var = getColumn(rowIndex, id);
		if (var == null || var.isEmpty()) {
			return null;
		}
		{
			Variant tmpVar = new Variant();
			tmpVar.copy(var);
			if( tmpVar.getType() != Variant.TYPE_CURRENCY )
				tmpVar.convertToType(Variant.TYPE_CURRENCY);
			ret = tmpVar.getCurrency();
		}
		return ret;
	}

	/**
	 * A stored date is returned as a new Date with the same time, so changes the caller makes to
	 * it do not reach the dataset.
	 */
	public Date getColumnAsDate(int rowIndex, String id) {
		Date ret = null;
		Variant var = getColumn(rowIndex, id);
		if (var == null || var.isEmpty()) {
			return null;
		}
		if (var.getType() != Variant.TYPE_DATE) {
			Variant tmpVar = new Variant();
			tmpVar.copy(var);
			tmpVar.convertToType(Variant.TYPE_DATE);
			ret = tmpVar.getDate();
		} else {
			ret = new Date(var.getDate().getTime());
		}
		return ret;
	}

	/**
	 * A stored binary value is returned straight from var.getBinary() with no temporary Variant;
	 * other types are converted on a copy.
	 */
	public byte[] getColumnAsByteArray(int rowIndex, String id) {
		byte[] ret = null;
		Variant var = getColumn(rowIndex, id);
		if (var == null || var.isEmpty()) {
			return null;
		}
		if (var.getType() != Variant.TYPE_BINARY) {
			Variant tmpVar = new Variant();
			tmpVar.copy(var);
			tmpVar.convertToType(Variant.TYPE_BINARY);
			ret = tmpVar.getBinary();
		} else {
			ret = var.getBinary();
		}
		return ret;
	}

	/**
	 * Same pattern as the other typed getters, with TYPE_OBJECT as the target.
	 */
	public Object getColumnAsObject(int rowIndex, String id) {
		Object ret = null;
		Variant var = getColumn(rowIndex, id);
		if (var == null || var.isEmpty()) {
			return null;
		}
		if (var.getType() != Variant.TYPE_OBJECT) {
			Variant tmpVar = new Variant();
			tmpVar.copy(var);
			tmpVar.convertToType(Variant.TYPE_OBJECT);
			ret = tmpVar.getObject();
		} else {
			ret = var.getObject();
		}
		return ret;
	}

	/**
	 * These int overloads turn the combined column index into an id and use the id versions, so a
	 * bad index reaches them as a null id.
	 */
	public String getColumnAsString(int rowIndex, int id) {
		return getColumnAsString(rowIndex, getColumnId(id));
	}

	public Integer getColumnAsInteger(int rowIndex, int id) {
		return getColumnAsInteger(rowIndex, getColumnId(id));
	}

	public Double getColumnAsDouble(int rowIndex, int id) {
		return getColumnAsDouble(rowIndex, getColumnId(id));
	}

	public Currency getColumnAsCurrency(int rowIndex, int id) {
		return getColumnAsCurrency(rowIndex, getColumnId(id));
	}

	public Date getColumnAsDate(int rowIndex, int id) {
		return getColumnAsDate(rowIndex, getColumnId(id));
	}

	public byte[] getColumnAsByteArray(int rowIndex, int id) {
		return getColumnAsByteArray(rowIndex, getColumnId(id));
	}

	public Object getColumnAsObject(int rowIndex, int id) {
		return getColumnAsObject(rowIndex, getColumnId(id));
	}

	/**
	 * Reads the shared constant value by id or by position within the constant list only.
	 */
	public Variant getConstColumn(String id) {
		return constColumnList.getVar(id);
	}

	public Variant getConstColumn(int index) {
		return constColumnList.getVar(index);
	}

	/**
	 * Maps the combined index to an id, so the id version decides whether a regular or a constant
	 * column is set.
	 */
	public boolean setColumn(int rowIndex, int colIndex, Variant var) {
		return setColumn(rowIndex, getColumnId(colIndex), var);
	}

	/**
	 * Returns false for an unknown id or missing definition. Regular columns have the caller's
	 * Variant converted in place to the column type, so a Variant passed in directly can come back
	 * with a changed type; the typed overloads avoid this by wrapping their value in a new
	 * Variant. Column types not listed in the switch keep the value as given.
	 */
	public boolean setColumn(int rowIndex, String id, Variant setVar) {
		int colIdx = getColumnIndex(id);

		if (colIdx == -1)
			return false;

		// A constant id ignores rowIndex and sets the one shared value.
		if (colIdx >= columnInfoList.size()) {
			return setConstColumn(id, setVar);
		}

		ColumnInfo columnInfo = getColumnInfo(colIdx);
		if (columnInfo == null)
			return false;

		// set 하려는 값의 type을 column type과 동일하게 변경
		switch (columnInfo.getType()) {
		// Type code 13 shares the string conversion with the long and url types.
		case ColumnInfo.CY_COLINFO_STRING:
		case ColumnInfo.CY_COLINFO_LONG:
		case ColumnInfo.CY_COLINFO_URL:
		case 13:
			if (setVar.getType() != Variant.TYPE_STRING) {
				setVar.convertToType(Variant.TYPE_STRING);
			}
			break;
		case ColumnInfo.CY_COLINFO_INT:
			if (setVar.getType() != Variant.TYPE_INT) {
				setVar.convertToType(Variant.TYPE_INT);
			}
			break;
		case ColumnInfo.CY_COLINFO_DECIMAL:
			if (setVar.getType() != Variant.TYPE_DOUBLE) {
				setVar.convertToType(Variant.TYPE_DOUBLE);
			}
			break;
		case 5:
			if (setVar.getType() != Variant.TYPE_CURRENCY) {
				setVar.convertToType(Variant.TYPE_CURRENCY);
			}
			break;
		case ColumnInfo.CY_COLINFO_DATE:
			if (setVar.getType() != Variant.TYPE_DATE) {
				setVar.convertToType(Variant.TYPE_DATE);
			}
			break;
		case ColumnInfo.CY_COLINFO_BLOB:
			if (setVar.getType() != Variant.TYPE_BINARY) {
				setVar.convertToType(Variant.TYPE_BINARY);
			}
			break;
		}

		// An out-of-range rowIndex throws from ArrayList.get before any tracking happens.
		Record record = (Record) recordList.get(rowIndex);
		if (record == null)
			return false;

		// Inserted rows and datasets that are not updating are just overwritten; only existing
		// rows need a snapshot of their values before the first change.
		if (isUpdating && record.getRowType() != ROWTYPE_INSERT) {
			if (record.getRowType() != ROWTYPE_UPDATE) {

				// Setting a value equal to the current one does nothing and returns true, so the
				// row stays normal and no snapshot is made.
				Variant orgColumn = record.getColumn(colIdx);

				if (orgColumn != null && orgColumn.equals(setVar)) {
					return true;
				}

				// The snapshot is taken after the row is marked updated and before the new value
				// is written, so it holds the old values; its position in the list becomes the
				// row's original index.
				record.setRowType(ROWTYPE_UPDATE);
				Record newRecord = new Record(this);
				newRecord.copyRecord(record);
				originalRecordList.add(newRecord);
				record.setOriginalIndex((short) (originalRecordList.size() - 1));

			} else {
				// The row already has a snapshot, which is compared rather than copied again.
				Record orgRecord = (Record) originalRecordList.get(record.getOriginalIndex());
				Variant orgColumn = orgRecord.getColumn(colIdx);
				// When the new value matches the snapshot, the value is written first so the whole
				// record can be compared with the snapshot; if every column now matches, the slot
				// is nulled and the row goes back to normal with original index -1, while nulling
				// instead of removing keeps other rows' indexes valid.
				if (orgColumn != null && orgColumn.equals(setVar)) {

					// 복사된 레코드가 더이상 수정안됬다면 orgRecord 를 NULL로 정리
					record.setColumn(colIdx, setVar);
					boolean isSame = orgRecord.equals(record);
					if (isSame) {
						originalRecordList.set(record.getOriginalIndex(), null);
						record.setRowType(ROWTYPE_NORMAL);
						record.setOriginalIndex((short) -1);
					}
				}
			}

			record.setColumn(colIdx, setVar);
			return true;
		} else {
			record.setColumn(colIdx, setVar);
			return true;
		}

	}

	/**
	 * Each convenience overload wraps its argument in a fresh Variant, so conversion to the column
	 * type never touches the caller's object.
	 */
	public boolean setColumn(int rowIndex, String id, String setString) {
		return setColumn(rowIndex, id, new Variant(setString));
	}

	public boolean setColumn(int rowIndex, String id, int setInt) {
		return setColumn(rowIndex, id, new Variant(setInt));
	}

	public boolean setColumn(int rowIndex, String id, Integer setIntObj) {
		return setColumn(rowIndex, id, new Variant(setIntObj));
	}

	public boolean setColumn(int rowIndex, String id, double setDouble) {
		return setColumn(rowIndex, id, new Variant(setDouble));
	}

	public boolean setColumn(int rowIndex, String id, Double setDoubleObj) {
		return setColumn(rowIndex, id, new Variant(setDoubleObj));
	}

	public boolean setColumn(int rowIndex, String id, Currency setCurrency) {
		return setColumn(rowIndex, id, new Variant(setCurrency));
	}

	public boolean setColumn(int rowIndex, String id, Date setDate) {
		return setColumn(rowIndex, id, new Variant(setDate));
	}

	public boolean setColumn(int rowIndex, String id, byte[] setBlob) {
		return setColumn(rowIndex, id, new Variant(setBlob));
	}

	public boolean setColumn(int rowIndex, int colIndex, String setString) {
		return setColumn(rowIndex, colIndex, new Variant(setString));
	}

	public boolean setColumn(int rowIndex, int colIndex, int setInt) {
		return setColumn(rowIndex, colIndex, new Variant(setInt));
	}

	public boolean setColumn(int rowIndex, int colIndex, Integer setIntObj) {
		return setColumn(rowIndex, colIndex, new Variant(setIntObj));
	}

	public boolean setColumn(int rowIndex, int colIndex, double setDouble) {
		return setColumn(rowIndex, colIndex, new Variant(setDouble));
	}

	public boolean setColumn(int rowIndex, int colIndex, Double setDoubleObj) {
		return setColumn(rowIndex, colIndex, new Variant(setDoubleObj));
	}

	public boolean setColumn(int rowIndex, int colIndex, Currency setCurrency) {
		return setColumn(rowIndex, colIndex, new Variant(setCurrency));
	}

	public boolean setColumn(int rowIndex, int colIndex, Date setDate) {
		return setColumn(rowIndex, colIndex, new Variant(setDate));
	}

	public boolean setColumn(int rowIndex, int colIndex, byte[] setBlob) {
		return setColumn(rowIndex, colIndex, new Variant(setBlob));
	}

	/**
	 * Adds the constant when the id is absent, otherwise copies the new value into the existing
	 * Variant so anything holding that Variant sees the change; it always returns true.
	 */
	public boolean setConstColumn(String id, Variant var) {

		Variant constCol = constColumnList.getVar(id);
		if (constCol == null) {
			constColumnList.addVar(id, var);
		} else {
			constCol.copy(var);
		}
		return true;
	}

	public boolean setConstColumn(String id, String setString) {
		return setConstColumn(id, new Variant(setString));
	}

	public boolean setConstColumn(String id, int setInt) {
		return setConstColumn(id, new Variant(setInt));
	}

	public boolean setConstColumn(String id, Integer setIntObj) {
		return setConstColumn(id, new Variant(setIntObj));
	}

	public boolean setConstColumn(String id, double setDouble) {
		return setConstColumn(id, new Variant(setDouble));
	}

	public boolean setConstColumn(String id, Double setDoubleObj) {
		return setConstColumn(id, new Variant(setDoubleObj));
	}

	public boolean setConstColumn(String id, Currency setCurrency) {
		return setConstColumn(id, new Variant(setCurrency));
	}

	public boolean setConstColumn(String id, Date setDate) {
		return setConstColumn(id, new Variant(setDate));
	}

	public boolean setConstColumn(String id, byte[] setBlob) {
		return setConstColumn(id, new Variant(setBlob));
	}

	/**
	 * Includes constant columns, so this is the bound for combined indexes, not the width of a
	 * record.
	 */
	public int getColumnCount() {
		return columnInfoList.size() + constColumnList.size();
	}

	public int getConstColumnCount() {
		return constColumnList.size();
	}

	/**
	 * Live rows only; deleted rows kept for change-sets are not counted.
	 */
	public int getRowCount() {
		return recordList.size();
	}

	/**
	 * Counts live rows that are updated or inserted; the binary writers use this as the record
	 * count for DATASET_SAVE_UPDATE.
	 */
	public int getUpdateRowCount() {
		int updateRowCount = 0;
		
		Record record;

        Iterator iter = recordList.iterator();
        while (iter.hasNext()) {
            record = (Record)iter.next();
            
            if ((record.getRowType() == ROWTYPE_UPDATE) ||
                (record.getRowType() == ROWTYPE_INSERT)) {
                updateRowCount++;
            }
        }
        return updateRowCount;
	}

	/**
	 * Snapshots of updated rows share the list with deleted rows, so only entries whose type is
	 * DELETE count, and null slots are skipped.
	 */
	public int getDeleteRowCount() {

		int deleteRowCount = 0;
		
		Record record;

        Iterator iter = originalRecordList.iterator();
        while (iter.hasNext()) {
            record = (Record)iter.next();

            if (record == null)
                continue;
            if (record.getRowType() == ROWTYPE_DELETE) {
                deleteRowCount++;
            }
        }
        return deleteRowCount;
	}

	/**
	 * Summary lookups by id go through getColumnIndex; the int versions return 0, null or false
	 * when the index has no column definition.
	 */
	public short getSummaryType(String id) {
		return getSummaryType(getColumnIndex(id));
	}

	public short getSummaryType(int index) {

		ColumnInfo columnInfo = getColumnInfo(index);
		if (columnInfo == null)
			return 0;

		return columnInfo.getSummaryType();
	}

	public void setSummaryType(String id, short type) {
		setSummaryType(getColumnIndex(id), type);
	}

	public void setSummaryType(int index, short type) {

		ColumnInfo columnInfo = getColumnInfo(index);
		if (columnInfo != null) {
			columnInfo.setSummaryType(type);
		}
	}

	public String getSummaryText(String id) {
		return getSummaryText(getColumnIndex(id));
	}

	/**
	 * Returns text only when the summary type is SUMMARY_TEXT, so a column with text stored under
	 * another summary type gives null.
	 */
	public String getSummaryText(int index) {

		ColumnInfo columnInfo = getColumnInfo(index);
		if (columnInfo == null)
			return null;

		if (columnInfo.getSummaryType() != ColumnInfo.SUMMARY_TEXT)
			return null;

		return columnInfo.getSummaryText();
	}

	public boolean isSummaryColumn(String id) {
		return isSummaryColumn(getColumnIndex(id));
	}

	public boolean isSummaryColumn(int index) {

		ColumnInfo columnInfo = getColumnInfo(index);
		if (columnInfo == null)
			return false;

		return columnInfo.isSummary();
	}

	/**
	 * Capitalised aliases that call isSummaryColumn.
	 */
	public boolean IsSummaryColumn(String id) {
		return isSummaryColumn(id);
	}

	public boolean IsSummaryColumn(int index) {
		return isSummaryColumn(index);
	}

	/**
	 * Without the updating flag both lists are emptied at once. With it, each row goes through
	 * deleteRow so normal and updated rows are recorded as deletes.
	 */
	public void deleteAll() {
		if (!isUpdating) {
			recordList.clear();
			originalRecordList.clear();
		} else {
			// Walks from the last row down because deleteRow shifts later rows; going forward
			// would skip every other row.
			for (int i = recordList.size() - 1; i >= 0; i--) {
				deleteRow(i);
			}
		}
	}

	/**
	 * Rows are removed before the definitions, so in updating mode the deleted rows stay in
	 * originalRecordList while the column lists are cleared.
	 */
	public void clearAll() {
		deleteAll();
		columnInfoList.clear();
		constColumnList.clear();
	}

	/**
	 * Checks the size of originalRecordList, which counts nulled slots too, so a row edited and
	 * then set back to its old values still makes this return true.
	 */
	public boolean isUpdated() {
		return (insertedCount > 0) || (originalRecordList.size() > 0);
	}

	public boolean isIgnoreColumnCase() {
		return ignoreColumnCase;
	}

	/**
	 * Only affects edits made afterwards; rows already present keep their current types.
	 */
	public void setUpdating(boolean updating) {
		this.isUpdating = updating;
	}
	
	public void setUpdate(boolean updating) {
		setUpdating(updating);
	}

	public void setIgnoreColumnCase(boolean ignore) {
		this.ignoreColumnCase = ignore;
	}

	/**
	 * Any out-of-range index gives ROWTYPE_EMPTY rather than an exception.
	 */
	public short getRowType(int rowIndex) {
		if (rowIndex < 0 || rowIndex >= recordList.size())
			return ROWTYPE_EMPTY;

		Record record = (Record) recordList.get(rowIndex);
		if (record == null)
			return ROWTYPE_EMPTY;

		return record.getRowType();
	}

	/**
	 * Moves a row between normal, insert, update and delete, keeping insertedCount and the
	 * snapshot list in step. It does nothing unless updating, for any other type, or when the type
	 * does not change; an out-of-range rowIndex throws from ArrayList.get.
	 */
	public void setRowType(int rowIndex, short rowType) {

		if (!isUpdating)
			return;

		if (rowType != ROWTYPE_NORMAL && rowType != ROWTYPE_INSERT && rowType != ROWTYPE_UPDATE
				&& rowType != ROWTYPE_DELETE) {
			return;
		}

		Record record = (Record) recordList.get(rowIndex);
		if (record == null)
			return;

		short oldRowType = record.getRowType();
		if (rowType == oldRowType)
			return;

		// N, I --> U: 원본 레코드를 남긴다
		if (rowType == ROWTYPE_UPDATE && (oldRowType == ROWTYPE_NORMAL || oldRowType == ROWTYPE_INSERT)) {
			// Moving to update keeps a copy of the current values as the snapshot, the same way
			// the first setColumn on a row does.
			Record orgRecord = new Record(this);
			orgRecord.copyRecord(record);
			originalRecordList.add(orgRecord);
			record.setOriginalIndex((short) (originalRecordList.size() - 1));
		}

		// 노멀 --> I, U, D
		if (oldRowType == ROWTYPE_NORMAL) {
			// From normal: an insert is counted, an update only needs the new type, and a delete
			// goes through deleteRow.
			if (rowType == ROWTYPE_INSERT) {
				record.setRowType(rowType);
				insertedCount++;
			} else if (rowType == ROWTYPE_UPDATE) {
				record.setRowType(rowType);
			} else if (rowType == ROWTYPE_DELETE) {
				// deleteRow still sees the normal type here, so it records the row as a delete.
				deleteRow(rowIndex);
			}
		}

		// 인서트 --> N, U, D
		else if (oldRowType == ROWTYPE_INSERT) {
			// Leaving the insert state to normal or update takes the row out of insertedCount.
			if (rowType == ROWTYPE_NORMAL) {
				record.setRowType(rowType);
				insertedCount--;
			} else if (rowType == ROWTYPE_UPDATE) {
				record.setRowType(rowType);
				insertedCount--;
			} else if (rowType == ROWTYPE_DELETE) {
				// deleteRow sees the insert type and only lowers insertedCount, so nothing is
				// recorded for the row.
				deleteRow(rowIndex);
			}
		}

		// 업데이트 --> N, I, D
		else if (oldRowType == ROWTYPE_UPDATE) {
			// Leaving update nulls the snapshot slot, so the edited values become the row's plain
			// values.
			if (rowType == ROWTYPE_NORMAL) {
				record.setRowType(rowType);
				// org delete
				originalRecordList.set(record.getOriginalIndex(), null);
			} else if (rowType == ROWTYPE_INSERT) {
				// An updated row turned into an insert is counted again and its snapshot is
				// dropped.
				record.setRowType(rowType);
				// org delete
				insertedCount++;
				originalRecordList.set(record.getOriginalIndex(), null);
			} else if (rowType == ROWTYPE_DELETE) {
				// deleteRow sees the update type and marks the snapshot as the deleted entry.
				deleteRow(rowIndex);
			}
		}
	}

	/**
	 * The text form covers only the four states that setRowType accepts; any other value,
	 * including ROWTYPE_EMPTY for a bad index, gives "unknown".
	 */
	public String getRowStatus(int rowIndex) {
		short rowType = getRowType(rowIndex);

		if (rowType == ROWTYPE_NORMAL)
			return "normal";
		else if (rowType == ROWTYPE_INSERT)
			return "insert";
		else if (rowType == ROWTYPE_UPDATE)
			return "update";
		else if (rowType == ROWTYPE_DELETE)
			return "delete";

		return "unknown";
	}

	/**
	 * rowIndex is a position in originalRecordList, null slots included, not a live row index.
	 */
	public short getOriginalRowType(int rowIndex) {
		if (rowIndex < 0 || rowIndex >= originalRecordList.size())
			return ROWTYPE_EMPTY;

		Record record = (Record) originalRecordList.get(rowIndex);
		if (record == null)
			return ROWTYPE_EMPTY;

		return record.getRowType();
	}

	public short getOrgRowType(int rowIndex) {
		return getOriginalRowType(rowIndex);
	}

	/**
	 * Resolves the combined index: with 3 regular and 2 constant columns, 3 gives the first
	 * constant's id and 5 gives null.
	 */
	public String getColumnId(int columnIndex) {

		if (columnIndex < 0 || columnIndex >= getColumnCount())
			return null;

		if (columnIndex < columnInfoList.size()) {
			ColumnInfo columnInfo = columnInfoList.get(columnIndex);
			if (columnInfo != null)
				return columnInfo.getId();
			else
				return null;
		}

		Variable col = constColumnList.get(columnIndex - columnInfoList.size());
		if (col != null)
			return col.getId();
		else
			return null;
	}

	public String getColumnID(int columnIndex) {
		return getColumnId(columnIndex);
	}

	/**
	 * An exact match is tried first and a case-insensitive one only when ignoreColumnCase is set;
	 * regular columns are searched before constants. A constant found at position 0 with 4 regular
	 * columns gives 4. The local named size holds an index, not a size.
	 */
	public int getColumnIndex(String id) {
		int size = columnInfoList.indexOf(id);
		if (size == -1 && isIgnoreColumnCase()) {
			size = columnInfoList.indexOfIgnoreCase(id);
		}

		if (size == -1) {
			size = constColumnList.indexOf(id);
			if (size == -1 && isIgnoreColumnCase()) {
				size = constColumnList.indexOfIgnoreCase(id);
			}

			if (size == -1)
				return -1;
			else
				return size + columnInfoList.size();
		}

		return size;
	}

	/**
	 * Regular columns return their stored order, and constants return their position after the
	 * regular columns. The lookups here use exact ids only, whatever ignoreColumnCase says; the
	 * null check handles an id that the regular list does not resolve.
	 */
	public int getColumnOrder(String id) {

		ColumnInfo columnInfo = columnInfoList.get(columnInfoList.indexOf(id));
		if (columnInfo == null) {
			if (constColumnList.indexOf(id) >= 0) {
				return columnInfoList.size() + constColumnList.indexOf(id);
			} else {
				return -1;
			}
		}

		return columnInfo.getOrder();
	}

	/**
	 * Orders at or beyond the regular column count are read as constant positions, so constants
	 * always follow the regular columns in order; smaller orders are found by scanning the stored
	 * order values.
	 */
	public String getColumnIdByOrder(int order) {
		if (order < 0)
			return null;

		if (order >= columnInfoList.size()) {
			Variable col = constColumnList.get(order - columnInfoList.size());
			if (col == null)
				return null;
			else
				return col.getId();
		}

		ColumnInfo columnInfo = getColumnInfoByOrder(order);

		if (columnInfo == null)
			return null;
		else
			return columnInfo.getId();
	}

	/**
	 * An order at or beyond the regular count is returned unchanged, because constants have the
	 * same number as both order and combined index; -1 means no regular column has that order.
	 */
	public int getColumnIndexByOrder(int order) {
		if (order < 0)
			return -1;

		if (order >= columnInfoList.size()) {
			return order;
		}

		for (int i = 0; i < columnInfoList.size(); i++) {
			if (columnInfoList.get(i).getOrder() == order) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Only regular columns have a ColumnInfo; constant indexes get no definition here.
	 */
	public ColumnInfo getColumnInfo(int index) {
		return columnInfoList.get(index);
	}

	public int getSortedColumnIndex(int index) {
		return columnInfoList.getSortedIndex(index);
	}

	/**
	 * Linear scan; null for a negative order, an order at or beyond the regular count, or an order
	 * no column holds.
	 */
	public ColumnInfo getColumnInfoByOrder(int order) {
		if (order < 0)
			return null;

		int size = columnInfoList.size();
		if (order >= size)
			return null;

		for (int i = 0; i < size; i++) {
			ColumnInfo columnInfo = columnInfoList.get(i);
			if (columnInfo.getOrder() == order) {
				return columnInfo;
			}
		}

		return null;
	}

	/**
	 * rowIndex counts deleted rows only, so it is turned into a slot in originalRecordList by
	 * getDeleteRowIndex; the size check first is only an upper bound, since update snapshots share
	 * that list.
	 */
	public Variant getDeleteColumn(int rowIndex, String id) {

		if (rowIndex < 0 || rowIndex >= originalRecordList.size())
			return null;

		int orgIdx = getDeleteRowIndex(rowIndex);
		if (orgIdx < 0)
			return null;

		return getColumnFromOriginalRecord(orgIdx, id);
	}

	public boolean setDeleteColumn(int rowIndex, int colIndex, Variant var) {
		return setDeleteColumn(rowIndex, getColumnId(colIndex), var);
	}

	/**
	 * Converts the value to the column type in place, as setColumn does, then writes it into the
	 * deleted record. A constant id changes the shared constant for the whole dataset rather than
	 * anything in the deleted row.
	 */
	public boolean setDeleteColumn(int rowIndex, String id, Variant setVar) {

		if (rowIndex < 0 || rowIndex >= originalRecordList.size())
			return false;

		int orgIndex = getDeleteRowIndex(rowIndex);
		if (orgIndex < 0)
			return false;

		int colIndex = getColumnIndex(id);
		if (colIndex == -1)
			return false;

		if (colIndex >= columnInfoList.size()) {
			return setConstColumn(id, setVar);
		}

		ColumnInfo columnInfo = getColumnInfo(colIndex);
		if (columnInfo == null)
			return false;

		switch (columnInfo.getType()) {
		case ColumnInfo.CY_COLINFO_STRING:
		case ColumnInfo.CY_COLINFO_LONG:
		case ColumnInfo.CY_COLINFO_URL:
		case 13:
			if (setVar.getType() != Variant.TYPE_STRING) {
				setVar.convertToType(Variant.TYPE_STRING);
			}
			break;
		case ColumnInfo.CY_COLINFO_INT:
			if (setVar.getType() != Variant.TYPE_INT) {
				setVar.convertToType(Variant.TYPE_INT);
			}
			break;
		case ColumnInfo.CY_COLINFO_DECIMAL:
			if (setVar.getType() != Variant.TYPE_DOUBLE) {
				setVar.convertToType(Variant.TYPE_DOUBLE);
			}
			break;
		case 5:
			if (setVar.getType() != Variant.TYPE_CURRENCY) {
				setVar.convertToType(Variant.TYPE_CURRENCY);
			}
			break;
		case ColumnInfo.CY_COLINFO_DATE:
			if (setVar.getType() != Variant.TYPE_DATE) {
				setVar.convertToType(Variant.TYPE_DATE);
			}
			break;
		case ColumnInfo.CY_COLINFO_BLOB:
			if (setVar.getType() != Variant.TYPE_BINARY) {
				setVar.convertToType(Variant.TYPE_BINARY);
			}
			break;
		}

		Record oldRecord = (Record) originalRecordList.get(orgIndex);
		if (oldRecord == null)
			return false;

		oldRecord.setColumn(colIndex, setVar);
		return true;
	}

	/**
	 * Brings a deleted row back to the live list as normal, insert or update. ROWTYPE_DELETE
	 * passes the type check but matches no branch, so it changes nothing.
	 */
	public void setDeleteRowType(int rowIndex, short rowType) {

		if (!isUpdating)
			return;
		if (rowIndex < 0 || rowIndex >= originalRecordList.size())
			return;

		int orgIndex = getDeleteRowIndex(rowIndex);
		if (orgIndex < 0)
			return;

		if (rowType != ROWTYPE_NORMAL && rowType != ROWTYPE_INSERT && rowType != ROWTYPE_UPDATE
				&& rowType != ROWTYPE_DELETE) {
			return;
		}

		Record record = (Record) originalRecordList.get(orgIndex);
		if (record == null)
			return;

		// The restored row is appended at the end of the live list, not at its old position; its
		// slot is nulled and its original index cleared, so it has no snapshot even when restored
		// as an update.
		if (rowType == ROWTYPE_NORMAL) {
			record.setRowType(rowType);
			record.setOriginalIndex((short) -1);
			recordList.add(record);
			originalRecordList.set(orgIndex, null);
		} else if (rowType == ROWTYPE_INSERT) {
			record.setRowType(rowType);
			record.setOriginalIndex((short) -1);
			insertedCount++;
			recordList.add(record);
			originalRecordList.set(orgIndex, null);
		} else if (rowType == ROWTYPE_UPDATE) {
			record.setRowType(rowType);
			record.setOriginalIndex((short) -1);
			recordList.add(record);
			originalRecordList.set(orgIndex, null);
		}
	}

	/**
	 * Gives the snapshot value for an updated row, and falls back to the current live value when
	 * the row has no original index or its slot has been nulled. An out-of-range rowIndex throws
	 * from getOriginalRowIndex.
	 */
	public Variant getOriginalColumn(int rowIndex, String id) {

		int orgIdx = getOriginalRowIndex(rowIndex);
		if (orgIdx == -1) {
			Variant var = getColumn(rowIndex, id);
			return var;
		}
		Record orgRow = (Record) originalRecordList.get(orgIdx);
		if (orgRow == null) {
			Variant var = getColumn(rowIndex, id);
			return var;
		}

		return orgRow.getColumn(getColumnIndex(id));
	}

	public Variant getOrgColumn(int rowIndex, String id) {
		return getOriginalColumn(rowIndex, id);
	}

	/**
	 * rowIndex is a raw slot in originalRecordList, not a deleted-row count; a constant id returns
	 * the shared constant and a nulled slot returns null.
	 */
	public Variant getColumnFromOriginalRecord(int rowIndex, String id) {
		if (rowIndex < 0 || rowIndex >= originalRecordList.size())
			return null;

		int col_idx = getColumnIndex(id);

		if (col_idx < 0)
			return null;

		if (col_idx >= columnInfoList.size()) {
			return constColumnList.get(col_idx - columnInfoList.size()).getValue();
		}

		Record dr = (Record) originalRecordList.get(rowIndex);
		return (dr == null) ? null : dr.getColumn(col_idx);
	}

	public Variant getOrgBuffColumn(int rowIndex, String id) {
		return getColumnFromOriginalRecord(rowIndex, id);
	}

	/**
	 * Finds the slot of the rowIndex-th deleted row, skipping nulls and update snapshots. For
	 * slots [snapshot, null, deleteA, deleteB], rowIndex 1 returns 3, and rowIndex 2 returns -1.
	 */
	public int getDeleteRowIndex(int rowIndex) {
		int rowCount = originalRecordList.size();
		int count = 0;
		for (int i = 0; i < rowCount; i++) {
			Record record = (Record) originalRecordList.get(i);
			if (record == null)
				continue;

			if (record.getRowType() == ROWTYPE_DELETE) {
				if (rowIndex == count)
					return i;

				count++;
			}
		}

		return -1;
	}

	public int getDeleteRowIdx(int rowIndex) {
		return getDeleteRowIndex(rowIndex);
	}

	/**
	 * Returns the stored original index, which is -1 for rows with no snapshot; ArrayList.get
	 * throws for an out-of-range rowIndex.
	 */
	public int getOriginalRowIndex(int rowIndex) {
		Record record = (Record) recordList.get(rowIndex);
		if (record == null)
			return -1;

		return record.getOriginalIndex();
	}

	public int getOrgIndex(int rowIndex) {
		return getOriginalRowIndex(rowIndex);
	}

	// 패키지 내부에서 사용
	ColumnInfoList getColumnInfoList() {
		return columnInfoList;
	}

	ConstColumnList getConstColumnList() {
		return constColumnList;
	}

	/**
	 * An unset factory gives a new TempFileNameFactory on each call, and it is not stored.
	 */
	FileNameFactory getFileNameFactory() {
		return (fileNameFactory == null) ? new TempFileNameFactory() : fileNameFactory;
	}

	void setFileNameFactory(FileNameFactory factory) {
		fileNameFactory = factory;
	}

	/**
	 * The list is shared with the caller, not copied, so later changes to it affect definitions
	 * read afterwards.
	 */
	List getTargetColumnInfoList() {
		return targetColumnInfoList;
	}

	void setTargetColumnInfoList(List targetColumnInfoList) {
		this.targetColumnInfoList = targetColumnInfoList;
	}

	// 특정 Dataset의 컬럼 정보가 존재하면 그 컬럼타입으로 변경합니다.
	private void changeColumnInfo(ColumnInfo cInfo) {

		// The third element of a matching entry must be a Short, and it replaces the column type
		// that was just read.
		Object colInfoData[] = getTargetColumnInfo(cInfo.getId());
		if (colInfoData != null) {				
			cInfo.setType((Short) colInfoData[2]);
		}
	}

	// 파라미터로 넘어온 데이터셋의 컬럼정보를 변경해야는지 조사하여 변경함
	private void changeColumnInfoList(ColumnInfoList cList) {
		// Applied after a binary column list has been read, so records that follow are read
		// against the overridden types.
		int colCount = cList.size();
		for (int i = 0; i < colCount; i++) {
			changeColumnInfo(cList.get(i));
		}
	}

	/**
	 * 해당 컬럼 정보가 TargetColumnInfo에 저장된것이 있으면 Object[] 반환
	 */
	private Object[] getTargetColumnInfo(String columnId) {

		// An unset or empty list means no override. When there are entries the dataset id must be
		// non-null, because equals is called on it. The first entry whose dataset and column ids
		// match exactly, case included, wins.
		if (targetColumnInfoList == null || targetColumnInfoList.isEmpty())
			return null;

		String datasetId = getId();

		Object[] objs;
		int listCnt = targetColumnInfoList.size();
		for (int i = 0; i < listCnt; i++) {
			objs = (Object[]) targetColumnInfoList.get(i);
			if (datasetId.equals(objs[0])) {
				if (columnId.equals(objs[1])) {
					return objs;
				}
			}
		}

		return null;
	}

	/**
	 * Scans the text one character at a time for '<' and peeks at the next ten characters to name
	 * the tag without regard to case. Tags handled are column for constants, record, colinfo,
	 * dataset and /dataset, which ends the read; other tags are passed over. colinfo must come
	 * before records, since records are read against the column list.
	 */
	public void readFrom(Reader is) throws IOException {
		BufferedReader in = (is instanceof BufferedReader) ? (BufferedReader) is : new BufferedReader(is);

		int rval;
		char[] ctmp = new char[10];
		String tok;

		while ((rval = in.read()) != -1) {
			if (rval != '<')
				continue;

			// The mark allows the ten-character peek to be undone, so each handler's readLine
			// starts right after the '<' and sees the tag name and its attributes.
			in.mark(10);

			int idx, cnt = 0;
			// Reads until ten characters are in hand or the stream ends, since one read may return
			// fewer than asked.
			for (idx = 0; idx < 10;) {
				cnt = in.read(ctmp, idx, 10 - idx);
				if (cnt <= 0)
					break;
				idx += cnt;
			}

			tok = new String(ctmp, 0, idx);
			tok = tok.trim();
			in.reset();

			// 태그 이름 (대소문자 무시하여 비교)
			char[] tag = tok.toCharArray();

			// colinfo also starts with "col" but differs at the fourth character, so the order of
			// these tests does not matter.
			if ((tag[0] == 'c' || tag[0] == 'C') && (tag[1] == 'o' || tag[1] == 'O')
					&& (tag[2] == 'l' || tag[2] == 'L') && (tag[3] == 'u' || tag[3] == 'U')
					&& (tag[4] == 'm' || tag[4] == 'M') && (tag[5] == 'n' || tag[5] == 'N')) {
				// 상수 컬럼 : 한 줄에 </column>까지 있는 경우만 처리
				tok = in.readLine().trim();

				// A constant whose closing tag is not on the same line is skipped; a missing id or
				// type attribute stops the whole read. For a line like column id="A"
				// type="int">12</column> the id is A, the type is int, and the value between the
				// '>' after the type and the next '<' is 12.
				int idx1 = tok.indexOf("</column>");
				if (idx1 < 0)
					continue;
				idx1 = tok.indexOf("id=");
				if (idx1 < 0)
					return;

				int start, end;
				start = tok.indexOf('\"', idx1) + 1;
				end = tok.indexOf('\"', start);
				String colId = tok.substring(start, end);

				idx1 = tok.indexOf("type=");

				if (idx1 < 0)
					return;

				start = tok.indexOf('\"', idx1) + 1;
				end = tok.indexOf('\"', start);
				String colType = tok.substring(start, end);

				// The value text is XML-decoded before it is parsed by type.
				start = tok.indexOf('>', end) + 1;
				end = tok.indexOf('<', start);
				String tmp = XmlString.decode(tok.substring(start, end));

				Variant var = null;
				// The type name is mapped by Variant.toType; names it does not know fall to the
				// default branch and stay strings.
				switch (Variant.toType(colType)) {
				case Variant.TYPE_INT:
					var = new Variant((Integer.parseInt(tmp)));
					break;
				case Variant.TYPE_DOUBLE:
					var = new Variant(Double.parseDouble(tmp));
					break;
				case Variant.TYPE_DATE:
					try {
						// An 8-character value is parsed as yyyyMMdd and anything else as
						// yyyyMMddHHmmss, the pattern the text writer uses; text that fails to
						// parse is kept as a string instead of failing the read.
						if (tmp.length() == 8) {
							if (defaultShortDateFormat == null)
								defaultShortDateFormat = new SimpleDateFormat("yyyyMMdd");
							var = new Variant(defaultShortDateFormat.parse(tmp));
						} else {
							if (defaultDateFormat == null)
								defaultDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
							var = new Variant(defaultDateFormat.parse(tmp));
						}
					} catch (ParseException e2) {
						var = new Variant(tmp);
					}
					break;
				case Variant.TYPE_STRING:
					var = new Variant(tmp);
					break;
				case Variant.TYPE_BINARY:
					var = new Variant(Base64Converter.decode(tmp));
					break;
				default:
					var = new Variant(tmp);
				}
				// Constants are appended without a duplicate-id check.
				constColumnList.add(new Variable(colId, var));
			} else if ((tag[0] == 'r' || tag[0] == 'R') && (tag[1] == 'e' || tag[1] == 'E')
					&& (tag[2] == 'c' || tag[2] == 'C') && (tag[3] == 'o' || tag[3] == 'O')
					&& (tag[4] == 'r' || tag[4] == 'R') && (tag[5] == 'd' || tag[5] == 'D')) {

				// The rest of the tag line carries the optional type attribute; without one, or
				// with another value, the record keeps the type Record gives it.
				tok = in.readLine().trim();
				Record record = new Record(this);
				int start, end;
				int idx1 = tok.indexOf("type=");
				if (idx1 > 0) {
					start = tok.indexOf('\"', idx1) + 1;
					end = tok.indexOf('\"', start);
					tok = tok.substring(start, end);
					if (tok.equalsIgnoreCase("update")) {
						record.setRowType(ROWTYPE_UPDATE);
					} else if (tok.equalsIgnoreCase("delete")) {
						record.setRowType(ROWTYPE_DELETE);
					} else if (tok.equalsIgnoreCase("insert")) {
						record.setRowType(ROWTYPE_INSERT);
					}
				}

				// The record reads its own column values; the column list decides how many values
				// there are and how they are parsed.
				record.readFrom(in, columnInfoList);

				// Deleted records go straight to the original list and inserts are counted, so the
				// change state after a read matches the attributes in the text.
				if (record.getRowType() == ROWTYPE_DELETE) {
					originalRecordList.add(record);
				} else if (record.getRowType() == ROWTYPE_INSERT) {
					recordList.add(record);
					insertedCount++;
				} else {
					recordList.add(record);
				}

				// Record.readFrom may already have read the line after its end; that line is used
				// before reading another.
				tok = record.getLastLine();
				if (tok == null)
					tok = in.readLine().trim();

				// A nested org_record holds the snapshot of an updated row; it is appended and its
				// slot becomes the row's original index.
				if (tok.equalsIgnoreCase("<org_record>")) {
					Record orgRec = new Record(this);
					orgRec.readFrom(in, columnInfoList);
					originalRecordList.add(orgRec);
					int idx2 = (originalRecordList.size() - 1);
					record.setOriginalIndex((short) idx2);

					// getLastLine을 참조하여 next가 가능한경우는 skip한다.
					tok = record.getLastLine();
					// Checks the outer record's last line again, and when it is null one more line
					// is read and dropped.
					if (tok == null)
						in.readLine().trim();
				}
			} else if ((tag[0] == 'c' || tag[0] == 'C') && (tag[1] == 'o' || tag[1] == 'O')
					&& (tag[2] == 'l' || tag[2] == 'L') && (tag[3] == 'i' || tag[3] == 'I')
					&& (tag[4] == 'n' || tag[4] == 'N') && (tag[5] == 'f' || tag[5] == 'F')
					&& (tag[6] == 'o' || tag[6] == 'O')) {
				// ColumnInfo parses its own tag, then the target list may replace its type before
				// it joins the column list.
				ColumnInfo columnInfo = new ColumnInfo();
				columnInfo.readFrom(in);
				changeColumnInfo(columnInfo);
				columnInfoList.add(columnInfo);
			} else if ((tag[0] == 'd' || tag[0] == 'D') && (tag[1] == 'a' || tag[1] == 'A')
					&& (tag[2] == 't' || tag[2] == 'T') && (tag[3] == 'a' || tag[3] == 'A')
					&& (tag[4] == 's' || tag[4] == 'S') && (tag[5] == 'e' || tag[5] == 'E')
					&& (tag[6] == 't' || tag[6] == 'T')) {
				// Only the id attribute is used, XML-decoded; a dataset tag line without one stops
				// the read.
				tok = in.readLine().trim();
				int idx1 = tok.indexOf("id=");
				if (idx1 < 0)
					return;
				int start = tok.indexOf('\"', idx1) + 1;
				id = XmlString.decode(tok.substring(start, tok.indexOf('\"', start)));
			} else if (tag[0] == '/' && (tag[1] == 'd' || tag[1] == 'D')
					&& (tag[2] == 'a' || tag[2] == 'A') && (tag[3] == 't' || tag[3] == 'T')
					&& (tag[4] == 'a' || tag[4] == 'A') && (tag[5] == 's' || tag[5] == 'S')
					&& (tag[6] == 'e' || tag[6] == 'E') && (tag[7] == 't' || tag[7] == 'T')) {
				// The rest of the closing line is consumed, so the reader is left at the line
				// after the dataset for any caller that reads on.
				in.readLine();
				return;
			}
		}
	}

	/**
	 * Created on first use by readFrom(Reader) and kept for later reads on the same instance.
	 */
	private SimpleDateFormat defaultDateFormat = null;
	private SimpleDateFormat defaultShortDateFormat = null;

	/**
	 * Escapes ampersand, less-than, greater-than and double quote for use inside a double-quoted
	 * attribute, so a"b&c becomes a&quot;b&amp;c. Null is returned as null and then prints as
	 * "null" when concatenated into the tag.
	 */
	private static String encodeAttribute(String value) {
		if (value == null)
			return null;
		StringBuffer sb = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '\"':
				sb.append("&quot;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Wraps the stream and uses the binary reader.
	 */
	public void readFrom(InputStream is) throws IOException {
		readFrom(new DataInputStream(is));
	}

	/**
	 * The layout is chosen by the version after the mark. From 4000 the mark must be
	 * MARK_OLD_DATASET and a length prefix follows; from 3100 to 3999 the mark must be
	 * MARK_310_DATASET and a codepage int follows, which sets the charset when supported; below
	 * 3100 the mark is not checked. Then come the dataset id, constants, column definitions and
	 * records, in the order the binary writer uses.
	 */
	public void readFrom(DataInputStream is) throws IOException {
		short mark = is.readShort();
		short version = is.readShort();
		int tmp;
		byte[] readBuf;
		int idx, cnt;

		if (version >= 4000) {
			if (mark != MARK_OLD_DATASET) {
				throw new IOException("Dataset의 표시 오류, mark=0x" + Integer.toHexString(mark));
			}

			{
				int b0 = is.readByte();
				if ((b0 & 0x80) != 0) {
					// readByte is signed, so each shifted byte is masked to keep sign extension
					// out of the other bytes, and the flag bit is cleared at the end. The bytes
					// 0x80 0x00 0x90 0x00 give 0x80009000, which becomes 36864. With the flag bit
					// clear, only that first byte is read.
					tmp = b0 << 24 & ~0xffffff;
					int b1 = is.readByte();
					tmp |= b1 << 16 & 0x00ff0000;
					int b2 = is.readByte();
					tmp |= b2 << 8 & 0x0000ff00;
					int b3 = is.readByte();
					tmp |= b3 & 0x000000ff;
					tmp &= 0x7fffffff;
				} else {
					tmp = is.readByte();
				}
			}

		} else if (version >= 3100) {
			if (mark != MARK_310_DATASET) {
				throw new IOException("Dataset의 표시 오류, mark=0x" + Integer.toHexString(mark));
			}

			int codepage = is.readInt();
			String cs = Codepage.codepageToCharset(codepage);
			if (Codepage.isSupportedCharset(cs)) {
				charset = cs;
			}
		}

		// The id length is a signed 16-bit value, and the read loop stops early if the stream
		// ends, leaving the rest of the buffer zero.
		int len = (int) is.readShort();

		readBuf = new byte[len];
		for (idx = 0; idx < readBuf.length;) {
			cnt = is.read(readBuf, idx, readBuf.length - idx);
			if (cnt <= 0)
				break;
			idx += cnt;
		}

		// Version 4000 ids are always UTF-8; older ones use the dataset charset, or the platform
		// default when it is null.
		if (version >= 4000)
			id = new String(readBuf, "utf-8");
		else if (charset == null)
			id = new String(readBuf);
		else
			id = new String(readBuf, charset);

		// Constants are read before column definitions, and the target overrides are applied to
		// the columns before any record is read.
		constColumnList.readFrom(is, charset);

		if (version >= 4000) {
			columnInfoList.readFrom(is, charset, version);
			changeColumnInfoList(columnInfoList);
			readRecordFromStream400(is);
		} else {
			columnInfoList.readFrom(is, charset);
			changeColumnInfoList(columnInfoList);
			readRecordFromStream310(is);
		}
	}

	/**
	 * Reads records until a zero size and zero column count mark the end. The size field is four
	 * bytes when the first byte's top bit is set, with that bit cleared, and otherwise two bytes
	 * big-endian, so 0x01 0x2C gives 300. Four zero bytes, as the binary writer's end marker
	 * writes, give a zero size and a zero count and end the loop.
	 */
	void readRecordFromStream400(DataInputStream is) throws IOException {
		int idx;
		short a;
		idx = 0;

		while (true) {
			int sleb;
			{
				int b0 = is.readByte();
				if ((b0 & 0x80) != 0) {
					sleb = b0 << 24 & ~0xffffff;
					int b1 = is.readByte();
					sleb |= b1 << 16 & 0x00ff0000;
					int b2 = is.readByte();
					sleb |= b2 << 8 & 0x0000ff00;
					int b3 = is.readByte();
					sleb |= b3 & 0x000000ff;
					sleb &= 0x7fffffff;
				} else {
					int b0h = b0 << 8 & 0x0000ff00;
					int b1 = is.readByte();
					sleb = b0h | (b1 & 0x000000ff);
				}
			}

			a = is.readShort();
			// Each record carries its own version short, which is passed to the record reader
			// together with the column count and row counter.
			if (sleb == 0 && a == 0) // columnSize, columnCount
				return;

			short version = is.readShort();
			Record record = new Record(this);
			record.readFromStream400(is, charset, version, a, idx, this);
			// An updated record is followed by a short original index and, unless it is -1, by its
			// snapshot. The snapshot is appended and the index is reset to its real slot, so the
			// number in the stream only signals whether one follows.
			if (record.getRowType() == ROWTYPE_DELETE) {
				originalRecordList.add(record);
			} else {
				recordList.add(record);
				if (record.getRowType() == ROWTYPE_UPDATE) {
					record.setOriginalIndex(is.readShort());
					if (record.getOriginalIndex() != -1) {
						Record newRecord = new Record(this);
						newRecord.readFromStream400(is, charset, version, a, idx, this);
						originalRecordList.add(newRecord);
						record.setOriginalIndex((short) (originalRecordList.size() - 1));
					}
				} else if (record.getRowType() == ROWTYPE_INSERT) {
					insertedCount++;
				}
			}
			idx++;
		}
	}

	/**
	 * The layout is a record count, the records with any update snapshots inline, then a delete
	 * count, the deleted records and a zero int. A record count of 0 returns at once, so the
	 * delete section is not read in that case.
	 */
	void readRecordFromStream310(DataInputStream is) throws IOException {
		int n;
		int idx;
		int b0, b1, b2, b3;

		n = is.readInt();
		if (n == 0)
			return;

		for (int i = 0; i < n; i++) {
			Record record = new Record(this);
			record.readFrom(is, charset, i, this);
			if (record.getRowType() == ROWTYPE_DELETE) {
				originalRecordList.add(record);
			} else {
				recordList.add(record);
				// A snapshot follows only when the updated record read an original index other
				// than -1; the index is then reset to the snapshot's real slot.
				if (record.getRowType() == ROWTYPE_UPDATE && record.getOriginalIndex() != -1) {
					Record newRecord = new Record(this);
					newRecord.readFrom(is, charset, i, this);
					originalRecordList.add(newRecord);
					record.setOriginalIndex((short) (originalRecordList.size() - 1));
				} else if (record.getRowType() == ROWTYPE_INSERT) {
					insertedCount++;
				}
			}
		}

		// The delete count is read with plain read calls, so a stream that ends here returns
		// quietly instead of throwing EOFException.
		b0 = is.read();
		b1 = is.read();
		b2 = is.read();
		b3 = is.read();
		if ((b0 | b1 | b2 | b3) < 0)
			return;

		// Big-endian assembly of the four bytes: 0 0 0 2 gives 2 deleted records.
		n = (b0 << 24) + (b1 << 16) + (b2 << 8) + (b3 << 0);
		if (n != 0) {
			for (idx = 0; idx < n; idx++) {
				Record record = new Record(this);
				record.readFrom(is, charset, idx, this);
				originalRecordList.add(record);
			}

			// The deleted records must be followed by a zero int, otherwise the read fails with an
			// IOException.
			n = is.readInt();
			if (n != 0) {
				throw new IOException("삭제 Record의 끝 오류, n=0x" + Integer.toHexString(n));
			}
		}

	}

	/**
	 * The overload with a mark takes it from the caller, for a caller that has already read it off
	 * the stream to choose a reader.
	 */
	public void readFrom2(InputStream is, short mark) throws IOException {
		readFrom2(new DataInputStream(is), mark);
	}

	public void readFrom2(DataInputStream is) throws IOException {
		short mark = is.readShort();
		readFrom2(is, mark);
	}

	/**
	 * Pairs with writeTo2: the mark must be MARK_OLD_DATASET, the id and constants are always
	 * UTF-8, and one count covers live and deleted records together, so deleted rows are routed by
	 * type as they arrive.
	 */
	public void readFrom2(DataInputStream is, short mark) throws IOException {
		if (mark != MARK_OLD_DATASET) {
			throw new IOException("Dataset의 표시 오류, mark=0x" + Integer.toHexString(mark));
		}

		short version = is.readShort();
		int n, idx, cnt;

		int len = (int) is.readShort();

		byte[] readBuf = new byte[len];
		for (idx = 0; idx < readBuf.length;) {
			cnt = is.read(readBuf, idx, readBuf.length - idx);
			if (cnt <= 0)
				break;
			idx += cnt;
		}

		id = new String(readBuf, "utf-8");

		constColumnList.readFrom(is, "utf-8");
		columnInfoList.readFrom2(is);
		changeColumnInfoList(columnInfoList);

		// A count of 0 returns at once; update snapshots are not included in the count and are
		// read straight after their row.
		n = is.readInt();
		if (n == 0)
			return;

		for (int i = 0; i < n; i++) {
			Record record = new Record(this);
			record.readFrom2(is, i, this);
			if (record.getRowType() == ROWTYPE_DELETE) {
				originalRecordList.add(record);
			} else {
				recordList.add(record);
				if (record.getRowType() == ROWTYPE_UPDATE && record.getOriginalIndex() != -1) {
					Record newRecord = new Record(this);
					newRecord.readFrom2(is, i, this);
					originalRecordList.add(newRecord);
					record.setOriginalIndex((short) (originalRecordList.size() - 1));
				} else if (record.getRowType() == ROWTYPE_INSERT) {
					insertedCount++;
				}
			}
		}
	}

	/**
	 * Defaults to DATASET_SAVE_NORMAL with XML encoding on.
	 */
	public void writeTo(Writer w) throws IOException {
		writeTo(w, Dataset.DATASET_SAVE_NORMAL);
	}

	public void writeTo(Writer w, short saveType) throws IOException {
		writeTo(w, saveType, true);
	}

	/**
	 * The Writer must really be a PrintWriter, or the cast throws ClassCastException. Writes the
	 * dataset tag, constants, column definitions in the set write order, the live rows, and, for
	 * ALL and UPDATE, the deleted rows, so readFrom(Reader) can rebuild the change state.
	 */
	public void writeTo(Writer w, short saveType, boolean isEncode) throws IOException {
		PrintWriter out = (PrintWriter) w;
		out.print("\t");
		out.println("<dataset id=\"" + encodeAttribute(id) + "\">");

		constColumnList.writeTo(out, isEncode);
		columnInfoList.setWriteOrder(getColumnWriteOrder());
		columnInfoList.writeTo(out);
		Iterator iter = recordList.iterator();
		// One formatter for numbers using decimalPlace and one for dates in the 14-digit pattern
		// that readFrom(Reader) parses back.
		Format[] formats = { new DecimalFormat(DECIMAL_FORMATS[getDecimalPlace()]),
				new SimpleDateFormat("yyyyMMddHHmmss") };
		int idx = 0;
		Record record;
		int recType;
		while (iter.hasNext()) {
			record = (Record) iter.next();
			if (record == null) {
				idx++;
				continue;
			}

			recType = record.getRowType();
			// DATASET_SAVE_UPDATE writes only inserted and updated rows.
			if (saveType == Dataset.DATASET_SAVE_UPDATE) {
				if (recType != Dataset.ROWTYPE_INSERT && recType != Dataset.ROWTYPE_UPDATE) {
					idx++;
					continue;
				}
			}

			// Row type attributes are written only for save types other than NORMAL; a NORMAL save
			// writes plain record tags, so a reader treats every row as unchanged. The insert line
			// has no leading tabs, which makes no difference to the reader because it trims lines.
			if (saveType != Dataset.DATASET_SAVE_NORMAL) {
				if (recType == ROWTYPE_UPDATE) {
					out.print("\t");
					out.print("\t");
					out.print("<record ");
					out.println("type=\"update\">");
				} else if (recType == ROWTYPE_INSERT) {
					out.print("<record ");
					out.println("type=\"insert\">");
				} else {
					out.print("\t");
					out.print("\t");
					out.println("<record>");
				}
			} else {
				out.print("\t");
				out.print("\t");
				out.println("<record>");
			}

			record.writeTo(out, columnInfoList, isEncode, formats);

			// An updated row carries its snapshot inside an org_record tag when its original index
			// points into the list; readFrom(Reader) links it back the same way.
			if (saveType != Dataset.DATASET_SAVE_NORMAL && recType == ROWTYPE_UPDATE) {
				int orgIdx = record.getOriginalIndex();
				if (orgIdx >= 0 && orgIdx < originalRecordList.size()) {
					out.print("\t");
					out.print("\t");
					out.print("\t");
					out.println("<org_record>");
					((Record) originalRecordList.get(orgIdx)).writeTo(out, columnInfoList, isEncode, formats);
					out.print("\t");
					out.print("\t");
					out.print("\t");
					out.println("</org_record>");
				}
			}

			out.print("\t");
			out.print("\t");
			out.println("</record>");
			idx++;
		}

		// Deleted rows come after all live rows, each tagged type="delete"; NORMAL saves leave
		// them out.
		if (saveType == Dataset.DATASET_SAVE_ALL || saveType == Dataset.DATASET_SAVE_UPDATE) {
			if (getDeleteRowCount() > 0) {
				Iterator iter2 = originalRecordList.iterator();
				while (iter2.hasNext()) {
					record = (Record) iter2.next();
					if (record != null && record.getRowType() == ROWTYPE_DELETE) {
						out.print("\t");
						out.print("\t");
						out.print("<record ");
						out.println("type=\"delete\">");
						record.writeTo(out, columnInfoList, isEncode, formats);
						out.print("\t");
						out.print("\t");
						out.println("</record>");
					}
				}
			}
		}

		out.print("\t");
		out.println("</dataset>");
	}

	/**
	 * The default version is VERSION_DATASET, which is below 3100, so no codepage is written and
	 * the reader does not check the mark for it.
	 */
	public void writeTo(DataOutputStream os) throws IOException {
		writeTo(os, VERSION_DATASET, DATASET_SAVE_NORMAL);
	}

	public void writeTo(DataOutputStream os, short version) throws IOException {
		writeTo(os, version, DATASET_SAVE_NORMAL);
	}

	public void writeTo(DataOutputStream os, short version, short saveType) throws IOException {
		writeTo(os, version, saveType, true);
	}

	/**
	 * The id, constants and column definitions are first written into a memory buffer so that,
	 * from version 4000, their total length can be put in front of them. Records follow, with
	 * update snapshots inline, then deleted rows for ALL and UPDATE, and an optional zero int that
	 * ends the stream.
	 */
	public void writeTo(DataOutputStream os, short version, short saveType, boolean writeEndZero) throws IOException {
		int recordCount;

		if (version >= 4000)
			os.writeShort(MARK_OLD_DATASET);
		else
			os.writeShort(MARK_310_DATASET);

		os.writeShort(version);

		if (version >= 3100 && version < 4000)
			os.writeInt(Codepage.charsetToCodepage(charset));

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		byte[] writeBuf = null;

		// 3. dataset_id
		byte[] buf;
		if (version >= 4000) {
			// Version 4000 ids are always UTF-8; older ones use the dataset charset, or the
			// platform default when it is null.
			buf = id.getBytes("utf-8");
			if (Platform.isDebug() && log.isTraceEnabled()) {
				log.trace("Dataset id=" + id + ", length=" + buf.length + ", charset=" + "utf-8" + ", v4000");
			}
		} else {
			buf = (charset == null) ? id.getBytes() : id.getBytes(charset);
			if (Platform.isDebug() && log.isTraceEnabled()) {
				log.trace("Dataset id=" + id + ", length=" + buf.length + ", charset=" + "utf-8" + ", v3100");
			}
		}

		dos.writeShort(buf.length);
		dos.write(buf);

		// 4. const column list
		constColumnList.writeTo(dos, charset, version);

		// 5. column info list

		columnInfoList.writeTo(dos, charset, version);
		// Closing the DataOutputStream flushes it into the byte buffer before toByteArray reads
		// it.
		dos.close();
		baos.close();

		writeBuf = baos.toByteArray();
		if (version >= 4000) {
			// Lengths below 32768 are written as a short; larger ones as an int with the top bit
			// set. A header of 36864 bytes is written as 0x80 0x00 0x90 0x00, which the reader
			// turns back into 36864.
			if (writeBuf.length < 32768) {
				os.writeShort(writeBuf.length);
			} else {
				os.writeInt(writeBuf.length | 0x80000000);
			}
		}
		os.write(writeBuf);

		// 6. record
		recordCount = (saveType == Dataset.DATASET_SAVE_UPDATE) ? getUpdateRowCount() : recordList.size();

		// The count is only written before version 4000; from 4000 the records end with the
		// terminator instead. Nothing is written for a count of 0.
		if (recordCount > 0) {
			if (version < 4000) {
				os.writeInt(recordCount);
			}

			short type;
			int orgIndex;

            Iterator iter = recordList.iterator();
            while (iter.hasNext()) {
                Record record = (Record)iter.next();

                // A NORMAL save sets each live record's type to normal before writing it, so after
                // the call the records no longer show as inserted or updated, although
                // insertedCount and the original list are left as they were.
                if (saveType == DATASET_SAVE_NORMAL) {
                    record.setRowType(ROWTYPE_NORMAL);
                    record.writeTo(os, charset, version, this);
                    continue;
                }

                type = record.getRowType();
                if ((saveType == Dataset.DATASET_SAVE_UPDATE)
                        && ((type != Dataset.ROWTYPE_INSERT) && (type != Dataset.ROWTYPE_UPDATE))) {
                    continue;
                }

                record.writeTo(os, charset, version, this);

                // An updated row is followed by its snapshot; from version 4000 the original index
                // comes first as a short, as readRecordFromStream400 expects.
                if (type == Dataset.ROWTYPE_UPDATE) {
                    orgIndex = (int) record.getOriginalIndex();
                    if (version >= 4000) {
                        os.writeShort(orgIndex);
                        ((Record) originalRecordList.get(orgIndex)).writeToStream400(os, charset, version, this);
                        continue;
                    }
                    ((Record) originalRecordList.get(orgIndex)).writeTo(os, charset, version, this);
                }
            }
        }

		// 7. deleted record (4000 미만 버전은 건수를 앞에 기록)
			if (saveType == Dataset.DATASET_SAVE_ALL || saveType == Dataset.DATASET_SAVE_UPDATE) {
				// Before 4000 the deleted rows get their own count, which readRecordFromStream310
				// reads after the live rows; from 4000 they appear as ordinary records and the
				// reader routes them by type.
				if ((recordCount = getDeleteRowCount()) > 0) {
					if (version < 4000) os.writeInt(recordCount);
					Iterator iter = originalRecordList.iterator();
					while (iter.hasNext()) {
						Record record = (Record) iter.next();
						if (record != null && record.getRowType() == ROWTYPE_DELETE) {
							record.writeTo(os, charset, version, this);
						}
					}
				}
			}

		// Four zero bytes: from version 4000 the reader sees a zero size and zero count and stops;
		// before 4000 they are the zero delete count when there are no deleted rows, or the zero
		// that must follow the deleted rows.
		if (writeEndZero) {
			os.writeInt(0);
		}
	}

	/**
	 * Writes a page of live rows in the pre-4000 record form: a negative range means to the end, a
	 * range of 0 or an offset past the end writes nothing. With 10 rows, offset 4 and range 3
	 * write rows 4 to 6; offset 8 and range 5 write rows 8 and 9, with a count of 2.
	 */
	public void writeTo(DataOutputStream os, int offset, int range) throws IOException {
		int rowSize = recordList.size();

		if (offset >= rowSize)
			return;
		if (range == 0)
			return;

		if (range > 0 && offset + range < rowSize) {
			rowSize = offset + range;
		}

		os.writeInt(rowSize - offset);

		for (int rowIndex = offset; rowIndex < rowSize; rowIndex++) {
			((Record) recordList.get(rowIndex)).writeTo(os, charset, this);
		}
	}

	/**
	 * Versions below 4000 use the paging writer above. Otherwise the rows in range are written
	 * with their types reset to normal, with no count in front and no end marker, so the caller
	 * writes whatever comes next; a range of 0 writes nothing.
	 */
	public void writeTo(DataOutputStream os, int offset, int range, short version) throws IOException {

		if (version < 4000) {
			writeTo(os, offset, range);
			return;
		}

		short saveType = DATASET_SAVE_NORMAL;
		// Same end rule as the pre-4000 paging writer: the page stops at offset plus range, or at
		// the last row when that runs past the end or range is not positive.
		int rowSize = (range > 0 && offset + range < recordList.size()) ? offset + range : recordList.size();
		int recordCount = (saveType == Dataset.DATASET_SAVE_UPDATE) ? getUpdateRowCount() : rowSize - offset;

		if (recordCount > 0 && range != 0) {
			if (version < 4000) {
				os.writeInt(recordCount);
			}

			short type;
			int orgIndex;
            // subList is a view of the live list, so the records written are the dataset's own and
            // their row types change in place.
            Iterator iter = recordList.subList(offset, rowSize).iterator();
            while (iter.hasNext()) {
                Record record = (Record)iter.next();

                if (saveType == DATASET_SAVE_NORMAL) {
                    record.setRowType(ROWTYPE_NORMAL);
                    record.writeTo(os, charset, version, this);
                    continue;
                }

                type = record.getRowType();
                if ((saveType == Dataset.DATASET_SAVE_UPDATE)
                        && ((type != Dataset.ROWTYPE_INSERT) && (type != Dataset.ROWTYPE_UPDATE))) {
                    continue;
                }

                record.writeTo(os, charset, version, this);

                if (type == Dataset.ROWTYPE_UPDATE) {
                    orgIndex = (int) record.getOriginalIndex();
                    if (version >= 4000) {
                        os.writeShort(orgIndex);
                    }
                    ((Record) originalRecordList.get(orgIndex)).writeTo(os, charset, version, this);
                }
            }
		}

		// 7. deleted record (4000 미만 버전만 별도로 기록)
		if (version < 4000) {
			// The save type is fixed to NORMAL in this method, so the deleted-row section is not
			// written.
			if (saveType == Dataset.DATASET_SAVE_ALL || saveType == Dataset.DATASET_SAVE_UPDATE) {
				if ((recordCount = getDeleteRowCount()) > 0) {
					os.writeInt(recordCount);
					Iterator iter = originalRecordList.iterator();
					while (iter.hasNext()) {
						Record record = (Record) iter.next();
						if (record != null && record.getRowType() == ROWTYPE_DELETE) {
							record.writeTo(os, charset, version, this);
						}
					}
				}
			}
		}

	}

	/**
	 * Defaults to VERSION_DATASET and DATASET_SAVE_NORMAL.
	 */
	public void writeTo2(DataOutputStream os) throws IOException {
		writeTo2(os, VERSION_DATASET, DATASET_SAVE_NORMAL);
	}

	public void writeTo2(DataOutputStream os, short version) throws IOException {
		writeTo2(os, version, DATASET_SAVE_NORMAL);
	}

	/**
	 * Always uses MARK_OLD_DATASET and UTF-8 for the id and constants, whatever the dataset
	 * charset, matching readFrom2.
	 */
	public void writeTo2(DataOutputStream os, short version, short saveType) throws IOException {
		int recordCount;
		os.writeShort(MARK_OLD_DATASET);
		os.writeShort(version);

		// 3. dataset_id
		byte[] buf = id.getBytes("utf-8");
		os.writeShort(buf.length);
		os.write(buf);

		// 4. const column list
		constColumnList.writeTo(os, "utf-8", version);

		// 5. column info list
		columnInfoList.writeTo2(os, version);

		// 6. record
		recordCount = (saveType == Dataset.DATASET_SAVE_UPDATE) ? getUpdateRowCount() : recordList.size();
		// One count covers the live rows chosen plus the deleted rows for ALL and UPDATE, because
		// readFrom2 reads them in one loop. With 2 inserted or updated rows and 1 deleted row, an
		// UPDATE save writes 3. Update snapshots are not counted; each follows its row.
		os.writeInt(recordCount + ((saveType == DATASET_SAVE_ALL || saveType == DATASET_SAVE_UPDATE) ? getDeleteRowCount() : 0));
		if (recordCount > 0) {
			short type;
			int orgIndex;
			// NORMAL saves reset each row's type before writing, as the other binary writers do.
			Iterator iter = recordList.listIterator();
			while (iter.hasNext()) {
				Record record = (Record) iter.next();

				if (saveType == DATASET_SAVE_NORMAL) {
					record.setRowType(ROWTYPE_NORMAL);
					record.writeTo2(os, this);
					continue;
				}

				type = record.getRowType();
				if ((saveType == Dataset.DATASET_SAVE_UPDATE)
						&& ((type != Dataset.ROWTYPE_INSERT) && (type != Dataset.ROWTYPE_UPDATE))) {
					continue;
				}

				record.writeTo2(os, this);

				if (type == Dataset.ROWTYPE_UPDATE) {
					// The snapshot is written right after its updated row, where readFrom2 expects
					// it.
					orgIndex = (int) record.getOriginalIndex();
					((Record) originalRecordList.get(orgIndex)).writeTo2(os, this);
				}
			}
		}

		// 7. deleted record
		if (saveType == Dataset.DATASET_SAVE_ALL || saveType == Dataset.DATASET_SAVE_UPDATE) {
			// Deleted rows follow the live rows and need no count of their own.
			if ((recordCount = getDeleteRowCount()) > 0) {
				Iterator iter = originalRecordList.iterator();
				while (iter.hasNext()) {
					Record record = (Record) iter.next();
					if (record != null && record.getRowType() == ROWTYPE_DELETE) {
						record.writeTo2(os, this);
					}
				}
			}
		}
	}

	/**
	 * Prints the id, both column lists and all records.
	 */
	public String toString() {
		return toString(true, true);
	}

	/**
	 * Live records are listed first, then every slot of the original list; nulled slots print as
	 * "null" because StringBuffer.append prints null that way.
	 */
	String toString(boolean printColumns, boolean printRecords) {
		String lineSeperator = System.getProperty("line.separator");
		StringBuffer sb = new StringBuffer();

		sb.append("Dataset");
		sb.append('[');
		{
			sb.append(lineSeperator).append("    ").append("id=").append(getId());
			if (printColumns) {
				sb.append(lineSeperator).append("    ").append("const column=").append(getConstColumnList());
				sb.append(lineSeperator).append("    ").append("column=").append(getColumnInfoList());
			}

			if (printRecords) {
				sb.append(lineSeperator);
				int count;

				count = (recordList == null) ? 0 : recordList.size();
				for (int i = 0; i < count; i++) {
					Record record = (Record) recordList.get(i);
					if (i > 0)
						sb.append(lineSeperator);
					sb.append("    ").append("record[").append(i).append("]=").append(record);
				}

				count = (originalRecordList == null) ? 0 : originalRecordList.size();
				for (int i = 0; i < count; i++) {
					Record record = (Record) originalRecordList.get(i);
					if (i > 0)
						sb.append(lineSeperator);
					sb.append("    ").append("original record[").append(i).append("]=").append(record);
				}
			}
		}
		sb.append(']');

		return sb.toString();
	}

	/**
	 * Prints to System.out: dataset fields first, then column definitions and both record lists.
	 */
	public void dump() {
		dumpSimpleType(0);
		System.out.print("\n");
		dumpComplexType(0, false);
	}

	/**
	 * The filter status line is printed with no value after it.
	 */
	public void dumpSimpleType(int level) {
		printIndent(level);
		System.out.println("> DATASET_ID \t\t= " + id);
		printIndent(level);
		System.out.println("> CHARSET \t\t= " + charset);
		printIndent(level);
		System.out.println("> INSERTED RECORD COUNT = " + insertedCount);
		if (isUpdating) {
			printIndent(level);
			System.out.println("> UPDATE STATUS \t= UPDATE");
		} else {
			printIndent(level);
			System.out.println("> UPDATE STATUS \t= NORMAL");
		}
		printIndent(level);
		System.out.println("> FILTER STATUS \t= ");
	}

	/**
	 * addr only changes the labels printed for each entry.
	 */
	public void dumpComplexType(int level, boolean addr) {
		printIndent(level);
		System.out.println("{COLUMN_INFO LIST}");
		dumpColumnList(level + 4, addr);
		System.out.print("\n");

		printIndent(level);
		System.out.println("{RECORD LIST}");
		dumpRecList(level + 4, recordList, addr);
		System.out.print("\n");

		printIndent(level);
		System.out.println("{ORG_RECORD LIST}");
		dumpRecList(level + 4, originalRecordList, addr);

	}

	/**
	 * Null definitions are still listed by index so positions line up with record columns.
	 */
	public void dumpColumnList(int level, boolean addr) {
		ColumnInfo temp;
		int size = columnInfoList.size();
		for (int idx = 0; idx < size; idx++) {
			temp = columnInfoList.getColumnInfo(idx);
			if (temp == null) {
				printIndent(level);
				if (addr) {
					System.out.println("[" + idx + "|NULL]");
				} else {
					System.out.println("[" + idx + "]");
				}
			} else {
				String type = temp.getColumnTypeStr();
				printIndent(level);
				if (addr) {
					System.out
							.println("[" + idx + ":addr] --> [" + temp.getColumnID() + " | " + type + " | orgidx]");
				} else {
					System.out.println("[" + idx + "] --> [" + temp.getColumnID() + " | " + type + " | orgidx]");
				}
			}
		}
	}

	/**
	 * An empty or null list prints "NULL" with no line break.
	 */
	public void dumpRecList(int level, List recList, boolean addr) {
		if (recList == null || recList.size() <= 0) {
			printIndent(level);
			System.out.print("NULL");
		} else {
			int size = recList.size();
			for (int idx = 0; idx < size; idx++) {
				Record temp = (Record) recList.get(idx);
				if (temp == null) {
					printIndent(level);
					if (addr) {
						System.out.println("[" + idx + ":NULL]");
					} else {
						System.out.println("[" + idx + "]");
					}
				} else {
					printIndent(level);
					if (addr) {
						System.out.println("[" + idx + ":addr] --> ");
					} else {
						System.out.println("[" + idx + "] -->");
					}
					dumpRecord(level + 4, temp, addr);
				}
			}
		}
	}

	/**
	 * Row types are matched by exact value, so a combined bit value prints as UNKNOWN; values of
	 * other Variant types print as "OTHER TYPE".
	 */
	public void dumpRecord(int level, Object pObj, boolean addr) {
		if (pObj == null)
			return;
		Record pRecord = ((Record) pObj);

		String _cRecordType = null;

		if (pRecord.getRowType() == ROWTYPE_EMPTY)
			_cRecordType = new String("EMPTY");
		else if (pRecord.getRowType() == ROWTYPE_NORMAL)
			_cRecordType = new String("NORMAL");
		else if (pRecord.getRowType() == ROWTYPE_INSERT)
			_cRecordType = new String("INSERT");
		else if (pRecord.getRowType() == ROWTYPE_UPDATE)
			_cRecordType = new String("UPDATE");
		else if (pRecord.getRowType() == ROWTYPE_DELETE)
			_cRecordType = new String("DELETE");
		else if (pRecord.getRowType() == ROWTYPE_LOGICAL)
			_cRecordType = new String("LOGICAL");
		else if (pRecord.getRowType() == ROWTYPE_FILTER)
			_cRecordType = new String("FILTER");
		else if (pRecord.getRowType() == ROWTYPE_SELECT)
			_cRecordType = new String("SELECT");
		else
			_cRecordType = new String("UNKNOWN");

		printIndent(level);
		System.out.println("> TYPE = " + _cRecordType);
		printIndent(level);
		System.out.println("> ORGIDX = " + pRecord.getOrgIdx());

		for (int colIdx = 0; colIdx < pRecord.getColumnCount(); colIdx++) {
			Variant pColumn = pRecord.getColumn(colIdx);

			if (pColumn == null) {
				printIndent(level);
				if (addr) {
					System.out.println("[" + colIdx + ":NULL]");
				} else {
					System.out.println("[" + colIdx + "]");
				}
			} else {
				String buffer = null;
				if (pColumn.getType() == Variant.TYPE_STRING || pColumn.getType() == Variant.TYPE_INT
						|| pColumn.getType() == Variant.TYPE_DOUBLE || pColumn.getType() == Variant.TYPE_DATE
						|| pColumn.getType() == Variant.TYPE_CURRENCY || pColumn.getType() == Variant.TYPE_BINARY) {
					buffer = new String(pColumn.toString());
				} else {
					buffer = new String("OTHER TYPE");
				}

				printIndent(level);
				if (addr) {
					System.out.println("[" + colIdx + ":adr] --> [" + buffer + "]");
				} else {
					System.out.println("[" + colIdx + "] --> [" + buffer + "]");
				}
			}
		}
	}

	/**
	 * Prints one space per level; 32 is the character code of a space.
	 */
	private void printIndent(int level) {
		int space = 32;
		for (int i = 0; i < level; i++) {
			System.out.print((char) space);
		}
	}

	/**
	 * Prints columns and records by index to standard output.
	 */
	public void printDataset() throws IOException {
		printDataset(true, true, true);
	}

	public void printDataset(boolean isPrintColumn, boolean isPrintRecord, boolean bIndex) throws IOException {
		printDataset(this, isPrintColumn, isPrintRecord, bIndex);
	}

	/**
	 * The OutputStreamWriter uses the dataset charset, which must be a name Java knows or
	 * construction throws.
	 */
	public static void printDataset(Dataset dataset, boolean isPrintColumn, boolean isPrintRecord, boolean bIndex)
			throws IOException {
		printDataset(new BufferedWriter(new OutputStreamWriter(System.out, dataset.getCharset())), dataset, isPrintColumn,
				isPrintRecord, bIndex, 0);
	}

	public static void printDataset(OutputStream os, Dataset dataset, boolean isPrintColumn, boolean isPrintRecord,
								  boolean bIndex, int indent) throws IOException {
		printDataset(new BufferedWriter(new OutputStreamWriter(os, dataset.getCharset())), dataset, isPrintColumn,
				isPrintRecord, bIndex, indent);
	}
	
	/**
	 * Prints a summary line, then column definitions and each row's values, indented by one tab
	 * per indent level. bIndex chooses whether regular columns are taken by index or by stored
	 * order. A null dataset prints a single line, and a missing definition prints an error line
	 * and stops after flushing.
	 */
	public static void printDataset(Writer out, Dataset dataset, boolean isPrintColumn, boolean isPrintRecord,
			boolean bIndex, int indent)
			throws IOException {

		String strIndent = "";
		if (indent > 0) {
			for (int i = 0; i < indent; i++)
				strIndent += "\t";
		}
		if (dataset == null) {
			out.write(strIndent + "@@@ Dataset : null\n");
			out.flush();
			return;
		}

		out.write(strIndent + "@@@ Dataset : " + "ID = \"" + dataset.getId() + "\", Column size = "
				+ dataset.getColumnCount() + ", Constant column size = " + dataset.getConstColumnCount()
				+ ", Record size = " + dataset.getRowCount() + "\n");

		int precol, colcount = dataset.getColumnCount();
		ColumnInfo o = null;

		if (isPrintColumn) {
			out.write(strIndent + "\t>>> Column list\n");
			for (int col = 0; col < colcount; col++) {
				// The number of regular columns; positions from here on are constants.
				precol = colcount - dataset.getConstColumnCount();
				if (col < precol) {
					if (bIndex)
						o = dataset.getColumnInfo(col);
					else
						o = dataset.getColumnInfoByOrder(col);

					if (o == null) {
						out.write(strIndent + "\t--- ERROR : Column info is null\n");
						out.flush();
						return;
					}

					if (o.IsSummary()) {
						out.write(strIndent + "\t\t" + "[" + col + "]<NORMAL>" + " : ID = \"" + o.getColumnID()
								+ "\", Type = <" + o.getColumnTypeStr() + ">, SIZE = [" + o.getColumnSize()
								+ "], SUMMARY = <" + o.getSummaryTypeStr() + ">");
						if (o.getSummaryType() == ColumnInfo.SUMMARY_TEXT) {
							out.write(", SUMMARY TEXT = {" + o.getSummaryText() + "}\n");
						} else {
							out.write("\n");
						}
					} else {
						out.write(strIndent + "\t\t" + "[" + col + "]<NORMAL>" + " : ID = \"" + o.getColumnID()
								+ "\", Type = <" + o.getColumnTypeStr() + ">, SIZE = [" + o.getColumnSize() + "]\n");
					}
				} else {
					// The row argument of 1 does not matter for a constant, because getColumn
					// returns the shared value before checking the row.
					out.write(strIndent + "\t\t" + "[" + col + "]<CONSTANT>" + " : ID = \"" + dataset.getColumnID(col)
							+ "\", Type = <" + dataset.getColumn(1, dataset.getColumnID(col)).getTypeName() + ">\n");
				}
			}
		}

		int dataRow, dataColumn, rowcount = dataset.getRowCount();
		if (isPrintRecord) {
			out.write(strIndent + "\t>>> Record list\n");
			for (dataRow = 0; dataRow < rowcount; dataRow++) {
				out.write(strIndent + "\t\t=== Record[" + dataRow + "]\n");
				for (dataColumn = 0; dataColumn < colcount; dataColumn++) {
					precol = colcount - dataset.getConstColumnCount();
					if (dataColumn < precol) {
						if (bIndex)
							o = dataset.getColumnInfo(dataColumn);
						else
							o = dataset.getColumnInfoByOrder(dataColumn);

						if (o == null) {
							out.write(strIndent + "\t--- ERROR : Column info is null\n");
							out.flush();
							return;
						}

						// The value is taken by the same rule as the definition, index or order,
						// so the printed id and value belong to the same column.
						if (bIndex) {
							out.write(strIndent + "\t\t\t" + "[" + dataColumn + "]<NORMAL>" + " : ID = \""
									+ o.getColumnID() + "\", Type = <" + o.getColumnTypeStr() + ">, Value = {"
									+ dataset.getColumn(dataRow, dataColumn) + "}\n");
						} else {
							out.write(strIndent + "\t\t\t" + "[" + dataColumn + "]<NORMAL>" + " : ID = \""
									+ o.getColumnID() + "\", Type = <" + o.getColumnTypeStr() + ">, Value = {"
									+ dataset.getColumnByOrder(dataRow, dataColumn) + "}\n");
						}
					} else {
						out.write(strIndent + "\t\t\t" + "[" + dataColumn + "]<CONSTANT>" + " : ID = \""
								+ dataset.getColumnID(dataColumn) + "\", Type = <"
								+ dataset.getColumn(dataRow, dataColumn).getTypeName() + ">, Value = {"
								+ dataset.getColumn(dataRow, dataColumn) + "}\n");
					}
				}
			}
		}

		// The writer is flushed but not closed, so wrapping System.out does not close it.
		out.flush();
	}

	/**
	 * Run by every constructor: sets the index write order, starts with updating off and no
	 * inserts, picks the charset or the default, and creates empty column, constant and record
	 * lists, so no list field is null afterwards.
	 */
	private void init(String id, String charset, boolean constColumnWriteFlag, boolean columnInfoWriteFlag) {
		columnWriteOrder = WRITE_ORDER_BY_INDEX;
		isUpdating = false;
		insertedCount = 0;

		if (Codepage.isSupportedCharset(charset)) {
			this.charset = charset;
		} else {
			this.charset = Codepage.getDefaultCharset();
		}

		this.id = id;
		columnInfoList = new ColumnInfoList(columnInfoWriteFlag);
		constColumnList = new ConstColumnList(constColumnWriteFlag);
		recordList = new ArrayList();
		originalRecordList = new ArrayList();
	}

}
