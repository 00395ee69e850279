/*
 * Static helpers over MibRegistry and MibParser that load and unload MIBs, turn symbolic or mixed
 * OID strings into SnmpOID values, and translate numeric OIDs and raw values back to MIB names and
 * enumeration labels. The overloads without parseDescription pass true. parseMibs merges later
 * files into the first file's tree and puts all traps on its root, while parseMibsWithoutMerge
 * returns one root per file. Private formatOID, formatValue and formatBits build the translated
 * strings.
 */
package com.fenbetix.protocol.snmp;

import com.fenbetix.util.CTreeNode;
import com.fenbetix.util.Logger;
import com.fenbetix.util.MibParseException;
import com.fenbetix.util.MibTreeNode;
import com.fenbetix.util.Syntax;
import com.fenbetix.util.MibParser;
import com.fenbetix.util.MibRegistry;
import com.fenbetix.util.ResourceUtil;
import com.fenbetix.util.StrUtil;
import com.fenbetix.util.StringSplitter;

import java.io.IOException;
import java.util.Vector;

public final class MibUtil {
    private static MibUtil instance = new MibUtil();

    private MibUtil() {

    }

    public static void loadMibs(String[] mibFileNames) throws IOException, MibParseException {
        loadMibs(mibFileNames, true);
    }

    public static void loadMibs(String[] mibFileNames, boolean parseDescription) throws IOException, MibParseException {
        MibRegistry.loadMibs(mibFileNames, parseDescription);
    }

    public static void loadMib(String mibFileName) throws IOException, MibParseException {
        loadMib(mibFileName, true);
    }

    public static void loadMib(String mibFileName, boolean parseDescription) throws IOException, MibParseException {
        MibRegistry.loadMib(mibFileName, parseDescription);
    }

    public static void loadMib2() {
        try {
            // The bundled RFC1213.MIB resource is loaded under its resource URL string, and any
            // failure is only logged.
            MibRegistry.loadMib(ResourceUtil.getResourceAsReader("RFC1213.MIB"), ResourceUtil.getResource("RFC1213.MIB").toString());
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public static void unloadMib(String mibName) {
        MibRegistry.unloadMib(mibName);
    }

    public static void unloadAllMibs() {
        MibRegistry.unloadAllMibs();
    }

    public static boolean isMibFileLoaded() {
        return MibParser.isMibFileLoaded();
    }

    public static SnmpOID lookupOID(String name) {
        // Example: ".1.3.6" is handled as "1.3.6".
        if (name.startsWith(".")) {
            name = name.substring(1);
        }
        int p = name.indexOf(".");

        // A bare name such as "sysDescr" is looked up directly in the registry.
        if (p < 0) { // no "." in the name
            String subOID = null;
            return MibRegistry.lookupOID(name);

        }
        String subOID = name.substring(0, p);
        String theLeft = name.substring(p + 1);

        // A numeric first component means the whole string is parsed as a numeric OID.
        if (StrUtil.isDigit(subOID)) {

            return new SnmpOID(name);
        }

        if (!StrUtil.isDigit(theLeft)) {

            int dotAfterFirstNumber = name.indexOf(".", p + 1);
            if (dotAfterFirstNumber<0){
                dotAfterFirstNumber=name.length();
            }
            // Reached when the second component is also a name. In that case the path is walked
            // down the MIB tree instead of being looked up by its first name.
            if (!StrUtil.isDigit(name.substring(p + 1, dotAfterFirstNumber))) {

                String[] names = StringSplitter.parse(name, '.');

                MibTreeNode node = MibRegistry.getRoot();
                boolean hasNumericTable=false;
                String number = null;
                int i = 0;
                for (int len = names.length; i < len; i++) {
                    if (StrUtil.isDigit(names[i])) {
                        hasNumericTable=true;
                        number=names[i];
                        break;
                    }

                    // Each name is searched case-insensitively below the previous node, starting
                    // at the registry root, and any miss returns null.
                    node = node.searchIgnoreCase(names[i]);
                    if (node == null) {
                        return null;
                    }
                }
                SnmpOID oid = node.getOID();
                if (hasNumericTable) {
                    String tail=".";
                    tail+=number;
                    // The tail runs from the first numeric component to the end, names included:
                    // [a, b, 2, c] gives ".2.c".
                    for ( int j=i+1, n=names.length; j<n; j++){
                        tail += "."+names[j];
                    }
                    oid.append(tail);
                }

                // Scalar nodes get the instance suffix .0 unless the built OID already ends with
                // it.
                if ( node.isScalarNode() && !oid.endsWith(".0")){
                    oid.append(".0");
                }
                return oid;
            }
        }
        // Reached when the second component is numeric or the whole remainder passes
        // StrUtil.isDigit. The first name is looked up and the rest is appended, so "sysUpTime.0"
        // becomes the OID of sysUpTime plus .0; an unknown name gives null.
        SnmpOID ret = MibRegistry.lookupOID(subOID);
        ret = (ret == null) ? null : ret.append(theLeft);


        if (MibRegistry.isScalarNode(subOID) && ret.endsWith(".0.0")) {

            // A doubled instance suffix on a scalar loses its last component, so "sysUpTime.0.0"
            // ends in a single .0.
            ret = ret.suboid(0, ret.getLength() - 1);
        }

        return ret;

    }

    /**
     * Translates the OID to its MIB name.
     *
     * @param strOID The SNMP OID string
     * @param fullName whether to use the node's full name
     * @return The translated name of the given OID
     */
    public static String translateOID(String strOID, boolean fullName) {
        // Tries an exact registry match first, then searchOther, and returns null when neither
        // finds a node.
        MibTreeNode node = MibRegistry.get(strOID);
        if (node == null) {
            node = MibRegistry.searchOther(new SnmpOID(strOID));
            if (node == null) {
                return null;
            }
        }

        return formatOID(strOID, node, fullName);
    }

    public static String translateOID(SnmpOID oid, boolean fullName) {
        return translateOID(oid.toString(), fullName);
    }

    public static String translateValue(String strOID, String str_value) {
        MibTreeNode node = MibRegistry.get(strOID);
        // With no node, or no syntax entry for the value, the raw value comes back unchanged.
        String ret = formatValue(str_value, node);
        if (ret == null) ret = str_value;
        return ret;
    }

    public static String translateValue(SnmpOID oid, String str_value) {
        return translateValue(oid.toString(), str_value);
    }

    public static NameValue translate(String strOID, String str_value, boolean fullName) {
        // Unlike translateOID, there is no searchOther fallback, so an OID without an exact match
        // gives null.
        MibTreeNode node = MibRegistry.get(strOID);

        if (node == null) {
            return null;
        }

        return new NameValue(formatOID(strOID, node, fullName), formatValue(str_value, node));
    }

    public static NameValue translate(SnmpOID oid, String str_value, boolean fullName) {
        return translate(oid.toString(), str_value, fullName);
    }

    public static MibTreeNode parseMib(String mibFileName) throws IOException, MibParseException {
        return parseMib(mibFileName, true);
    }

    public static MibTreeNode parseMib(String mibFileName, boolean parseDescription) throws IOException, MibParseException {

        MibParser mibLoader = MibParser.loadMib(mibFileName, parseDescription);
        MibTreeNode root = mibLoader.getRoot();
        if (root != null) {
            // Trap nodes from the parser are attached to the returned root.
            root.setTrapNodes(mibLoader.getTraps());
        }
        return root;

    }


    public static MibTreeNode parseMibs(String[] mibFileNames) throws IOException, MibParseException {
        return parseMibs(mibFileNames, true);
    }

    public static MibTreeNode parseMibs(String[] mibFileNames, boolean parseDescription) throws IOException, MibParseException {

        // The first file's parser holds the merged tree. An empty array throws
        // ArrayIndexOutOfBoundsException.
        MibParser mibLoader = MibParser.loadMib(mibFileNames[0], parseDescription);

        Vector trapNodes = new Vector();
        trapNodes.addAll(mibLoader.getTraps());

        for (int i = 1, len = mibFileNames.length; i < len; i++) { 
            MibParser mibLoader_tmp = MibParser.loadMib(mibFileNames[i]);
            if (mibLoader_tmp != null) {
                trapNodes.addAll(mibLoader_tmp.getTraps());
                CTreeNode root = mibLoader_tmp.getRoot();
                if (root!=null){
                    // From each later file, only the first child of its root's first child is
                    // grafted in as another subtree.
                    CTreeNode node = root.getFirstChild();
                    if (node!=null){
                        mibLoader.addOtherSubTree((MibTreeNode)node.getFirstChild());
                    }
                }
            }
        }

        MibTreeNode root = mibLoader.getRoot();
        if (root!=null) {
            // Traps from every parsed file, the first included, end up on the merged root.
            root.setTrapNodes(trapNodes);
        }
        return root;
    }

    public static MibTreeNode[] parseMibsWithoutMerge(String[] mibFileNames) throws IOException, MibParseException {
        return parseMibsWithoutMerge(mibFileNames, true);
    }

    public static MibTreeNode[] parseMibsWithoutMerge(String[] mibFileNames, boolean parseDescription) throws IOException, MibParseException {

        MibTreeNode[] roots = new MibTreeNode[mibFileNames.length];
        for (int i = 0, len = roots.length; i < len; i++) {
            // Each file is parsed on its own, so roots[i] holds file i's tree and its traps.
            roots[i] = parseMib(mibFileNames[i], parseDescription);  

        }
        return roots;

    }

    private static String formatValue(String strValue, MibTreeNode node) {
        if (node == null) {
            return null;
        }
        Syntax syntax = node.getSyntax();

        String syntaxString = node.getSyntaxType();


        // These two syntax types are formatted entry by entry in formatBits. Other types map the
        // whole value through the syntax, keeping the raw value when the syntax has no entry for
        // it.
        if (syntaxString.equals("BITS") || syntaxString.equals("FcPortFCClass")) {

			return formatBits(strValue, node);
		}

        String s = strValue;
        if (syntax != null) {
            String ret = syntax.get(strValue);
            if (ret != null) {
                s = ret;
            }
        }

        return s;
    }

    private static String formatBits(String strValue, MibTreeNode node) {
        int i = strValue.indexOf("{");
        boolean formatted_value = (i >= 0);


        SnmpBits bits = new SnmpBits();
        // A value without braces is decoded into SnmpBits and its toString is used instead, so the
        // same brace parsing applies below.
        if (i < 0) {
            bits.setValue(SnmpOctetString.getBytes(strValue));

            strValue = bits.toString();
            i = strValue.indexOf("{");

        }

        int j = strValue.indexOf("}");

        String[] entries = StringSplitter.parse(strValue.substring(i + 1, j), ',', true);



        Syntax syntax = node.getSyntax();
        String ret = "{";


        boolean isFirst = true;
        // Each entry is mapped through the syntax or kept as is: "{1,3}" with a label only for 1
        // gives "{label, 3}".
        for (i = 0, j = entries.length; i < j; i++) {
            String syntax_ret = null;

            if (syntax != null) {
                syntax_ret = syntax.get(entries[i]);
            }
            if (!isFirst) {
                ret += ", ";
            }
            isFirst = false;

            if (syntax_ret != null) {
                ret += syntax_ret;
            } else {
                ret += entries[i];
            }
        }

        ret += "}";
        return ret;
    }

    private static String formatOID(String oidStr, MibTreeNode node, boolean fullName) {
        if (node == null) {
            return null;
        }

        SnmpOID oid = node.getOID();
        String suffix = ".0";


        // A value ending in .0 always gets the suffix .0, whatever lies between the node OID and
        // it. Otherwise the suffix is the input's components beyond the node OID's length, or
        // empty when there are none.
        if (!oidStr.endsWith(".0")) {

   			SnmpOID orgOID = new SnmpOID(oidStr);
            suffix = "";
            if (oid.getLength() < orgOID.getLength()) {
                suffix = orgOID.suboid(oid.getLength(), orgOID.getLength()).toString();
            }
        }


        return fullName ? node.getFullName() + suffix : node.getName().toString() + suffix;
    }
}
