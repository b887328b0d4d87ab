/*
 * Checks the file loaders nested in two debug jobs, writing small inputs through the TempFiles
 * rule. The StrangeBugIsolation loaders read a space-separated lineage file and a data file with
 * two header lines, and return lineages and value rows for the names asked for. The TaxaRun5
 * loader reads tab-separated rows after two header lines and looks them up by name.
 */
package be.ac.garvevex.bsb.cooccurrence.check;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;

import testsupport.TempFiles;

/** The debug jobs StrangeBugIsolation and TaxaRun5: their loaders read the files their mains read. */
public class CheckJobsTest {

	@Rule
	public TempFiles tmp = new TempFiles();

	@Test
	public void strangeBugIsolationLoadersAlignLineagesWithDataRows() throws Exception {
		// A header line, then one name and lineage per line, with levels joined by "--".
		StrangeBugIsolation.MetaDataLoader meta = new StrangeBugIsolation.MetaDataLoader(tmp.write("meta.txt",
				"name lineage\nt1 Root--Bacteria--Firmicutes\nt2 Root--Bacteria--Proteobacteria\n"));
		meta.readData();
		meta.close();
		// Two header lines come before the data, and t2 is listed before t1.
		StrangeBugIsolation.DataLoader data = new StrangeBugIsolation.DataLoader(tmp.write("data.txt", "s1 s2 s3\nrows\nt2 3 2 1\nt1 1 2 4\n"));
		data.readData();
		data.close();
		String[] names = {"t1", "t2", "t9"};
		// Rows come back in the order of the names asked for, not file order, so t1 is first; t9
		// is not in the file and gives null.
		double[][] rows = data.getData(names);
		assertArrayEquals(new double[] {1, 2, 4}, rows[0], 0);
		assertNull(rows[2]);
		assertEquals("Root--Bacteria--Proteobacteria", meta.getData(new String[] {"t2"}, StrangeBugIsolation.MetaDataLoader.LINEAGE)[0]);
	}

	@Test
	public void taxaRun5DataLoaderSkipsTwoHeaderLines() throws Exception {
		// Only the one line after the two headers becomes data, so the loader holds one row.
		TaxaRun5.DataLoader data = new TaxaRun5.DataLoader(tmp.write("data.txt", "s1\ts2\nrows\nt1\t5\t6\n"));
		data.readData();
		data.close();
		assertEquals(1, data.size());
		assertArrayEquals(new double[] {5, 6}, data.getData("t1"), 0);
	}
}
