/*
 * Holds Dataset objects keyed by ID and also by the order in which they were added, and reads or
 * writes them as text or binary streams. add gives each dataset the next order number and stores
 * it in both the ID map and an order-indexed list. remove drops the map entry but leaves a null
 * slot in the list, so order numbers never shift. The text and binary writeTo methods walk the
 * order list and skip empty slots, while get(int), writeTo2, toString and printDatasets follow the
 * map's iteration order. Each reader creates a Dataset, gives it this list's file name factory and
 * target column type list, and then adds it.
 */
package com.alvavia.platform.data;

import com.alvavia.platform.Platform;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Dataset의 집합이며 데이터를 Dataset별로 분리하는 단위이다. &lt;br&gt;
 * 2개 이상의 Dataset의 집합을 사용할 경우에는 DatasetList는 java.util의 map을 내부적으로 사용하여
 * DatasetList 객체에 추가된 Dataset의 순서와 ID를 관리한다. &lt;br&gt;
 *
 */
public class DatasetList implements Serializable
{

	static Log log = LogFactory.getLog(DatasetList.class);

	/**
	 * Maps ID to Dataset. Its size is the count of live datasets, and its HashMap iteration order
	 * has no tie to add order.
	 */
	private Map  datasetMap;
	/**
	 * Index i holds the dataset whose order is i, because add appends right after assigning
	 * ++lastOrder and clear empties both together. Its size is always lastOrder + 1.
	 */
	private List  datasetList;  // order 순서의 Dataset 목록, 삭제된 자리는 null

	/**
	 * Starts at -1 so the first dataset gets order 0; clear() resets it.
	 */
	private int         lastOrder;

	private transient String          fileUploadDir;
	private transient FileNameFactory fileNameFactory;
	/**
	 * Each entry is an Object[] of {datasetId, colId, Short type}. addTargetColumnInfo creates the
	 * list, so it stays null until the first setTargetColumnType for a new pair.
	 */
	private transient List targetColumnInfoList = null;

	public DatasetList()
	{
		this.datasetMap = new HashMap();
		this.datasetList = new ArrayList();
		this.lastOrder = -1;
	}

	/**
	 * Position idx counts along the map's values, not along add order. A removed dataset therefore
	 * shifts later positions, and a negative idx finds no match and returns null.
	 */
	public Dataset get(int idx)
	{
		if (idx >= size()) return null;
		Iterator iter = iterator();
		int i = 0;
		while (iter.hasNext())
		{
			Object ds = iter.next();
			if (idx == i) return (Dataset) ds;
			i++;
		}
		return null;
	}

	public Dataset getDataset(int idx)
	{
		return get(idx);
	}

	public Dataset get(String id)
	{
		return (Dataset) datasetMap.get(id);
	}

	public Dataset getDataset(String id)
	{
		return get(id);
	}

	/**
	 * Returns null for an out-of-range order and also for the slot of a removed or replaced
	 * dataset.
	 */
	public Dataset getByOrder(int order)
	{
		if (order < 0 || order >= datasetList.size()) return null;

		return (Dataset) datasetList.get(order);
	}

	public Dataset getDatasetByOrder(int order)
	{
		return getByOrder(order);
	}

	public void add(Dataset ds)
	{
		// A dataset with an ID that is already present takes the place of the old one, whose slot is emptied.
		remove(ds.getId());
		// The old entry is removed first, so a replacement gets a fresh order at the end. For
		// example, adding A, then B, then another A leaves the slots as [null, B, A].
		ds.setOrder(++lastOrder); // order set
		datasetMap.put(ds.getId(), ds);
		datasetList.add(ds);
	}

	public void addDataset(Dataset ds)
	{
		add(ds);
	}

	/**
	 * The given ID overwrites the dataset's own ID before it is stored.
	 */
	public void add(String id, Dataset ds)
	{
		ds.setId(id);
		add(ds);
	}

	public void addDataset(String id, Dataset ds)
	{
		add(id, ds);
	}

	public void remove(String id)
	{
		Dataset ds = (Dataset) datasetMap.remove(id);
		if (ds == null) return;
		int pos = datasetList.indexOf(ds);
		// Setting null rather than removing the element keeps every later dataset at the index
		// equal to its order.
		datasetList.set(pos, null);
	}

	public void deleteDataset(String id)
	{
		remove(id);
	}

	public void clear()
	{
		datasetMap.clear();
		datasetList.clear();
		// Resetting lastOrder makes the next add start again at order 0, matching the now empty
		// list.
		lastOrder = -1;
	}

	public int size()
	{
		// This counts only live datasets, so datasetList can be longer when slots have been
		// emptied.
		return datasetMap.size();
	}

	public int getLastOrder()
	{
		return lastOrder;
	}

	public Iterator iterator()
	{
		return datasetMap.values().iterator();
	}

	public Iterator getMapIter()
	{
		return datasetMap.entrySet().iterator();
	}

	public Map getDatasetMap()
	{
		return datasetMap;
	}

	public String getFileUploadDir()
	{
		// Falls back to the JVM temp directory when no upload directory is set.
		return (fileUploadDir == null) ? System.getProperty("java.io.tmpdir") : fileUploadDir;
	}

	public void setFileUploadDir(String fileUploadDir)
	{
		this.fileUploadDir = fileUploadDir;
	}

	public FileNameFactory getFileNameFactory()
	{
		// Without a set factory, each call builds a new TempFileNameFactory and does not store it.
		// The readers pass the field itself, which may be null.
		return (fileNameFactory == null) ? new TempFileNameFactory(getFileUploadDir()) : fileNameFactory;
	}

	public void setFileNameFactory(FileNameFactory fileNameFactory)
	{
		this.fileNameFactory = fileNameFactory;
	}

	public short getTargetColumnType(String datasetId, String colId)
	{
		Object[] objs = getTargetColumnInfo(datasetId, colId);
		// Yields 0 when no entry exists for the pair.
		return (objs == null) ? (short) 0 : ((Short) objs[2]).shortValue();
	}

	public void setTargetColumnType(String datasetId, String colId, short colType)
	{
		Object[] objs = getTargetColumnInfo(datasetId, colId);
		if (objs == null)
		{
			addTargetColumnInfo(datasetId, colId, colType);
		}
		else
		{
			// Updates the existing entry in place, so each dataset and column pair keeps a single
			// entry.
			objs[2] = new Short(colType);
		}
	}

	/**
	 * Linear search that returns the first entry matching both IDs.
	 */
	private Object[] getTargetColumnInfo(String datasetId, String colId)
	{
		if (targetColumnInfoList == null) return null;
		Object[] objs;
		for (Iterator iter = targetColumnInfoList.iterator(); iter.hasNext();)
		{
			objs = (Object[]) iter.next();
			if (datasetId.equals(objs[0]) && colId.equals(objs[1]))
			{
				return objs;
			}
		}
		return null;
	}

	private void addTargetColumnInfo(String datasetId, String colId, short colType)
	{
		if (targetColumnInfoList == null) targetColumnInfoList = new ArrayList();
		targetColumnInfoList.add(new Object[] { datasetId, colId, new Short(colType) });
	}

	public void readFrom(Reader in, String charset) throws IOException
	{
		BufferedReader reader = (in instanceof BufferedReader) ? (BufferedReader) in : new BufferedReader(in);
		String str;

		while ((str = reader.readLine()) != null)
		{
			str = str.trim();
			// Reading stops at "</root>" or at the first trimmed line that does not begin,
			// ignoring case, with "<dataset".
			if (str.equalsIgnoreCase("</root>") || !str.regionMatches(true, 0, "<dataset", 0, 8))
			{
				break;
			}
			Dataset ds = new Dataset();
			ds.setFileNameFactory(this.fileNameFactory);
			ds.setTargetColumnInfoList(this.targetColumnInfoList);
			ds.setCharset(charset);

			// The ID is taken between the first and last double quotes of the line. For example,
			// <dataset id="emp"> gives emp.
			if (str.indexOf("id") > 0) ds.setId(str.substring(str.indexOf('\"') + 1, str.lastIndexOf('\"')));

			// A line that already holds "</dataset>" has no body to read, so the dataset is added
			// empty.
			if (str.indexOf("</dataset>") < 0)
			{
				ds.readFrom(reader);
			}
			add(ds);
		}
	}

	public void readFrom(InputStream in, String charset, int count) throws IOException
	{
		readFrom(new DataInputStream(in), charset, count);
	}

	/**
	 * The caller supplies the dataset count. A dataset read later with an ID already present
	 * replaces the earlier one.
	 */
	public void readFrom(DataInputStream in, String charset, int count) throws IOException
	{
		for (int i = 0; i < count; i++)
		{
			Dataset ds = new Dataset();
			ds.setCharset(charset);
			ds.setFileNameFactory(this.fileNameFactory);
			ds.setTargetColumnInfoList(this.targetColumnInfoList);
			ds.readFrom(in);
			add(ds);
		}
	}

	public void readFrom(DataInputStream in, String charset, int count, Locale locale) throws IOException
	{
		for (int i = 0; i < count; i++)
		{
			Dataset ds = new Dataset();
			ds.setCharset(charset);
			ds.setLocale(locale);
			ds.setFileNameFactory(this.fileNameFactory);
			ds.setTargetColumnInfoList(this.targetColumnInfoList);
			ds.readFrom(in);
			add(ds);
		}
	}

	public void readFrom2(InputStream in, int count) throws IOException
	{
		readFrom2(new DataInputStream(in), count);
	}

	public void readFrom2(DataInputStream in, int count) throws IOException
	{
		for (int i = 0; i < count; i++)
		{
			Dataset ds = new Dataset();
			// The second binary format always uses UTF-8, whatever charset the caller uses
			// elsewhere.
			ds.setCharset("utf-8");
			ds.setFileNameFactory(this.fileNameFactory);
			ds.setTargetColumnInfoList(this.targetColumnInfoList);
			ds.readFrom2(in);
			add(ds);
		}
	}

	public void writeTo(Writer out, String charset) throws IOException
	{
		writeTo(out, charset, Dataset.DATASET_SAVE_NORMAL);
	}

/***************************************************************************
 * Dataset List에 저장된 모든 Dataset을 dataset의 출력규격을 version에 맞게 TEXT 출력 TEXT 출력용
 * 
 * @param out
 * 		: 출력 스트림
 * @param charset
 * 		: Charset
 * @param version
 * 		: dataset 출력 규격
 **************************************************************************/
	public void writeTo(Writer out, String charset, short version) throws IOException
	{
		writeTo(out, charset, version, true);
	}
/***************************************************************************
 * Dataset List에 저장된 모든 Dataset을 dataset의 출력규격을 version에 맞게 TEXT 출력 TEXT 출력용
 * 
 * @param out
 * 		: 출력 스트림
 * @param charset
 * 		: out stream 캐릭터 셋
 * @param version
 * 		: dataset 출력 규격
 * @param saveBR
 * 		: dataset 내의 '\n' 변환여부 , true 변환 false 변환안함
 **************************************************************************/

	public void writeTo(Writer out, String charset, short version, boolean saveBR) throws IOException
	{
		int numDs = size();
		int idx   = 0;
		int dsSize = datasetList.size();
		// The loop walks the order slots and ends once every live dataset is written. For example,
		// with slots [A, null, C] and size 2, it writes A at i=0, skips i=1, writes C at i=2 and
		// stops.
		for (int i = 0; idx < numDs && i < dsSize ; i++)
		{
			Dataset ds = getByOrder(i);
			if (ds == null)
			{
				if (Platform.isDebug() && log.isDebugEnabled()) log.debug("Dataset 통과, size=" + numDs + ", order=" + i);
				continue;
			}
			ds.setCharset(charset);
			ds.writeTo(out, version, saveBR);
			idx++;
			if (Platform.isDebug() && log.isDebugEnabled()) log.debug("Dataset 출력, order=" + i);
		}  
	}
	/**
	 * Uses VERSION_DATASET as the list version and DATASET_SAVE_NORMAL as the dataset version.
	 */
	public void writeTo(DataOutputStream out, String charset) throws IOException {
	 writeTo(out, charset, Dataset.VERSION_DATASET, Dataset.DATASET_SAVE_NORMAL);
	}  
	public void writeTo(DataOutputStream out, String charset, short dataVersion) throws IOException {
	writeTo(out, charset, Dataset.VERSION_DATASET, dataVersion);
	}
	/**
	 * Same slot walk as the text writer, so datasets come out in add order and emptied slots are
	 * skipped.
	 */
	public void writeTo(DataOutputStream out, String charset, short dataListVersion, short dataVersion) throws IOException {
		int numDs = size();
		int idx = 0;
		int order = datasetList.size();
		for (int i = 0; idx < numDs && i < order; i++) {
			Dataset ds = getByOrder(i);
			if (ds == null) {
				if (Platform.isDebug() && log.isDebugEnabled()) {
					log.debug("Dataset 통과, size=" + numDs + ", order=" + i);
				}		
			} else {
				if (Platform.isDebug() && log.isDebugEnabled()) {
					log.debug("ds id=" + ds.getId() + ", i=" + i + ", order=" + ds.getOrder());
				}
				ds.setCharset(charset);
				ds.writeTo(out, dataListVersion, dataVersion);
				idx++;
				if (Platform.isDebug() && log.isDebugEnabled()) {
						log.debug("Dataset 출력, id=" + ds.getId() +  ", order=" + i );
				}
			}
		}
	}

	public void writeTo2(DataOutputStream out) throws IOException
	{
		writeTo2(out, Dataset.VERSION_DATASET, Dataset.DATASET_SAVE_NORMAL);
	}

/***************************************************************************
 * Dataset List에 저장된 모든 Dataset을 dataset의 출력규격을 version에 맞게 Binary 출력 Binary 출력용
 * 
 * @param out
 * 		: 출력 스트림
 * @param version
 * 		: dataset 출력 규격
 **************************************************************************/
	public void writeTo2(DataOutputStream out, short version) throws IOException
	{
		writeTo2(out, Dataset.VERSION_DATASET, version);
	}

	/**
	 * This iterates the map instead of the order list, so output order follows the HashMap rather
	 * than add order. Every dataset is switched to UTF-8 first.
	 */
	public void writeTo2(DataOutputStream out, short dataListVersion, short dataVersion) throws IOException
	{
		for (Iterator iter = iterator(); iter.hasNext();)
		{
			Dataset ds = (Dataset) iter.next();
			ds.setCharset("utf-8");
			ds.writeTo2(out, dataListVersion, dataVersion);
		}
	}
	public String toString()
	{
		return toString(true, true);
	}

	String toString(boolean isPrintColumn, boolean isPrintRow)
	{
		String sep = System.getProperty("line.separator");

		StringBuffer buf = new StringBuffer();
		buf.append("DatasetList");
		buf.append('[');
		int size = size();
		// Each get(i) rescans the map from the start, so the loop costs time quadratic in the
		// number of datasets.
		for (int i = 0; i < size; i++)
		{
			Dataset ds = get(i);
			buf.append(sep);
			String dsStr = ds.toString(isPrintColumn, isPrintRow);
			buf.append("ds[").append(i).append("]=").append(dsStr);
		}
		buf.append(']');

		return buf.toString();
	}

	public void printDatasets() throws IOException
	{
		printDatasets(true, true, true);
	}

	public void printDatasets(boolean isPrintAllKind, boolean isPrintColumn, boolean isPrintRow) throws IOException
	{
		printDatasets(this, isPrintAllKind, isPrintColumn, isPrintRow);
	}

	public static void printDatasets(DatasetList dsList, boolean isPrintAllKind, boolean isPrintColumn, boolean isPrintRow) throws IOException
	{
		printDatasets(new BufferedWriter(new OutputStreamWriter(System.out)), dsList, isPrintAllKind, isPrintColumn, isPrintRow);
	}

	public static void printDatasets(OutputStream out, DatasetList dsList, boolean isPrintAllKind, boolean isPrintColumn, boolean isPrintRow) throws IOException
	{
		printDatasets(new BufferedWriter(new OutputStreamWriter(out)), dsList, isPrintAllKind, isPrintColumn, isPrintRow);
	}

	/**
	 * The writer is flushed but never closed, so a wrapped System.out stays open after printing.
	 */
	public static void printDatasets(Writer out, DatasetList dsList, boolean isPrintAllKind, boolean isPrintColumn, boolean isPrintRow) throws IOException
	{
		if (dsList == null)
		{
			out.write("### Dataset list : null\n");
			out.flush();
			return;
		}
		out.write("### Dataset list : size = [" + dsList.size() + "]\n");

		int       depth = 1;
		Map       dsMap = dsList.getDatasetMap();
		Map.Entry entry;

		for (Iterator iter = dsMap.entrySet().iterator(); iter.hasNext();)
		{
			entry = (Map.Entry) iter.next();
			Dataset ds = (Dataset) entry.getValue();
			Dataset.printDataset(out, ds, isPrintAllKind, isPrintColumn, isPrintRow, depth);
		}
		out.flush();
	}
}
