/*
 * Round-trips datasets through the XML and binary stream formats. It checks that values, row
 * states, original values and deleted rows survive writing and reading at stream versions 3000,
 * 3100 and 4000 and through the writeTo2/readFrom2 pair. It also covers a DatasetList given two
 * datasets with the same id, writing a page of rows, and file columns whose content travels in the
 * stream and is saved where a file name factory decides. Expected data comes from
 * DatasetTest.sample and is compared with DatasetTest.assertSameData.
 */
package com.alvavia.platform.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;

import org.junit.Test;

public class DatasetStreamTest {

	/** like a network stream: available() says 0 while data remains */
	static InputStream unbuffered(byte[] data) {
		// Reading binary data through this stream shows the reader does not depend on available()
		// to decide whether more data is left.
		return new FilterInputStream(new ByteArrayInputStream(data)) {
			public int available() {
				return 0;
			}
		};
	}

	@Test
	public void xmlWrittenByDatasetListReadsBackTheSameIncludingChanges() throws Exception {
		DatasetList list = DatasetTest.sample();
		StringWriter sw = new StringWriter();
		list.writeTo(new PrintWriter(sw), "utf-8", Dataset.DATASET_SAVE_ALL);
		String xml = sw.toString();
		// The inserted row's name is written as element text. The next assertion checks that
		// markup characters, quotes and the newline in the first row's original name are escaped.
		assertTrue(xml, xml.contains("<NAME>Choi</NAME>"));
		assertTrue(xml, xml.contains("&lt;a&gt; &amp; &quot;b&quot;&#10;line2"));

		DatasetList read = new DatasetList();
		read.readFrom(new BufferedReader(new StringReader(xml)), "utf-8");
		DatasetTest.assertSameData(list, read);
		// Row 0 was changed after updating was switched on, so it must still read as an update,
		// with its first name as the original and Lee kept among the deleted rows.
		assertEquals("update", read.get("emp").getRowStatus(0));
		assertEquals("\uAE40 <a> & \"b\"\nline2", read.get("emp").getOrgColumn(0, "NAME").getString());
		assertEquals("Lee", read.get("emp").getDeleteColumn(0, "NAME").getString());
	}

	@Test
	public void datasetListKeepsTheLatestDatasetOfAnIdAndOrdersRestartAfterClear() throws Exception {
		Dataset old = new Dataset("a");
		old.addStringColumn("OLD");
		Dataset now = new Dataset("a");
		now.addStringColumn("NOW");
		DatasetList list = new DatasetList();
		list.add(old);
		list.add(now);
		StringWriter sw = new StringWriter();
		list.writeTo(new PrintWriter(sw), "utf-8", Dataset.DATASET_SAVE_ALL);
		assertTrue(sw.toString(), sw.toString().contains("NOW") && !sw.toString().contains("OLD"));

		list.clear();
		list.add(old);
		assertSame(old, list.getByOrder(old.getOrder()));
	}

	@Test
	public void binaryAtVersions3000And3100And4000ReadsBackTheSameIncludingChanges() throws Exception {
		short[] versions = { 3000, 3100, 4000 };
		for (int i = 0; i < versions.length; i++) {
			DatasetList list = DatasetTest.sample();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			list.writeTo(new DataOutputStream(bytes), "EUC-KR", versions[i], Dataset.DATASET_SAVE_ALL);

			// from 3100 the code page in the data gives the charset
			DatasetList read = new DatasetList();
			read.readFrom(new DataInputStream(unbuffered(bytes.toByteArray())),
					versions[i] == 3100 ? "utf-8" : "EUC-KR", 2);
			DatasetTest.assertSameData(list, read);
			// The original date of the updated row must keep its seconds.
			assertEquals(DatasetTest.date("19940131235958"), read.get("emp").getOrgColumn(0, "BIRTH").getDate());
		}
	}

	@Test
	public void binaryWrittenByWriteTo2ReadsBackTheSameIncludingChanges() throws Exception {
		DatasetList list = DatasetTest.sample();
		// An extra dataset with a column but no rows checks that an empty dataset survives this
		// format too.
		Dataset none = new Dataset("none");
		none.addStringColumn("X");
		list.add(none);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		list.writeTo2(new DataOutputStream(bytes), (short) 3000, Dataset.DATASET_SAVE_ALL);

		DatasetList read = new DatasetList();
		read.readFrom2(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), 3);
		DatasetTest.assertSameData(list, read);
		// The deleted row Lee must arrive as a deleted row and not as a live one.
		assertEquals(1, read.get("emp").getDeleteRowCount());
	}

	@Test
	public void pageOfRowsAtVersion4000HoldsOnlyThoseRows() throws Exception {
		Dataset ds = new Dataset("p");
		ds.addStringColumn("N");
		for (int i = 0; i < 3; i++)
			ds.setColumn(ds.appendRow(), "N", "r" + i);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Of the three rows, the range 1, 1 writes only the row at index 1, so the reader must see
		// just "r1".
		ds.writeTo(out, 1, 1, (short) 4000);
		out.writeInt(0); // end of records

		Dataset read = new Dataset("p");
		read.addStringColumn("N");
		// The reader fills a dataset whose columns are declared beforehand, so the target is built
		// with the same N column.
		read.readRecordFromStream400(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertEquals(1, read.getRowCount());
		assertEquals("r1", read.getColumnAsString(0, "N"));
	}

	@Test
	public void fileColumnSendsTheFileAndLandsInAFileOfTheFileNameFactory() throws Exception {
		File src = File.createTempFile("src", ".bin");
		File dir = Files.createTempDirectory("upload").toFile();
		byte[] content = { 'h', 'i', 0, -2 };
		Files.write(src.toPath(), content);
		Dataset ds = new Dataset("files");
		ds.addFileColumn("FILE");
		ds.setColumn(ds.appendRow(), "FILE", src.getPath());
		ds.appendRow(); // no file
		DatasetList list = new DatasetList();
		list.add(ds);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		list.writeTo(new DataOutputStream(bytes), "utf-8", (short) 4000, Dataset.DATASET_SAVE_ALL);

		DatasetList read = new DatasetList();
		read.setFileNameFactory(new TempFileNameFactory(dir.getPath()));
		read.readFrom(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), "utf-8", 1);
		String path = read.get("files").getColumnAsString(0, "FILE");
		assertNotEquals(src.getPath(), path);
		assertEquals(dir, new File(path).getParentFile());
		assertArrayEquals(content, Files.readAllBytes(new File(path).toPath()));
		assertEquals(null, read.get("files").getColumnAsString(1, "FILE"));
	}
}
