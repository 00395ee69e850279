/*
 * Exercises the static MIB loading, lookup and translation of MibUtil, and the node queries of
 * MibRegistry, against the test MIB folder and the built-in MIB-II. The loaded tree is static
 * state shared by every test, so the @After hook unloads all MIBs after each one. Without that
 * hook, a tree loaded by one test would still answer lookups in the next. The tests cover imports
 * found in the same folder or in an already loaded module, parsing without loading, and repeated
 * parses of one path returning the same tree. They also check that loading carries on after a
 * broken file.
 */
package com.fenbetix.protocol.snmp;

import com.fenbetix.util.FileUtil;
import com.fenbetix.util.MibParseException;
import com.fenbetix.util.MibParser;
import com.fenbetix.util.MibRegistry;
import com.fenbetix.util.MibTreeNode;
import com.fenbetix.util.TrapNode;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

import static org.junit.Assert.*;

/**
 * MibUtil and MibRegistry on the MIB files of src/test/resources/mibs, where FENBETIX-LAMP-MIB
 * imports fbxObjects from FENBETIX-BASE-MIB, and on the shipped MIB-II.
 */
public class MibUtilTest
{
	static final String BASE = new File("src/test/resources/mibs/FENBETIX-BASE-MIB.txt").getAbsolutePath();
	static final String LAMP = new File("src/test/resources/mibs/FENBETIX-LAMP-MIB.txt").getAbsolutePath();
	/**
	 * Instance 3 of the lampState column; cutting its last two characters, ".3", gives the
	 * column's own OID.
	 */
	static final String LAMP_STATE_3 = ".1.3.6.1.4.1.99999.1.2.1.2.3";

	/**
	 * JUnit creates a fresh folder for each test and deletes it afterwards; it holds the broken
	 * MIB written below.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void unload()
	{
		MibUtil.unloadAllMibs();
	}

	@Test
	public void loadLookUpTranslateAndUnload() throws Exception
	{
		MibUtil.loadMib(LAMP);
		assertTrue(MibUtil.isMibFileLoaded());
		// fbxVersion comes from the imported module, found in the same folder
		assertEquals(".1.3.6.1.4.1.99999.1.1.0", MibUtil.lookupOID("fbxVersion").toString());
		assertEquals(LAMP_STATE_3, MibUtil.lookupOID("lampState.3").toString());
		assertEquals(LAMP_STATE_3, MibUtil.lookupOID("lampTable.lampEntry.lampState.3").toString());
		// With false, the name is the shortest node name plus the instance suffix; with true, as
		// in the translate call below, it is the whole dotted path from the tree top.
		assertEquals("lampState.3", MibUtil.translateOID(LAMP_STATE_3, false));
		// The raw value 2 of lampState maps to its enumeration label.
		assertEquals("blinking", MibUtil.translateValue(LAMP_STATE_3, "2"));
		NameValue nv = MibUtil.translate(LAMP_STATE_3, "1", true);
		assertTrue(nv.getName(), nv.getName().endsWith("enterprises.fenbetix.fbxObjects.lampTable.lampEntry.lampState.3"));
		assertEquals("on", nv.getValue());
		// An OID that no loaded MIB covers translates to null rather than to a partial name.
		assertNull(MibUtil.translate(".1.3.6.1.4.1.99998", "1", false));

		MibTreeNode table = MibRegistry.lookupTableNode("LAMPTABLE");
		assertEquals(".1.3.6.1.4.1.99999.1.2", table.getOID().toString());
		// The OID without ".3" is the column, which the registry maps back to its node by OID
		// string.
		assertEquals("lampState", MibRegistry.get(LAMP_STATE_3.substring(0, LAMP_STATE_3.length() - 2)).getName());
		// A scalar such as fbxVersion counts as a scalar node, while a table column such as
		// lampState does not.
		assertTrue(MibRegistry.isScalarNode("fbxVersion"));
		assertFalse(MibRegistry.isScalarNode("lampState"));

		// Unloading one file is visible through MibParser, which keeps the per-file loaded state.
		MibUtil.unloadMib(LAMP);
		assertFalse(MibParser.isMibFileLoaded(LAMP));
		MibUtil.unloadAllMibs();
		assertFalse(MibUtil.isMibFileLoaded());
		// Once everything is unloaded, a lookup gives null instead of throwing.
		assertNull(MibUtil.lookupOID("lampState"));
	}

	@Test
	public void loadAndParseSeveralMibs() throws Exception
	{
		MibUtil.loadMibs(new String[] {BASE, LAMP});
		assertEquals(".1.3.6.1.4.1.99999.1.2.1.3", MibUtil.lookupOID("lampColour").toString());

		// Parsing builds a tree without loading it; its root takes the name of the first module
		// given, here BASE.
		MibTreeNode root = MibUtil.parseMibs(new String[] {BASE, LAMP});
		assertEquals("FENBETIX-BASE-MIB", root.getName());
		assertNotNull(root.searchIgnoreCase("lampColour"));
		TrapNode trap = (TrapNode) MibUtil.parseMib(LAMP).getTrapNodes().get(0);
		assertEquals("lampFailed", trap.getName());
	}

	@Test
	public void importFromAnAlreadyLoadedMib() throws Exception
	{
		MibUtil.loadMib(BASE);
		MibUtil.loadMib(LAMP);
		assertEquals(LAMP_STATE_3, MibUtil.lookupOID("lampState.3").toString());
	}

	@Test
	public void loadedFileIsNotParsedAgain() throws Exception
	{
		String relative = "src/test/resources/mibs/FENBETIX-BASE-MIB.txt";
		MibTreeNode root = MibUtil.parseMib(relative);
		assertNotNull(root);
		// assertSame proves the second call returned the cached tree instead of parsing the file
		// again.
		assertSame(root, MibUtil.parseMib(relative));
	}

	@Test
	public void unloadAllMibsForgetsTheTree() throws Exception
	{
		MibUtil.loadMib2();
		MibUtil.unloadAllMibs();
		assertNull(MibUtil.lookupOID("sysName.0"));
		MibUtil.loadMib(LAMP);
		// The registry root now belongs to the next loaded module, so nothing of MIB-II is left
		// behind.
		assertEquals("FENBETIX-LAMP-MIB", MibRegistry.getRoot().getName());
	}

	@Test
	public void brokenMibLoadedAgainIsSkippedAndGoodOnesStillLoad() throws Exception
	{
		String broken = tmp.newFile("BROKEN-MIB.txt").getPath();
		// A module header with no body, which the parser refuses.
		FileUtil.writeFile(broken, "BROKEN-MIB DEFINITIONS ::= END\n");
		try
		{
			MibUtil.loadMib(broken);
			fail("the broken MIB loaded");
		}
		catch (MibParseException expected)
		{
		}
		// Loading the same broken file again returns without an exception, so a file that failed
		// once is skipped.
		MibUtil.loadMib(broken);
		MibUtil.loadMibs(new String[] {BASE, LAMP});
		assertEquals(LAMP_STATE_3, MibUtil.lookupOID("lampState.3").toString());
	}

	@Test
	public void mib2IsBuiltIn()
	{
		MibUtil.loadMib2();
		assertEquals(".1.3.6.1.2.1.1.1.0", MibUtil.lookupOID("sysDescr").toString());
		assertEquals(".1.3.6.1.2.1.1.4.0", MibUtil.lookupOID("sysContact.0").toString());
		assertEquals(".1.3.6.1.2.1.2.2", MibUtil.lookupOID("ifTable").toString());
		assertEquals(".1.3.6.1.2.1.11.30.0", MibUtil.lookupOID("snmpEnableAuthenTraps").toString());
		assertEquals("ifAdminStatus.2", MibUtil.translateOID(".1.3.6.1.2.1.2.2.1.7.2", false));
		assertEquals("down", MibUtil.translateValue(".1.3.6.1.2.1.2.2.1.7.2", "2"));
		// ifTable's entry node has the 22 MIB-II interface columns as its children.
		assertEquals(22, MibRegistry.lookupTableNode("ifTable").getFirstChild().getChildNodeCount());
	}
}
