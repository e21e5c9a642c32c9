package com.alvavia.platform.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.Writer;
import java.text.Collator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Ordered list of column definitions with lookup caches built on demand. idMap, ignoreCaseIdMap
 * and sortedList are rebuilt whenever they are empty, and add() and clear() empty them.
 */
public class ColumnInfoList implements Serializable
{
/**	ColumnInfo 스트림 Marker */
    static final short CY_COLINFO_MARK = (short)0xff08; // 0x ff 08
/**	ColumnInfo 스트림 Marker */
    static final short COLINFO_MARK    = (short)0xff08; // 0x ff 08

/**	ColumnInfo 스트림 Version */
    static final short CY_COLINFO_VERSION = 0x07d0;
/**	ColumnInfo 스트림 Version */
    static final short COLINFO_VERSION    = 0x07d0;

/** ColumnInfo 리스트 */
    private List infoList;
/** Sorted된 ID에 따라 contain Index */
    private List sortedList;
/** ColumnInfo ID 검색을 위한 Map */
    private Map idMap;
/** Case IgnorecColumnInfo ID 검색을 위한 Map */
    private Map ignoreCaseIdMap;
/** 로케일 sort 여부 */
    private boolean isSorting;

    private int writeOrder;
    /**
     * Only addColumnInfo sets this to false and clear resets it to true. isEmptyColumn ignores it
     * and checks the list size instead.
     */
    private boolean emptyColumn = true;

    /**
     * Only add() reads this, and only when isSorting is set; checkSortedList always uses
     * compareToIgnoreCase.
     */
    private Locale  locale;

/**
 * Default Constructor
 */
    public ColumnInfoList()
    {
        this(false);
    }

/**
 * Constructor.
 * @param isSorting 추가 시 ID 순으로 정렬할지 여부
 */
    public ColumnInfoList(boolean isSorting)
    {
        this.infoList      = new ArrayList();
        this.sortedList    = new ArrayList();
        this.ignoreCaseIdMap = new HashMap();
        this.idMap         = new HashMap();
        this.isSorting     = isSorting;
    }

/**
 * 지정된 인덱스에 해당하는 ColumnInfo를 반환한다.
 * @param index 검색할 대상의 인덱스값을 지정한다.
 * @return ColumnInfo
 */
    public ColumnInfo get(int index)
    {
        if (index < 0 || index >= infoList.size()) return null;
        return (ColumnInfo)infoList.get(index);
    }

    void setLocale(Locale locale)
    {
        this.locale = locale;
    }

    Locale getLocale()
    {
        return locale;
    }

/**
 * 지정된 인덱스에 해당하는 인덱스(Sorted)를 반환한다.
 * @param index 검색할 대상의 인덱스값을 지정한다.
 * @return 인덱스 반환
 */
    int getSortedIndex(int index)
    {
        // With isSorting, add() already keeps the list in ID order, so a rank is the same as a
        // list position.
        if (isSorting) return index;
        if (index < 0 || index >= infoList.size()) return -1;
        checkSortedList();
        return ((Integer)sortedList.get(index)).intValue();
    }

    /**
     * Insertion sort that makes sortedList.get(k) the list position of the k-th ID under
     * compareToIgnoreCase; equal IDs keep their list order. Example: IDs [c, a, b] give [1, 2, 0].
     */
    private void checkSortedList()
    {
        // A non-empty sortedList is taken as current; add() and clear() empty it to force a
        // rebuild.
        if (!sortedList.isEmpty()) return;
        int size = infoList.size();

        for (int i = 0; i < size; i++)
        {
            boolean bSet = false;
            String id  = ((ColumnInfo)infoList.get(i)).getId();
            int    num = 0;
            for (int j = 0; j < i; j++)
            {
                num = ((Integer)sortedList.get(j)).intValue();
                if (id.compareToIgnoreCase(((ColumnInfo)infoList.get(num)).getId()) < 0)
                {
                    sortedList.add(j, new Integer(i));
                    bSet = true;
                    break;
                }
            }
            if (!bSet)
            {
                sortedList.add(new Integer(i));
            }
        }
    }	

/**
 * 지정된 인덱스에 해당하는 ColumnInfo를 반환한다.
 * @param index 검색할 대상의 인덱스값을 지정한다.
 * @return ColumnInfo
 */
    public ColumnInfo getColumnInfo(int index)
    {
        return get(index);
    }

/**
 * ColumnInfo 정보를 ColumnInfoList에 추가한다.
 * @param info ColumnInfo에 추가할 객체를 설정한다.
 * @return ColumnInfo Index 값을 반환한다.
 */
    public int add(ColumnInfo info)
    {
        // Inserting can shift positions, so every cached position is dropped here and rebuilt on
        // the next lookup.
        ignoreCaseIdMap.clear();
        idMap.clear();
        sortedList.clear();

        int size = infoList.size();
        // The order records arrival sequence 0..n-1 wherever sorting places the column;
        // getIndexesByOrder needs the orders to be distinct and in that range.
        info.setOrder(size); // 이전 Order에 reset

        if (isSorting)
        {
            // Without a locale, IDs compare case-insensitively by char value; with one, the
            // Collator decides. The new column goes before the first greater ID, so equal IDs keep
            // arrival order.
            Collator cola = locale == null ? null : Collator.getInstance(locale);
            String id;

            for (int i = 0; i < size; i++)
            {
                id = ((ColumnInfo)infoList.get(i)).getId();
                if (cola == null)
                {
                    if (info.getId().compareToIgnoreCase(id) < 0)
                    {
                        infoList.add(i, info);
                        return i;
                    }
                }
                else
                { // locale 지정 시에만 적용됨
                    if (cola.compare(info.getId(), id) < 0)
                    {
                        infoList.add(i, info);
                        return i;
                    }
                }
            }
        }

        infoList.add(info);
        return size;
    }

/**
 * ColumnInfo 정보를 ColumnInfoList에 추가한다.
 * @param columnInfo ColumnInfo에 추가할 객체를 설정한다.
 * @return ColumnInfo Index 값을 반환한다.
 */
    public int addColumnInfo(ColumnInfo columnInfo)
    {
        this.setFalseToEmptyColumnFlag();
        return add(columnInfo);
    }

/**
 * 지정된 ID에 해당하는 위치(Index)를 반환한다.
 * @param id 검색할 대상의 ID를 입력한다.
 * @return 지정된 Column의 위치(index)
 */
    public int indexOf(String id)
    {
        // An empty map counts as not built, so with no columns it is rebuilt on every call. With
        // duplicate IDs, makeHash keeps the last position.
        if (idMap.isEmpty()) makeHash();
        Integer val = (Integer)idMap.get(id);
        return val == null ? -1 : val.intValue();
    }  

/**
 * 대소문자를 구분하지 않고 지정된 ID에 해당하는 위치(Index)를 반환한다.
 * @param id 검색할 대상의 ID를 입력한다.
 * @return 지정된 Column의 위치(index)
 */  
    public int indexOfIgnoreCase(String id)
    {
        // Scans the exact-case keys. If several IDs differ only in case, the one that matches
        // depends on HashMap iteration order.
        if (idMap.isEmpty()) makeHash();
        Iterator it = idMap.keySet().iterator();
        String key = null;
        while(it.hasNext())
        {
            key = (String)it.next();
            if(key.equalsIgnoreCase(id)) return this.indexOf(key);
        }
        return -1;
    }

/**
 * 지정된 ID에 해당하는 위치(Index)를 반환한다.
 * @param id 검색할 대상의 ID를 입력한다.
 * @return 지정된 Column의 위치(index)
 */
    public int getColumnIdx(String id)
    {
        return indexOf(id);
    }

/**
 * 지정된 ID에 해당하는 Column이 ColumnInfoList에 있는지 여부를 확인한다.
 * @param id 검색할 대상의 ID를 입력한다.
 * @return ColumnInfoList에 지정된 ID에 대한 Column 여부(true or false)
 */
    public boolean contains(String id)
    {
        if (idMap.isEmpty()) makeHash();
        return idMap.containsKey(id);
    }

/**
 * 지정된 ID에 해당하는 Column이 대소문자를 구분하지 않고 ColumnInfoList에 있는지 여부를 확인한다.
 * @param id 검색할 대상의 ID를 입력한다.
 * @return ColumnInfoList에 지정된 ID에 대한 Column 여부(true or false)
 */
    public boolean containsByIgnoreCase(String id)
    {
        if (ignoreCaseIdMap.isEmpty()) makeHashByIgnoreCase();
        // Keys are stored upper-cased, so the probe is upper-cased the same way; a null id throws
        // NullPointerException.
        return ignoreCaseIdMap.containsKey(id.toUpperCase());
    }

/**
 * 지정된 ID에 해당하는 Column이 ColumnInfoList에 있는지 여부를 확인한다.
 * @param id 검색할 대상의 ID를 입력한다.
 * @return ColumnInfoList에 지정된 ID에 대한 Column 여부(true or false)
 */
    public boolean containColumnId(String id)
    {
        return contains(id);
    }

/**
 * 지정된 ID에 해당하는 Column이 대소문자를 구분하지 않고 ColumnInfoList에 있는지 여부를 확인한다.
 * @param id 검색할 대상의 ID를 입력한다.
 * @return ColumnInfoList에 지정된 ID에 대한 Column 여부(true or false)
 */
    public boolean containColumnIdByIgnoreCase(String id)
    {
        return containsByIgnoreCase(id);
    }

/**
 * ColumnInfoList에 추가된 ColumnInfo 수를 반환한다.
 * @return ColumnInfoList의 크기
 */
    public int size()
    {
        return infoList.size();
    }

/**
 * 모든 ColumnInfo을 삭제한다.
 */
    public void clear()
    {
        infoList.clear();
        ignoreCaseIdMap.clear();
        idMap.clear();
        sortedList.clear();
        emptyColumn = true;
    }

    public void readFrom(InputStream in, String charset) throws IOException
    {
        readFrom(new DataInputStream(in), charset);
    }

    public void readFrom(DataInputStream in, String charset) throws IOException
    {
        // The mark is compared as a signed short, so a negative mark prints sign-extended, e.g.
        // (short)0xff00 shows as ffffff00.
        short mark = in.readShort();
        if (mark != COLINFO_MARK)
        {
            throw (new IOException("ColumnInfo의 표시 오류, mark=0x" + Integer.toHexString(mark)));
        }
        short version = in.readShort();
        readFrom(in, charset, version);
    }

    /**
     * Reads only the count and the columns; the caller supplies the version. This matches writeTo
     * with a version of 4000 or more, which leaves out mark and version.
     */
    void readFrom(DataInputStream in, String charset, short version) throws IOException
    {
        // The count is a signed 16-bit field; a negative value reads no columns.
        short count = in.readShort();
        ColumnInfo col;
        for (int i = 0; i < count; i++)
        {
            col = new ColumnInfo();
            col.readFrom(in, charset, version);
            // When isSorting, add() re-sorts each column, and it always resets a column's order to
            // its position in the stream.
            this.add(col);
        }
    }

    public void readFrom2(InputStream in) throws IOException
    {
        this.readFrom2(new DataInputStream(in));
    }

    public void readFrom2(DataInputStream in) throws IOException
    {
        short mark = in.readShort();
        if (mark != COLINFO_MARK)
        {
            throw (new IOException("ColumnInfo의 표시 오류, mark=0x" + Integer.toHexString(mark)));
        }
        short version = in.readShort();
        short count = in.readShort();
        ColumnInfo col;
        for (int i = 0; i < count; i++)
        {
            col = new ColumnInfo();
            col.readFrom2(in, version);
            this.add(col);
        }		
    }

/***************************************************************************
 * Text 출력
 **************************************************************************/
    public void writeTo(Writer out) throws IOException
    {
        // Any Writer that is not a PrintWriter fails here with ClassCastException.
        PrintWriter ps = (PrintWriter) out;
        int size = infoList.size();
        // Write order 0, the default, emits columns in arrival order. Any other value emits list
        // order, which is ID order when isSorting.
        if (getWriteOrder() == 0)
        { // 추가된 순서(order)대로 출력
            int[] indexes = getIndexesByOrder();
            for (int i = 0; i < size; i++)
            {
                ((ColumnInfo) infoList.get(indexes[i])).writeTo(ps);
            }
        }
        else
        {
            for (int i = 0; i < size; i++)
            {
                ((ColumnInfo) infoList.get(i)).writeTo(ps);
            }
        }
    }

/***************************************************************************
 * 스트림을 입력으로 받아 ColumnInfo를 출력함. 이때, Unicode값을 지정 가능
 **************************************************************************/
    public void writeTo(DataOutputStream out, String charset) throws IOException
    {
        writeTo(out, charset, COLINFO_VERSION);
    }

/***************************************************************************
 * 스트림을 입력으로 받아 ColumnInfo를 출력함. 이때, Unicode값을 지정 가능
 **************************************************************************/
    public void writeTo(DataOutputStream out, String charset, short version) throws IOException
    {
        int numCol;
        // The mark and version header is written only below 4000. The default COLINFO_VERSION
        // 0x07d0 is 2000, so the header is written by default.
        if (version < 4000)
        {
            out.writeShort(COLINFO_MARK);
            out.writeShort(version);
        }
        numCol = infoList.size();
        out.writeShort(numCol);
        if (getWriteOrder() == 0)
        { // 추가된 순서(order)대로 출력
            int[] indexes = getIndexesByOrder();
            for (int i = 0; i < numCol; i++)
            {
                ((ColumnInfo) infoList.get(indexes[i])).writeTo(out, charset, version);
            }
        }
        else
        {
            for (int i = 0; i < numCol; i++)
            {
                ((ColumnInfo) infoList.get(i)).writeTo(out, charset, version);
            }
        }
    }

    public void writeTo2(DataOutputStream out) throws IOException
    {
        this.writeTo2(out, COLINFO_VERSION);
    }

    /**
     * Always writes the header and always uses list order, whatever writeOrder is.
     */
    public void writeTo2(DataOutputStream out, short version) throws IOException
    {
        out.writeShort(COLINFO_MARK);
        out.writeShort(version);
        int numCol = infoList.size();
        out.writeShort(numCol);
        for (int i = 0; i < numCol; i++)
        {
            ((ColumnInfo) infoList.get(i)).writeTo2(out, version);
        }
    }

/***************************************************************************
 * Column Info list를 String으로 표현함.
 **************************************************************************/
    public String toString()
    {
        return "ColumnInfoList[isSorting=" + isSorting + ", writeOrder=" + getWriteOrder() +", infoList=" + infoList + "]";
    }

    int getWriteOrder()
    {
        return writeOrder;
    }

    void setWriteOrder(int writeOrder)
    {
         this.writeOrder = writeOrder;
    }

    /**
     * Turns column orders into positions: indexes[order] = position. Example: list [a(order 1),
     * b(order 0)] gives [1, 0], so b is written first. An order outside 0..size-1 throws
     * ArrayIndexOutOfBoundsException.
     */
    int[] getIndexesByOrder()
    {
        int size = size();
        int[] indexes = new int[size];
        for (int i = 0; i < size; i++)
        {
            indexes[get(i).getOrder()] = i;
        }
        return indexes;
    }

    private void makeHash()
    {
        int size = infoList.size();
        if (size > 0)
        {
            for (int i = 0; i < size; i++)
            {
                ColumnInfo info = (ColumnInfo) infoList.get(i);
                idMap.put(info.getId(), new Integer(i));
            }
        }
    }

    private void makeHashByIgnoreCase()
    {
        int size = infoList.size();
        if (size > 0)
        {
            for (int i = 0; i < size; i++)
            {
                ColumnInfo info = (ColumnInfo) infoList.get(i);
                // If IDs collide after upper-casing, the later position wins.
                ignoreCaseIdMap.put(info.getId().toUpperCase(), new Integer(i));
            }
        }
    }

    private void setFalseToEmptyColumnFlag()
    {
        if(emptyColumn)
        {
            emptyColumn = false;
        }
    }

    public boolean isEmptyColumn()
    {
        return (infoList.size() == 0);
    }
}
