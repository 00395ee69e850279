/*
 * Parses SNMP MIB module text into a tree of MibTreeNode objects, recording each module's imports,
 * traps and type definitions, and pulls in nodes from other MIB files on demand. The loadMib
 * methods build a parser whose load step reads tokens through nextWord, nextRawToken and
 * readQuoted, while parseHeader hands each definition to parseOidAssignment, parseTypeDefinition,
 * parseObjectMacro or parseTrapDefinition. getOrCreateNode resolves a parent name from this
 * parser's own nodes, from the shared standard top nodes, or from modules named in IMPORTS, which
 * further parsers read and addOtherSubTree with cacheNodePath copy in; a name still missing
 * becomes a marked placeholder. Once the module is read, resolveNodes attaches the placeholders,
 * fills trap variable OIDs and runs SyntaxResolver over the tree. Static tables shared by all
 * parsers hold parsers by file and by module, module names by file, failed files, searched
 * directories and type codes, so earlier loads change what later loads find.
 */
package com.fenbetix.util;

import com.fenbetix.protocol.snmp.SnmpOID;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.StreamTokenizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * This class parses MIB files, loads them into memory and
 * builds the tree of MIB nodes with their OIDs.
 */
public class MibParser implements Serializable {
    public static final String ASSIGN = "::=";
    public static final String COLON = ":";

    // dependency depth
    static public final int DEPTH_ALL = 1000;
    /**
     * Depth that makes parseHeader return right after the DEFINITIONS header and before root is
     * created; getModuleNameOfFile uses it to read a file's module name cheaply.
     */
    static public final int DEPTH_MODULE_NAME = 10;
    /**
     * Depth that makes parseHeader return at the semicolon closing IMPORTS, so importsByModule is
     * filled but no definition is parsed; load still runs resolveNodes and does not cache the
     * parser.
     */
    static public final int DEPTH_IMPORTS = 20;
    /**
     * Node kinds that parseHeader passes to parseObjectMacro; a NOTIFICATION node is also wrapped
     * in a TrapNode and added to traps. MODULE-IDENTITY passes OTHER but returns before any node
     * type is set.
     */
    public static final byte OBJECT_TYPE = 1;
    public static final byte OBJECT_IDENTITY = 2;
    public static final byte NOTIFICATION = 3;
    public static final byte NOTIFICATION_GROUP = 4;
    public static final byte OTHER = 15;

    /**
     * Named after the module and created by parseHeader once the header has been checked; it stays
     * null after a DEPTH_MODULE_NAME parse or when load returns early for a failed file.
     */
    MibTreeNode root = null; // root of the MIB tree

    // save nodes by name for convenience,
    // so we don't need to search them
    // again in the whole tree
    Hashtable nodesByName = new Hashtable(371);
    /**
     * Maps a source module name from IMPORTS to the list of words imported from it; a second FROM
     * naming the same module is merged with the earlier list. findImportSource and
     * loadNodeFromImports search it to find missing names.
     */
    Hashtable importsByModule = new Hashtable();
    /**
     * Holds a TrapNode for each TRAP-TYPE definition and for each NOTIFICATION-TYPE node;
     * resolveNodes later revisits them to fill variable OIDs.
     */
    Vector traps = new Vector();
    /**
     * Gets one MibObjectType per plain or TEXTUAL-CONVENTION type assignment; SEQUENCE assignments
     * add none.
     */
    Vector typeDefinitions = new Vector(); // type definitions
    String moduleName;
    /**
     * Built fresh by each load over the input reader; parseHeader sets its character classes, and
     * readQuoted changes them for a while and must restore them.
     */
    MibLexer lexer; // tokenizer
    // shared by all parsers
    static HashSet mibDirectories = new HashSet(); //record the directory which contain mib files.
    /**
     * Cached listing of candidate MIB files, built by collectMibFiles from mibDirectories;
     * resolveNodes removes failed files from it.
     */
    static HashSet mibFilePaths = new HashSet(); //record each mib file's absolute path
    /**
     * Directory count at the last listing; collectMibFiles rebuilds only when mibDirectories has a
     * different size, so -1 forces a rebuild.
     */
    static int lastDirectoryCount = -1;

    /**
     * For file loads, the absolute path that keys parsersByFile and failedFiles; for a Reader
     * load, the name the caller passed.
     */
    String fileName;
    /**
     * How far parseHeader goes; only DEPTH_ALL parsers are stored in parsersByFile.
     */
    int depth = DEPTH_ALL;
    // nodes referenced before they are defined; they are marked as "undefined"
    // and resolved after the MIB has been parsed
    Hashtable undefinedNodes = new Hashtable();

    /**
     * Standard nodes by name, built once by initTopNodes; getOrCreateNode copies a path from them
     * into a parser's own tree rather than linking the shared nodes.
     */
    static Hashtable knownTopNodes = new Hashtable();
    /**
     * Module names found by getModuleNameOfFile, keyed by file path, so each candidate file is
     * read for its name only once.
     */
    static Hashtable moduleNamesByFile = new Hashtable();
    /**
     * Parsers of imported modules keyed by module name, filled by loadNodeFromImports so a module
     * imported again is not parsed again.
     */
    static Hashtable parsersByModule = new Hashtable();
    /**
     * Fully loaded parsers keyed by absolute path, or by the given name for Reader loads; loadMib
     * returns a cached entry instead of parsing again.
     */
    static Hashtable parsersByFile = new Hashtable();
    /**
     * Files whose header failed to parse or gave no module name; load and getModuleNameOfFile
     * return early for them, and unloadAllMibs leaves this set as it is.
     */
    static HashSet failedFiles = new HashSet();

    // Flag indicating that real syntax names should be resolved
    static boolean realSyntax = false;
    // Map to hold syntax definitions by name
    Hashtable syntaxes = new Hashtable();
    /**
     * Nodes created from unlabeled numbers in parseOidAssignment, keyed by OID so that a later
     * labeled definition at the same OID renames the node instead of adding a second one; cleared
     * at the end of resolveNodes.
     */
    private Hashtable nodesByOid = new Hashtable();

    /**
     * Static, so each file-based constructor assigns it and the value then applies to all parsers.
     * When true, unresolved imports and unknown types throw; when false they are logged and
     * skipped.
     */
    static boolean strict = true;
    /**
     * Set for imported modules and for module-name reads; resolveNodes then returns at once, so
     * such a parser keeps its placeholders and its tree's syntaxes are not resolved.
     */
    private boolean skipImports = false;
    /**
     * While false, promptForMissingMib returns false without showing a dialog.
     */
    private boolean promptForMissingMibs = false;

    /**
     * Static map from an upper-case type name to either a numeric code string or another
     * upper-case type name. parseTypeDefinition adds each type it parses, so toSyntaxCode can
     * follow a chain: after Foo ::= Counter32, FOO maps to COUNTER32, which maps to 5. Entries
     * outlive unloads.
     */
    static Hashtable snmpTypeCodes = new Hashtable();

    static {
        snmpTypeCodes.put("INTEGER", "2");
        snmpTypeCodes.put("INTEGER32", "2");
        snmpTypeCodes.put("ROWSTATUS", "2");
        snmpTypeCodes.put("UNSIGNED32", "3");
        snmpTypeCodes.put("GAUGE", "4");
        snmpTypeCodes.put("GAUGE32", "4");
        snmpTypeCodes.put("COUNTER", "5");
        snmpTypeCodes.put("COUNTER32", "5");
        snmpTypeCodes.put("COUNTER64", "6");
        snmpTypeCodes.put("TIMETICKS", "7");
        snmpTypeCodes.put("TIMESTAMP", "7");
        snmpTypeCodes.put("OBJECT IDENTIFIER", "0");
        snmpTypeCodes.put("OCTET STRING", "1");
        snmpTypeCodes.put("DISPLAYSTRING", "1");
        snmpTypeCodes.put("PHYSADDRESS", "1");
        snmpTypeCodes.put("IPADDRESS", "8");
        snmpTypeCodes.put("NETWORKADDRESS", "8");
        snmpTypeCodes.put("OPAQUE", "1");
        snmpTypeCodes.put("BITS", "9");
        snmpTypeCodes.put("TESTANDINCR", "2");
    }

    /**
     * Parallel with TOP_NODES_PARENT and TOP_NODES_OIDS: entry i names a node, its parent and the
     * arc appended to the parent's OID. initTopNodes looks parents up in array order, so each
     * parent must be root or appear at an earlier index; mib-2 at index 11, for instance, hangs
     * under mgmt at index 6.
     */
    public static final String[] TOP_NODES_CHILD = {
	"ccitt", "iso", "org", "dod", "internet", "directory", "mgmt", "experimental",
        "private", "snmpV2", "enterprises", "mib-2", "snmpDomains", "snmpProxys", "snmpModules",
        "system", "interfaces", "at", "ip", "icmp", "tcp", "udp", "egp",
        "transmission", "snmp"};
    /**
     * Parent names for TOP_NODES_CHILD; the trailing numbers count entries so far, and each of the
     * three arrays holds 25 entries.
     */
    public static final String[] TOP_NODES_PARENT = {
	"root", "root", "iso", "org", "dod", "internet",    // 6
        "internet", "internet", "internet", "internet",     // 10
        "private", "mgmt", "snmpV2", "snmpV2", "snmpV2",    // 15
        "mib-2", "mib-2", "mib-2", "mib-2", "mib-2",        // 20
        "mib-2", "mib-2", "mib-2", "mib-2", "mib-2"};       // 25 
    public static final String[] TOP_NODES_OIDS = {"0L", "1", "3", "6", "1", "1",
        "2", "3", "4", "6", "1", "1", "1",
        "2", "3", "1", "2", "3", "4", "5",
        "6", "7", "8", "10", "11"};

    /**
     * Reads a caller-supplied Reader at full depth; strict and skipImports keep their current
     * values, and load closes the Reader when parsing ends.
     */
    private MibParser(Reader readerIn, String fileNameIn) throws IOException, MibParseException {
        fileName = fileNameIn;
        depth = DEPTH_ALL;
        load(readerIn);
    }

    /**
     * Full-depth load of a file; with skipImports true the file is parsed but resolveNodes returns
     * without resolving anything.
     */
    private MibParser(String fileNameIn, boolean skipImports, boolean isStrict) throws IOException, MibParseException {
        this(fileNameIn, DEPTH_ALL, skipImports, isStrict);
    }

    /**
     * Partial or full load with import resolution on; it also sets the shared strict flag to true.
     */
    private MibParser(String fileNameIn, int depthIn) throws IOException, MibParseException {
        this(fileNameIn, depthIn, false, true);
    }

    /**
     * Every file-based constructor ends here, assigning the static strict flag before load runs.
     */
    private MibParser(String fileNameIn, int depthIn, boolean nominalLoad, boolean strictness) throws IOException, MibParseException {
        depth = depthIn;
        strict = strictness;
        skipImports = nominalLoad;
        load(fileNameIn);
    }

    /**
     * Returns the parser cached under fileName as given, otherwise parses the reader and caches
     * the result under that same name; the reader is only read when no cached parser exists.
     */
    public static MibParser loadMib(Reader reader, String fileName) throws IOException, MibParseException {
        MibParser p = getMibParser(fileName);
        if (p == null) {
            p = new MibParser(reader, fileName);
        }
        return p;
    }

    /**
     * Parse and load MIB file specified as an argument.
     * This MIB file and any of its dependencies will be loaded in memory.
     * The dependencies are other MIB files declared in IMPORTS section
     *
     * @return MibParser instance
     * @throws MibParseException If MIB has syntax error or some other MIB file referenced
     *                           in import cannot be found
     */
    public static MibParser loadMib(String fileName) throws IOException, MibParseException {
        return loadMib(fileName, true);
    }

    /**
     * The cache is checked under the name as given while load stores absolute paths, so a relative
     * name misses here but still reaches load, which then shares the cached parser's tree instead
     * of parsing again.
     */
    public static MibParser loadMib(String fileName, boolean strict) throws IOException, MibParseException {
        MibParser p = getMibParser(fileName);
        if (p == null) {
            p = new MibParser(fileName, false, strict);
        }
        return p;
    }

    /**
     * Parse MIB file specified as an argument.
     * How far the file is parsed depends on the depth parameter.
     *
     * @return MibParser instance
     * @throws MibParseException If MIB has syntax error or some other MIB file referenced
     *                           in import cannot be found
     */
    public static MibParser loadMib(String fileName, int depth) throws IOException, MibParseException {
        // Always builds a new parser without looking in the cache; with a depth other than
        // DEPTH_ALL the result is not cached, so a later full loadMib parses the file again.
        return new MibParser(fileName, depth);
    }

    /**
     * Remove specific MIB module from memory
     */
    public static void unloadMib(String fileName) {
        // Removal uses the name as given, so it must match the key the parser was cached under,
        // which is the absolute path for file loads.
        MibParser p = getMibParser(fileName);
        String moduleName = null;
        if (p != null) {
            moduleName = p.getMibModuleName();
        }
        if (moduleName != null) {
            parsersByModule.remove(moduleName);
        }
        moduleNamesByFile.remove(fileName);
        parsersByFile.remove(fileName);
    }

    /**
     * Remove all MIB modules from memory
     */
    public static void unloadAllMibs() {
        // Clears the parser caches, searched directories and file listing; knownTopNodes,
        // failedFiles and snmpTypeCodes stay filled.
        parsersByFile.clear();
        parsersByModule.clear();
        moduleNamesByFile.clear();
        mibDirectories.clear();
        releaseStaticMem();
    }

    /**
     * Applies to all parsers until the next file-based constructor overwrites it with its own
     * argument.
     */
    public static void setStrict(boolean b) {
        strict = b;
    }

    public static boolean isMibFileLoaded(String fileName) {
        // True only for a file cached after a full load; partial-depth loads are never recorded
        // here.
        return parsersByFile.containsKey(fileName);
    }

    public static boolean isMibFileLoaded() {
        return !parsersByFile.isEmpty();
    }

    public static MibParser getMibParser(String fileName) {
        return (MibParser) parsersByFile.get(fileName);
    }

    /**
     * Get name of the MIB.
     *
     * @return the Name of MIB module
     */
    public String getMibModuleName() {
        return moduleName;
    }

    /**
     * Return the root node of a Mib Tree
     */
    public MibTreeNode getRoot() {
        return root;
    }

    /**
     * Return a list containing all traps (TrapNode) of this parser
     */
    public Vector getTraps() {
        return traps;
    }

    /**
     * Add specific traps into vector.
     *
     * @param trp Vector contains all traps of specific MIB file
     */
    public void addTraps(Vector trp) {
        traps.addAll(trp);
    }

    /**
     * Runs the whole load: set up top nodes, open the input or reuse a cached tree, parse,
     * resolve, then cache. A parse failure records the file in failedFiles before the exception
     * propagates, and the finally block closes any reader that was opened or supplied.
     */
    private void load(Object fileSpec) throws IOException, MibParseException {
        Reader readerIn = null;
        try {
            initTopNodes(); //init node's oid for standard node names
            if (fileSpec instanceof String) {
                // Using the absolute path makes the cache and failure keys the same whichever
                // relative form the caller used.
                File file = new File((String) fileSpec).getAbsoluteFile();
                fileName = file.getAbsolutePath();
                if (parsersByFile.containsKey(fileName)) {
                    // Not parsed again: this parser shares the loaded one's module, tree and imports.
                    MibParser loaded = getMibParser(fileName);
                    // The fields are assigned the same collection objects, so nodes or traps added
                    // through either parser are seen by both; syntaxes, typeDefinitions and
                    // undefinedNodes are not shared.
                    moduleName = loaded.moduleName; root = loaded.root; nodesByName = loaded.nodesByName;
                    traps = loaded.traps; importsByModule = loaded.importsByModule;
                    return;
                }
                // A file that failed before returns silently with moduleName and root left null;
                // getModuleNameOfFile relies on that null.
                if (failedFiles.contains(fileName)) {
                    return;
                }
                Logger.debug("start loading MIB file:" + file.getAbsolutePath()
                        + ", depth=" + depth);
                if (file.getParentFile() != null) {
                    // The file's directory joins the search path so later imports can be found
                    // among its neighbours.
                    mibDirectories.add(file.getParentFile().getAbsolutePath());
                }
                readerIn = new BufferedReader(new FileReader(file)); //reader for mib file.
            } else if (fileSpec instanceof Reader) {
                readerIn = (Reader) fileSpec;
            }

            lexer = new MibLexer(readerIn);
            try {
                parseHeader();
            } catch (MibParseException e) {
                // Recorded before rethrowing so later loads and import searches skip this file.
                failedFiles.add(fileName);
                throw e;
            }
            // A parse that returns without setting moduleName is treated like a syntax error and
            // recorded as failed.
            if (getMibModuleName() == null) {
                failedFiles.add(fileName);
                throw new MibParseException("No MIB module name", 0);
            }

            // Must run after the whole module is read, because placeholders made for forward
            // references can only be attached once their definitions have been seen.
            resolveNodes(); //updating node storages and references after loading MIB.
            // Syntax entries are looked up only while parsing and resolving, so they are dropped
            // once resolveNodes has finished.
            clearSyntaxes(); //after updating nodes by resolveNodes(), release syntaxes.

            // cache the fully loaded parser
            if (depth == DEPTH_ALL) {
                parsersByFile.put(fileName, this);
            }
            if (moduleName == null) {
                failedFiles.add(fileName);
            }
        } finally {
            if (readerIn != null) {
                readerIn.close();
            }
        }
    }

    private void clearSyntaxes() {
        syntaxes.clear();
    }

    /**
     * Resetting the count to -1 makes the next collectMibFiles rebuild the file listing.
     */
    public static void releaseStaticMem() {
        lastDirectoryCount = -1;
        mibFilePaths.clear();
    }

    /**
     * Builds the shared standard tree; the early return keeps every later load from building it
     * again.
     */
    private static void initTopNodes() {
        if (!knownTopNodes.isEmpty()) {
            return;
        }

        MibTreeNode topNode = new MibTreeNode("root");
        knownTopNodes.put("root", topNode);
        for (int i = 0; i < TOP_NODES_CHILD.length; i++) {
            topNode = new MibTreeNode(TOP_NODES_CHILD[i]);
            // Parents are looked up by name among nodes already built, so array order matters; a
            // missing parent leaves the child unregistered and only logs an error.
            MibTreeNode parent = (MibTreeNode) knownTopNodes.get(TOP_NODES_PARENT[i].toString());

            topNode.setParent(parent);
            if (parent != null) {
                parent.appendChild(topNode);
                // Each OID and full name extends the parent's: mgmt gets internet's OID text plus
                // .2 and a full name of internet's full name plus .mgmt.
                topNode.oid = new SnmpOID(parent.oid.toString()
                        + "." + TOP_NODES_OIDS[i]);
                topNode.fullName = parent.fullName + "." + TOP_NODES_CHILD[i];
                knownTopNodes.put(TOP_NODES_CHILD[i], topNode);
            } else {
                Logger.error("error: " + TOP_NODES_CHILD[i]);
            }
        }
    }

    private void throwParseError(String errMsg, int errorCode) throws MibParseException {
        throwParseErrorDetailed(errMsg, true, null, errorCode);
    }

    private void throwParseErrorDetailed(String errMsg,
            boolean appendLineno,
            String dependsOn,
            int errorCode) throws MibParseException {
        String mibName = getMibModuleName();
        if (mibName == null) {
            mibName = "";
        } else {
            mibName += ": ";
        }
        if (appendLineno) {
            errMsg = mibName + errMsg + ", line " + lexer.lineno();
        } else {
            errMsg = mibName + errMsg;
        }
        MibParseException mibException = new MibParseException(errMsg, lexer.lineno());
        mibException.setImportMibModuleName(dependsOn);
        mibException.setMibModuleName(mibName);
        mibException.setErrorCode(errorCode);
        throw mibException;
    }

    /**
     * Consumes words up to and including the first one equal to untilToken; used to pass over
     * macro bodies and EXPORTS lists.
     */
    private void skipUntil(String untilToken) throws IOException {
        String token;
        while (true) {
            token = nextWord();
            if (token.equals(untilToken)) {
                break;
            }
        }
    }

    /**
     * Called after the first ':' of '::=' has been read; because ':' and '=' are ordinary
     * characters the operator arrives as three tokens. Returns true or throws, so callers can
     * chain it inside a condition.
     */
    private boolean expectAssignment() throws IOException, MibParseException {
        if (!nextWord().equals(":")) {
            throwParseError("Colon expected", MibParseException.SYNTAX_ERROR);
        }
        if (!nextWord().equals("=")) {
            throwParseError("Equals expected", MibParseException.SYNTAX_ERROR);
        }
        return true;
    }

    /**
     * Checks DEFINITIONS, ':', ':', '=' and BEGIN in order; the && chain stops reading at the
     * first mismatch, so a failed check consumes only up to that token.
     */
    private boolean isDefinitionsHeader() throws IOException, MibParseException {
        if ("DEFINITIONS".equals(nextWord()) && ":".equals(nextWord())
                && ":".equals(nextWord()) && "=".equals(nextWord())
                && "BEGIN".equals(nextWord())) {
            return true;
        }
        return false;
    }

    /**
     * Parse header and following definitions in a module of MIB
     */
    private void parseHeader() throws IOException, MibParseException {
        // Set up character ranges.
        lexer.wordChars('#', 'z');

        // treat quotes and punctuation as ordinary chars
        lexer.ordinaryChar('\"');
        // With these as ordinary characters each comes back as its own one-character token, which
        // is why '::=' is read in three pieces and why readQuoted can see an opening quote or
        // parenthesis.
        lexer.ordinaryChar(';');
        lexer.ordinaryChar('(');
        lexer.ordinaryChar(')');
        lexer.ordinaryChar('.');
        lexer.ordinaryChar(',');
        lexer.ordinaryChar(':');
        lexer.ordinaryChar('=');

        String currToken = null;
        String token;
        // The first word is taken as the module name, but moduleName is only assigned after the
        // DEFINITIONS header has been checked.
        if ((token = nextWord()) == null) {
            throwParseError("Expected token not found", MibParseException.SYNTAX_ERROR);
        }
        // Peeks one word; a braced value after the module name is consumed by readQuoted, which
        // rereads the pushed-back brace as its opener.
        String nextToken = nextWord();
        lexer.pushBack();
        if (nextToken.equals("{")) { // skip a braced block after the module name
            readQuoted('{', '}');
        }

        if (!isDefinitionsHeader()) {
            throwParseError("ParseError. Expect  'DEFINITIONS ::= BEGIN'", MibParseException.SYNTAX_ERROR);
        }

        moduleName = token;
        // A module-name read stops here, before root is created.
        if (depth == DEPTH_MODULE_NAME) {
            return;
        }
        root = new MibTreeNode(moduleName);

        currToken = null;
        // Walks the module as a sliding pair of words: currToken is the previous word and token
        // the current one. An unrecognised word simply becomes currToken on the next pass, so
        // after a handler returns its keyword becomes currToken and the next word, normally the
        // next definition's name, becomes token. For 'ifIndex OBJECT-TYPE', currToken is ifIndex
        // when token is OBJECT-TYPE. The loop ends on END or at end of input.
        while (true) {
            if (token == null || token.equals("END")) {
                break;
            }

            currToken = token;

            // Words before each FROM are gathered, and the word after FROM names their source
            // module; the group is merged with any earlier list for that module and a fresh list
            // starts for the next group. For 'IMPORTS a FROM M1 b FROM M2 ;', M1 gets a and M2
            // gets b.
            if (token.equals("IMPORTS")) {
                ArrayList names = new ArrayList();
                while (true) {
                    token = nextWord();
                    if (token.equals("FROM")) {
                        token = nextWord();
                        ArrayList arr = (ArrayList) importsByModule.get(token);
                        if (arr != null) {
                            names.addAll(arr);
                        }
                        importsByModule.put(token, names);
                        names = new ArrayList();
                        continue;
                    }

                    // The semicolon ends the clause; a DEPTH_IMPORTS parse stops here with
                    // importsByModule filled and root already created.
                    if (token.equals(";")) { // end of IMPORTS
                        if (depth == DEPTH_IMPORTS) {
                            Logger.debug("Parsing return after getting imports");
                            return;
                        }
                        break;
                    }
                    names.add(token);
                }
            }

            // At end of input token becomes null, and the loop head then stops.
            if ((token = nextWord()) == null) {
                continue;
            }

            // nextWord has already joined OBJECT IDENTIFIER into one word; the value is parsed
            // only when ':' ':' '=' follow.
            if (token.equals("OBJECT IDENTIFIER")) {
                if (nextWord().equals(":") && expectAssignment()) {
                    parseOidAssignment(currToken);
                }
                continue;
            }

            // A name followed directly by '::=' is a type assignment such as 'Foo ::= INTEGER
            // (0..7)' or a SEQUENCE definition.
            if (!token.equals(":")) {
                // do nothing;   
            } else {
                if (expectAssignment()) {
                    parseTypeDefinition(currToken);
                }
                continue;
            }

            if (token.equals("MODULE-IDENTITY")) {
                parseObjectMacro(token, currToken, OTHER);
                continue;
            }

            if (token.equals("OBJECT-TYPE")) {
                parseObjectMacro(token, currToken, OBJECT_TYPE);
                continue;

            }
            // TRAP-TYPE has its own parser because it carries ENTERPRISE and VARIABLES clauses and
            // ends in a trap number rather than an OID value.
            if (token.equals("TRAP-TYPE")) {
                parseTrapDefinition(token, currToken);
                continue;
            }

            if (token.equals("OBJECT-IDENTITY")) {
                parseObjectMacro(token, currToken, OBJECT_IDENTITY);
                continue;
            }

            if (token.equals("NOTIFICATION-TYPE")) {
                parseObjectMacro(token, currToken, NOTIFICATION);
                continue;
            }

            if (token.equals("MODULE-COMPLIANCE")) {
                parseObjectMacro(token, currToken, OTHER);
                continue;
            }
            if (token.equals("OBJECT-GROUP")) {
                parseObjectMacro(token, currToken, OTHER);
                continue;
            }
            if (token.equals("NOTIFICATION-GROUP")) {
                parseObjectMacro(token, currToken, NOTIFICATION_GROUP);
                continue;
            }

            // Reached when TEXTUAL-CONVENTION follows a word directly, as in its macro definition
            // 'TEXTUAL-CONVENTION MACRO ::= BEGIN ... END'; consuming the macro's own END keeps
            // the loop from ending the module there. 'Name ::= TEXTUAL-CONVENTION' goes through
            // parseTypeDefinition instead.
            if (token.equals("TEXTUAL-CONVENTION")) {
                skipUntil("END");
                continue;
            }

            // The EXPORTS list is skipped through its closing semicolon.
            if (token.equals("EXPORTS")) {
                skipUntil(";");
                continue;
            }
        }
    }

    /**
     * Counts the node itself and each ancestor: a node directly under a root gives 2, a root alone
     * gives 1, and null gives 0.
     */
    private int countAncestors(MibTreeNode node) {
        int cnt = 0;
        while (true) {
            if (node == null) {
                break;
            }
            cnt++;
            node = (MibTreeNode) node.getParent();
        }
        return cnt;
    }

    /**
     * Checks the node itself first, then each ancestor, comparing names with compareTo; null gives
     * false.
     */
    private boolean hasAncestorNamed(MibTreeNode node, Comparable name) {
        while (true) {
            if (node == null) {
                break;
            }
            if (node.getName().compareTo(name) == 0) {
                return true;
            }
            node = (MibTreeNode) node.getParent();
        }
        return false;
    }

    /**
     * Attaches placeholders, fills trap variable OIDs, resolves syntaxes over the tree, then
     * prunes the file listing and drops the OID-keyed nodes. Parsers built for imports or name
     * reads skip all of it.
     */
    private void resolveNodes() throws MibParseException {
        if (skipImports) {
            return;
        }
        // Copy undefined nodes from other parsers		
        if (undefinedNodes.size() > 0) {
            // Placeholders are handled in the order MibNodeComparator gives, each subtree being
            // copied into this tree by addOtherSubTree. A null result means no registered ancestor
            // or iso path was found; strict mode then fails naming the module the name was
            // imported from, otherwise the name is logged and left unresolved.
            ArrayList arr = new ArrayList(undefinedNodes.values());
            Collections.sort(arr, new MibNodeComparator(this));
            Iterator iter = arr.iterator();
            while (true) {
                if (!iter.hasNext()) {
                    break;
                }
                MibTreeNode toResolve = (MibTreeNode) iter.next();
                String nodeName = (String) toResolve.getName();
                MibTreeNode node = addOtherSubTree(toResolve);
                if (node == null) {
                    String importModuleName = findImportSource(nodeName);
                    String msg = this.fileName + " contains unknown mib imports: "
                            + nodeName
                            + ".\nThe corresponding MIB needs to be loaded beforehand or "
                            + "it should be in the same directory as current MIB";
                    if (strict) {
                        throwParseErrorDetailed(msg, false, importModuleName, MibParseException.IMPORT_NOT_FOUND);
                    } else {
                        Logger.error(msg);
                    }
                    continue;
                }
                // When an SNMPv2 notification has been attached as a copy, each trap whose node
                // has the same name is given the attached node through setValue.
                if (toResolve.isSnmpV2TrapNode()) {
                    if (traps != null) {
                        for (int i = 0; i < traps.size(); i++) {
                            TrapNode trap = (TrapNode) traps.get(i);
                            // v1 traps (TRAP-TYPE) hold no node
                            if (trap.node != null && trap.node.getName().equals(node.getName())) {
                                trap.setValue(node);
                            }
                        }
                    }
                }
            }
            undefinedNodes.clear();
        }

        // A trap with a missing variable OID has its variables looked up again by name in the
        // finished tree; the new OIDs are stored on the trap's node, so a trap without a node is
        // left as it is.
        if (traps != null) {
            for (int i = 0; i < traps.size(); i++) {
                TrapNode trap = (TrapNode) traps.get(i);
                String[] variableOIDs = trap.getVariableOIDs();
                if (variableOIDs == null) {
                    continue;
                }
                for (int k = 0; k < variableOIDs.length; k++) {
                    if (variableOIDs[k] == null) {
                        String[] oids = resolveOids(trap.getVariables());
                        if (trap.node != null) {
                            trap.node.setObjectsOIDs(oids);
                            trap.setValue(trap.node);
                        }
                    }
                }
            }
        }
		
        // resolve node syntaxes over the whole tree
        if (root != null) {
            // When the traversal stops with a runtime exception and the resolver has recorded a
            // parseError, that MibParseException is thrown instead; otherwise the runtime
            // exception propagates.
            SyntaxResolver syntaxResolver = new SyntaxResolver(this);
            try {
                CTreeNode.traverse(root, syntaxResolver);
            } catch (RuntimeException ex) {
                if (syntaxResolver.parseError != null) {
                    throw syntaxResolver.parseError;
                }
                throw ex;
            }
        }
        // Failed files are removed from the cached listing so import searches do not read them
        // again until the listing is rebuilt.
        Iterator iterStr = failedFiles.iterator();
        while (true) {
            if (!iterStr.hasNext()) {
                break;
            }
            mibFilePaths.remove(iterStr.next());
        }

        // The OID-keyed nodes only serve renaming while this module is parsed.
        nodesByOid.clear();
    }

    /**
     * Sets whether real syntax names should be resolved
     */
    public static void setToGetRealSyntax(boolean yorn) {
        // Sets the static flag for all parsers.
        realSyntax = yorn;
    }

    /**
     * Handles 'Name ::= ...' assignments. SEQUENCE records nothing; TEXTUAL-CONVENTION scans its
     * clauses up to SYNTAX; any other type records the name with its base type and an optional
     * range or enumeration. Each recorded type also goes into snmpTypeCodes under its upper-case
     * name so toSyntaxCode can follow it.
     */
    private void parseTypeDefinition(String currToken)
            throws IOException, MibParseException {
        String token = null, nextToken = null;
        MibObjectType objType;
        boolean complexType = false;
        token = nextWord();

        // nextWord already joins OCTET STRING, so a bare OCTET arrives only when some other word
        // follows it, and this branch then throws unless the next word is STRING.
        if (token.equals("OCTET")) {
            if (!nextWord().equals("STRING")) {
                throwParseError("Expect STRING", MibParseException.SYNTAX_ERROR);
            }
            token = "OCTET STRING";
        } else if (token.equals("SEQUENCE")) {
            // The SEQUENCE body is not consumed here; the module loop then reads its words as
            // ordinary pairs.
            complexType = true;
        } else if (token.equals("TEXTUAL-CONVENTION")) {
            objType = new MibObjectType();
            objType._name = currToken;
            // parse other properties
            int line = -1;
            String dn = null, ty = null, sy = null;
            token = nextWord();
            while (true) {
                // A keyword is examined only when it is the first token read on a new line, so
                // DESCRIPTION or SYNTAX placed after another clause on the same line is not seen.
                // The loop ends only after a SYNTAX clause has been handled.
                if (line != lexer.lineno()) {
                    line = lexer.lineno();
                    // The description comes back with its quotes and may span lines, which moves
                    // the lexer past the current line.
                    if (token.equals("DESCRIPTION")) {
                        token = dn = readQuoted('\"', '\"');
                        objType._description = dn;
                    }
                    if (token.equals("SYNTAX")) {
                        token = ty = nextWord();
                        if (ty.equals("OCTET")) {
                            if (!nextWord().equals("STRING")) {
                                throwParseError("Expect STRING", MibParseException.SYNTAX_ERROR);
                            }
                            ty = "OCTET STRING";
                        }
                        objType._type = ty;
                        // get list and ranges

                        nextToken = nextWord();
                        lexer.pushBack();
                        Syntax syntax = null;
                        // An enumeration is stored in syntaxes under the convention's name, so an
                        // OBJECT-TYPE whose SYNTAX names this type reuses it; a range stays only
                        // on the MibObjectType.
                        if (nextToken.equals("{")) {
                            sy = readQuoted('{', '}');
                            syntax = new Syntax(ty, sy);
                            // enumerated syntax is kept under the type name
                            syntaxes.put(currToken, syntax);
                        } else if (nextToken.equals("(")) {
                            sy = readQuoted('(', ')');
                            syntax = new Syntax(ty, sy);
                        } else {
                            syntax = new Syntax(ty, null);
                        }
                        objType._syntax = syntax;
                        this.typeDefinitions.add(objType);
                        // For 'TruthValue ::= TEXTUAL-CONVENTION ... SYNTAX INTEGER { true(1),
                        // false(2) }' this maps TRUTHVALUE to INTEGER, which toSyntaxCode then
                        // follows to 2.
                        snmpTypeCodes.put(objType._name.toUpperCase(), objType._type.toUpperCase());
                        break;
                    }
                }
                token = nextWord();
            }
            return;
        }
        if (!complexType) {

            objType = new MibObjectType();
            objType._name = currToken;
            objType._type = token;

            // Peeking and pushing back leaves the opener for readQuoted, or leaves the next
            // definition's name for the module loop when no range or enumeration follows.
            token = nextWord();
            lexer.pushBack();

            Syntax syntax = null;
            if (token.equals("(")) {
                String sy = readQuoted('(', ')');
                syntax = new Syntax(objType._type, sy);
            } else if (token.equals("{")) {
                // this is syntax for this mib node, put it to syntaxes
                String sy = readQuoted('{', '}');
                syntax = new Syntax(objType._type, sy);
                syntaxes.put(currToken, syntax);
            } else {
                syntax = new Syntax(objType._type, null);
            }
            objType._syntax = syntax;

            this.typeDefinitions.add(objType);
            snmpTypeCodes.put(objType._name.toUpperCase(), objType._type.toUpperCase());
        }

    }

    /**
     * Reads only the header (DEPTH_MODULE_NAME), and imports are skipped. Returns null
     * for failed or unreadable files.
     */
    private String getModuleNameOfFile(String fileName) {
        // Reads the file at DEPTH_MODULE_NAME with imports skipped and caches the name in
        // moduleNamesByFile. That parser is not cached itself, and any exception, a missing file
        // included, gives null.
        String mibModuleName = null;
        mibModuleName = (String) moduleNamesByFile.get(fileName);
        if (mibModuleName != null) {
            return mibModuleName;
        }
        if (failedFiles.contains(fileName)) {
            return null;
        }

        MibParser p;
        try {
            p = new MibParser(fileName, DEPTH_MODULE_NAME, true, strict);
        } catch (Exception ex) {
            return null;
        }
        mibModuleName = p.getMibModuleName();
        Logger.debug("retrieve Mib Module Name. fileName:" + fileName);
        if (mibModuleName != null) {
            moduleNamesByFile.put(fileName, mibModuleName);
        }

        return mibModuleName;
    }

    /**
     * Scans every import list, comparing names without regard to case, and returns the source
     * module of the first match in the table's iteration order, or null when the name was not
     * imported.
     */
    private String findImportSource(String name) {
        Iterator it = importsByModule.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry me = (Map.Entry) it.next();
            String moduleName = (String) me.getKey();
            ArrayList values = (ArrayList) me.getValue();
            Iterator vit = values.iterator();
            while (vit.hasNext()) {
                String importName = (String) vit.next();
                if (importName.equalsIgnoreCase(name)) {
                    return moduleName;
                }
            }
        }
        return null;
    }

    /**
     * The listing is rebuilt only when the number of directories has changed since the last call;
     * directories are expanded through FileUtil.getFileNames and plain files are added by absolute
     * path, while other paths are ignored.
     */
    private HashSet collectMibFiles() {
        if (mibDirectories.size() == lastDirectoryCount) {
            return mibFilePaths;
        }
        lastDirectoryCount = mibDirectories.size();
        mibFilePaths.clear();
        Iterator iter = mibDirectories.iterator();
        while (true) {
            if (!iter.hasNext()) {
                break;
            }
            // we'll check all files in all directories
            String fn = (String) iter.next();
            File file = new File(fn);
            if (file.isDirectory()) {
                String names[] = FileUtil.getFileNames(fn, true);
                for (int i = 0; i < names.length; i++) {
                    mibFilePaths.add(names[i]);
                }
            } else if (file.isFile()) {
                mibFilePaths.add(file.getAbsolutePath());
            }
        }

        return mibFilePaths;
    }

    /**
     * Finds the module the name was imported from, reads the module name of each known MIB file,
     * and for each match copies into this tree every name imported from that module, not only the
     * one asked for. The module's parser comes from parsersByModule or is built with skipImports
     * set, which also caches it by file. Returns the node now registered under nodeName, or null.
     */
    private MibTreeNode loadNodeFromImports(String nodeName) {
        // First - search with some clues about where we could find a missing node
        String moduleName = findImportSource(nodeName);
        if (moduleName == null) {
            return null;
        }

        // look for suitable module in known mib files
        HashSet files = collectMibFiles();
        Iterator iter = files.iterator();

        String mibModuleName = null;
        while (true) {
            if (!iter.hasNext()) {
                break;
            }
            String fileName = (String) iter.next();

            // Each candidate file is checked, once per file thanks to moduleNamesByFile, and the
            // scan goes on after a match.
            mibModuleName = getModuleNameOfFile(fileName);
            // this mib is imported from
            if (moduleName.equals(mibModuleName)) {
                if (failedFiles.contains(mibModuleName)) {
                    continue;
                }

                // look for module name in cache
                MibParser parser = null;
                ArrayList imp = (ArrayList) importsByModule.get(mibModuleName);
                if (imp != null) {
                    // A parser built here is a full-depth load whose own undefined names stay
                    // unresolved, while its defined nodes can still be copied.
                    parser = (MibParser) parsersByModule.get(mibModuleName);
                    if (parser == null) {
                        try {
                            parser = new MibParser(fileName, true, strict);
                        } catch (Exception ex) {
                            // source file contains errors
                            Logger.error(ex);
                            continue;
                        }
                    }

                    // Names already registered here are skipped, and imported words that are not
                    // nodes, such as type names, find nothing in the other parser.
                    Iterator it = imp.iterator();
                    while (it.hasNext()) {
                        String name = (String) it.next();
                        if (nodesByName.containsKey(name)) {
                            continue;
                        }
                        MibTreeNode node = (MibTreeNode) parser.nodesByName.get(name);
                        if (node == null) { // some import entry may be classes, not nodes
                            continue;
                        }
                        // For a table column, the subtree two levels up is copied instead of the
                        // column alone.
                        if (node.isTableColumnNode()) {
                            MibTreeNode n = (MibTreeNode) node.getParent();
                            n = (MibTreeNode) n.getParent();
                            addOtherSubTree(n);
                        } else {
                            addOtherSubTree(node);
                        }
                    }
                    parsersByModule.put(mibModuleName, parser);
                }
            }
        }

        MibTreeNode node = (MibTreeNode) nodesByName.get(nodeName);
        // A name that is neither a node nor a known type may trigger the prompt; when the user
        // adds a path the search runs again, rebuilding the listing if the directory count grew.
        if (node == null && snmpTypeCodes.get(nodeName) == null) {
            if (promptForMissingMib(nodeName)) {
                return loadNodeFromImports(nodeName);
            }
            node = null;
        }
        return node;
    }

    /**
     * Copies otherNode's path into this tree, then recurses into its first child and its next
     * sibling, so the node's whole subtree and every later sibling of it are copied. A path that
     * cannot be attached makes the whole call return null; otherwise the result is this tree's
     * node with otherNode's name.
     */
    public MibTreeNode addOtherSubTree(MibTreeNode otherNode) {
        MibTreeNode resultNode = cacheNodePath(otherNode);
        if (resultNode == null) {
            return null;
        }

        MibTreeNode child = (MibTreeNode) otherNode.getFirstChild();
        if (child != null) {
            if (addOtherSubTree(child) == null) {
                return null;
            }
        }
        MibTreeNode sibling = (MibTreeNode) otherNode.getNextSibling();
        if (sibling != null) {
            if (addOtherSubTree(sibling) == null) {
                return null;
            }
        }
        return resultNode;
    }

    /**
     * Lookup order: this parser's nodes, the shared standard nodes (their path copied into this
     * tree), names fetched from imported modules, and last a marked placeholder kept in
     * undefinedNodes. The placeholder is reused on later lookups, and anything built beneath it
     * stays undefined until resolveNodes.
     */
    private MibTreeNode getOrCreateNode(String nodeName) throws MibParseException {
        MibTreeNode node = (MibTreeNode) nodesByName.get(nodeName);
        if (node == null) {
            node = (MibTreeNode) knownTopNodes.get(nodeName);
            if (node == null) {
                node = loadNodeFromImports(nodeName);
                if (node == null) {
                    node = (MibTreeNode) undefinedNodes.get(nodeName);
                    if (node != null) { // already marked
                        return node;
                    }
                    node = new MibTreeNode(nodeName, root);
                    node.marked = true;
                    undefinedNodes.put(nodeName, node);
                    return node;
                }
                return node;
            } else {
                // Copying the standard path means enterprises brings copies of its ancestors up to
                // iso under this root; a standard node outside iso, such as ccitt, gives null.
                node = cacheNodePath(node);
            }
        }

        return node;
    }

    /**
     * Only existing paths are added, in absolute form; a file path is kept as well, and
     * collectMibFiles then lists it directly.
     */
    public static void addMibDirectory(String dir) {
        File f = new File(dir);
        if (!f.exists()) {
            return;
        }
        mibDirectories.add(f.getAbsolutePath());
    }

    private static Frame parentFrame = null;

    /**
     * Owner window for the dialogs shown by promptForMissingMib.
     */
    public static void setParentFrame(Frame frame) {
        parentFrame = frame;
    }

    /**
     * Asks again until an existing path is entered or the dialog is cancelled; for a file its
     * directory is added to mibDirectories, for a directory the directory itself. True means the
     * search may be retried.
     */
    private boolean promptForMissingMib(String nodeName) {
        if (!promptForMissingMibs) {
            return false;
        }

        File f;
        String fileName;
        while (true) {
            fileName = JOptionPane.showInputDialog(parentFrame,
                    "\"" + nodeName + "\" object not found in known MIBs.\n Please specifiy a directory or a MIB file which defines it.\n");
            if (fileName == null) {
                return false;
            }
            f = new File(fileName);
            if (f.exists()) {
                break;
            }

            JOptionPane.showMessageDialog(parentFrame, "File or directory not found");
        }

        f = f.getAbsoluteFile();
        if (f.isFile()) {
            if (f.getParentFile() == null) {
                return true;
            }
            mibDirectories.add(f.getParentFile().getAbsolutePath());
        } else {
            mibDirectories.add(f.getAbsolutePath());
        }

        return true;
    }

    /**
     * Walks up from otherNode toward its tree's root, copying each node this parser does not know
     * by name and chaining the copies, until it meets a registered name; the chain is then hung
     * under that node with OIDs adjusted. For a path ending enterprises.acme.acmeX where only
     * enterprises is known, copies of acmeX and acme are made, acme goes under enterprises, and
     * the acmeX copy is returned. With no registered name met, the chain is attached under root
     * only if its top is iso; otherwise null.
     */
    private MibTreeNode cacheNodePath(MibTreeNode otherNode) {
        MibTreeNode otherRoot = (MibTreeNode) otherNode.getRoot();
        Comparable name = otherNode.getName();
        MibTreeNode otherNodeCached = null;
        MibTreeNode otherParent = null;
        MibTreeNode otherNodePrevCached = null;
        MibTreeNode currentNode = otherNode;
        while (true) {
            if (currentNode == null) {
                break;
            }
            if (currentNode == otherRoot) {
                break;
            }

            // The first registered node ends the walk; if otherNode itself is registered, the
            // existing node is returned and nothing is copied.
            otherNodeCached = (MibTreeNode) nodesByName.get(currentNode.getName());
            if (otherNodeCached != null) {
                if (otherNodePrevCached != null) {
                    // adjust the oid
                    adjustOid(otherNodeCached, otherNodePrevCached);
                    otherNodeCached.appendChild(otherNodePrevCached);
                }
                return (MibTreeNode) nodesByName.get(name);
            }

            // Each copy is registered by name at once, so later calls find it and stop there.
            otherNodeCached = new MibTreeNode(currentNode.getName(), this.root);
            MibTreeNode.shallowCopy(currentNode, otherNodeCached);
            nodesByName.put(otherNodeCached.getName(), otherNodeCached);
            if (otherNodePrevCached != null) {
                otherNodeCached.appendChild(otherNodePrevCached);
                adjustOid(otherNodeCached, otherNodePrevCached);
            }
            otherParent = (MibTreeNode) currentNode.getParent();
            otherNodePrevCached = otherNodeCached;
            currentNode = otherParent;
        }

        if (otherNodePrevCached.getName().compareTo("iso") == 0) {
            root.appendChild(otherNodePrevCached);
            return (MibTreeNode) nodesByName.get(name);
        }

        return null;
    }

    /**
     * When the child's OID is shorter than the parent's, the child gets the parent's OID plus its
     * own last arc and a full name built from the parent's. Parent 1.3.6.1.4.1.9 and child 5.2
     * give 1.3.6.1.4.1.9.2; a child already as long as the parent is left unchanged.
     */
    private static void adjustOid(MibTreeNode n1, MibTreeNode n2) {
        if (n2.oid.getLength() >= n1.oid.getLength()) {
            return;
        }
        SnmpOID newOid = new SnmpOID(n1.oid);
        SnmpOID oid2 = n2.oid;
        long t = oid2.get(oid2.getLength() - 1);
        newOid.append(new long[]{t});
        n2.oid = newOid;
        n2.fullName = n1.fullName + "." + n2.getName();
    }

    /**
     * Set description for MACRO
     */
    private void setNodeDescription(String name, String descr)
            throws IOException, MibParseException {
        // The OID value is parsed first so the node exists before the description is attached; the
        // node may sit in undefinedNodes while its parent is a placeholder, and a null description
        // is passed through.
        parseOidAssignment(name);
        MibTreeNode cn = (MibTreeNode) nodesByName.get(name);
        if (cn == null) {
            cn = (MibTreeNode) undefinedNodes.get(name);
        }
        if (cn != null) {
            cn.setDescription(descr);
        }
    }

    /**
     * Parses the braced OID value after '::=' and creates the nodes it names. Elements are first
     * gathered into indices, each label before its number; then each number yields a node under
     * the previous one, named by its label, by currentToken when last, or by the running name plus
     * '-number' when unlabeled. Returns the node for currentToken, or null.
     */
    private MibTreeNode parseOidAssignment(String currentToken)
            throws IOException, MibParseException {
        String par = null;
        // Discards the opening brace.
        nextWord();
        par = nextWord(); // this is parent token
        String token = nextWord(); // this is id
        boolean isGroupNode = false;
        String nextToken = nextWord();
        // A value of exactly two elements, as in '{ enterprises 9 }', marks the new nodes as group
        // nodes.
        if (nextToken.equals("}")) {
            isGroupNode = true;
        }
        if (token.equals("(")) { // in case of see iso(1)
            // For '{ iso(1) org(3) dod(6) }' the first parenthesis and number are skipped, and the
            // loop below turns the rest into iso, org, 3, dod, 6, since parentheses only set a
            // flag.
            nextToken = nextWord(); // closing parenthesis
            token = nextWord();
            nextToken = nextWord();
        }

        Vector indices = new Vector();
        indices.add(par);
        indices.add(token);

        // set after a parenthesis, so that the following label is not merged with a number
        boolean openOrClosedParen = false;
        while (true) {
            String lastItem = null;
            if (nextToken.equals("}")) {
                break;
            }
            if (nextToken.equals("(") || nextToken.equals(")")) {
                openOrClosedParen = true;
            } else {
                // A word right after a number with no parenthesis between is glued to it,
                // rebuilding a label the tokenizer split: 9abc arrives as 9 and abc and becomes
                // the label 9abc.
                if (!StrUtil.isDigit(nextToken) && !openOrClosedParen) {
                    lastItem = (String) indices.get(indices.size() - 1);
                    if (StrUtil.isDigit(lastItem)) {
                        indices.remove(indices.size() - 1);
                        nextToken = lastItem + nextToken;
                    }
                }
                indices.add(nextToken);
                openOrClosedParen = false;
            }
            nextToken = nextWord();
        }

        String topName = (String) indices.get(0);
        // A value starting with a number is accepted only when that number is 1, and is rewritten
        // with labels for the arcs below iso. '{ 1 3 6 1 2 5 }' becomes iso, org, 3, dod, 6,
        // internet, 1, mgmt, 2, 5, so node 5 is created under mgmt. The last arc never gets a
        // label, and any other leading number returns null.
        if (StrUtil.isDigit(topName)) {  // some MIBS may not contain "iso" node
            if (topName.equals("1")) {
                topName = "iso";
                int size = indices.size();
                Vector labeled = new Vector();
                labeled.add("iso");
                for (int i = 1; i < size; i++) {
                    String curName = (String) indices.get(i);
                    if (i != size - 1) {
                        if (i == 1 && curName.equals("3")) {
                            labeled.add("org");
                        } else if (i == 2 && curName.equals("6")) {
                            labeled.add("dod");
                        } else if (i == 3 && curName.equals("1")) {
                            labeled.add("internet");
                        } else if (i == 4 && curName.equals("2")) {
                            labeled.add("mgmt");
                        }
                    }
                    labeled.add(curName);
                }
                indices.clear();
                indices = labeled;
            } else {
                return null;
            }
        }

        // Finding the top name may pull it from imports or leave a placeholder, in which case
        // everything built below it is filed in undefinedNodes.
        MibTreeNode topNode = getOrCreateNode(topName);
        if (topNode == null) {
            throwParseError("Error in mib node : " + par + " not found", 2);
            return null;
        }
        String fullName = topName;

        int cnt = indices.size();
        String label = null;
        // A label is held until the number after it and cleared once that number is used, so it
        // never names a later arc.
        for (int i = 1; i < cnt; i++) {
            String nextName = (String) indices.get(i);
            if (!StrUtil.isDigit(nextName)) {
                // a label, named by the number that follows it
                label = nextName;
                continue;
            }
            boolean omittedLabel = false;

            // The final number always takes currentToken; before that, the held label, or, when
            // none, the running name plus '-number'. For '{ base 7 2 }' defining fooX, node base-7
            // is created under base and fooX under it.
            if (i == cnt - 1) {
                fullName = currentToken;
            } else if (label == null) {
                // this happens when the names aren't provided,
                // like myAlarms OBJECT IDENTIFIER ::= {dot 0 1} ;
                omittedLabel = true;
                fullName = fullName + "-" + nextName;
            } else {
                fullName = label;
            }
            // An existing node of that name becomes the next parent, so a prefix shared by several
            // definitions is created once.
            MibTreeNode curNode = (MibTreeNode) nodesByName.get(fullName);

            if (curNode == null) {
                boolean reused = false;
                // The OID is the parent's OID text plus the number: a parent at 1.3.6.1.4.1 and
                // number 9 give 1.3.6.1.4.1.9.
                SnmpOID oid = new SnmpOID(topNode.oid + "." + nextName);
                if (!omittedLabel) {
                    // A labeled node first looks for an unlabeled one at the same OID; if found,
                    // that node is renamed and reused rather than duplicated.
                    MibTreeNode reusedNode = (MibTreeNode) nodesByOid.get(oid);
                    if (reusedNode != null) { // a node created without label is named now
                        reusedNode.setName(fullName);
                        curNode = reusedNode;
                        reused = true;
                    }
                }
                if (!reused) {
                    curNode = new MibTreeNode(fullName);
                    topNode.appendChild(curNode);
                    curNode.oid = oid;
                    curNode.fullName = topNode.fullName + "." + fullName;
                }
                // Each node newly created or renamed by this value takes the group flag of the
                // whole value.
                curNode.groupNode = isGroupNode;

                // Only unlabeled nodes are keyed by OID, so a later labeled definition can claim
                // them.
                if (omittedLabel) {
                    nodesByOid.put(oid, curNode);
                }

                if (!isInUndefinedSubtree(curNode)) { // cache nodes which haven't undefined nodes in them
                    nodesByName.put(fullName, curNode);
                } else {
                    // anything what is possibly undefined is stored for later resolving
                    undefinedNodes.put(fullName, curNode);
                }
            }
            topNode = curNode;
            label = null;
        }

        // Both maps are checked because the node may have been filed as undefined.
        MibTreeNode result = (MibTreeNode) nodesByName.get(currentToken);
        if (result == null) {
            result = (MibTreeNode) undefinedNodes.get(currentToken);
        }
        return result;
    }

    /**
     * Reads the clauses of a macro invocation such as OBJECT-TYPE up to its '::=', then creates
     * the node from the OID value and copies the clause values onto it. Unrecognised clauses pass
     * one word at a time, a quoted value such as REFERENCE text being a single word. When the word
     * after the macro name is MACRO, the macro's definition is skipped through END.
     */
    private void parseObjectMacro(String macroName, String currentToken, byte nodeType)
            throws IOException, MibParseException {
        String token;
        String descr = null,
                access = null,
                stat = null,
                type = null;
        Syntax syntax = null;
        String augments = null,
                auxIndice[] = null;
        boolean implied = false;
        String[] objects = null;
        String nextToken = null;
        boolean isTableColumn = false;

        int i = 1;
        token = macroName;
        while (true) {
            if (token.equals("DESCRIPTION")) {
                token = descr = readQuoted('\"', '\"');
            } else if (token.equals("ACCESS") || token.equals("MAX-ACCESS")) {
                token = access = nextWord();
            } else if (token.equals("STATUS")) {
                token = stat = nextWord();
            } else if (token.equals("SYNTAX")) {
                // nextWord joins SEQUENCE OF, so a table's SYNTAX becomes e.g. 'SEQUENCE OF
                // FooEntry' and the node is flagged as a table; the entry name is pushed back as
                // well and later passes through the loop as an ordinary word.
                token = type = nextWord();
                nextToken = nextWord();
                if (type.equals("SEQUENCE OF")) {
                    isTableColumn = true;
                    type += " " + nextToken;
                }
                lexer.pushBack();

                // get syntax or object enumeration if it follows the type
                // in this case syntax will appear as
                // "Counter32 { bgpEstablished(1), bgpStarted(2) }" and so on
                Syntax prevDefined = (Syntax) syntaxes.get(type);
                // A type that a type assignment in this module gave an enumeration reuses that
                // stored syntax; otherwise a following enumeration or range is read here.
                if (prevDefined != null) {
                    syntax = prevDefined;
                } else {
                    if (nextToken.equals("{")) {
                        String range = readQuoted('{', '}');
                        syntax = new Syntax(type, range);
                    } else if (nextToken.equals("(")) {
                        // get range if any.
                        String range = readQuoted('(', ')');
                        // and they appear like this:
                        // "enterpriseCodeOffset INTEGER (0..65535), "
                        syntax = new Syntax(type, range);
                    } else {
                        syntax = new Syntax(type, null);
                    }
                }
            } else if (token.equals("INDEX")) {
                nextToken = readQuoted('{', '}');
                // readQuoted returns the text with its braces, hence the substring. For 'INDEX {
                // fooIndex, IMPLIED fooName }' the last entry becomes fooName and implied is set.
                auxIndice = StringSplitter.parse(nextToken.substring(1, nextToken.length() - 1), ',', true);
                String lastName = auxIndice[auxIndice.length - 1];
                if (lastName.indexOf("IMPLIED") >= 0) {
                    auxIndice[auxIndice.length - 1] = StrUtil.remove(lastName, "IMPLIED").trim();
                    implied = true;
                }
            } else if (token.equals("AUGMENTS")) {
                nextToken = readQuoted('{', '}');
                augments = nextToken.substring(1, nextToken.length() - 1).trim();
                // The augmented entry is fetched from imported modules when it is not yet known
                // here; the return value is not needed.
                findFirstKnownNode(new String[]{augments});
            } else if (token.equals("OBJECTS")) {
                nextToken = readQuoted('{', '}');
                objects = StringSplitter.parse(nextToken.substring(1, nextToken.length() - 1), ',', true);
            }

            token = nextWord();
            // Only the word right after the macro name is checked for MACRO.
            if (i++ == 1 && token.equals("MACRO")) {
                skipUntil("END");
                return;
            }
            if (token == null) {
                return; // end of file without END?
            }
            // The clause loop ends at '::='; the OID value is parsed afterwards.
            if (token.equals(":") && expectAssignment()) {
                break;
            }
        }

        // MODULE-IDENTITY only creates its node and sets a description; its other clauses are not
        // stored.
        if (macroName.equals("MODULE-IDENTITY")) {
            setNodeDescription(currentToken, descr);
            return;
        }
        if (currentToken.equals("::=")) { // handle special case
            return;
        } else if (currentToken.equals("zeroDotZero")) {
            // this is special case, it is not defined by standard MIB.
            // Usually it is 0.0
            return;
        } else {
            MibTreeNode node = parseOidAssignment(currentToken);
            if (node != null) {
                CTreeNode parent = (MibTreeNode) node.getParent();
                node.setNodeType(nodeType);
                node.setDescription(descr);
                node.setAccess(access);
                node.setStatus(stat);
                node.setSyntaxType(type);
                if (type != null) {
                    boolean entryStatus = type.equals("EntryStatus");
                    // A RowStatus or EntryStatus column reports its OID to the node two levels up,
                    // and EntryStatus is flagged there.
                    if (type.equals("RowStatus") || entryStatus) {
                        MibTreeNode entry = (MibTreeNode) parent.getParent();
                        entry.setRowStatusOID(node.getOID());
                        entry.setEntryStatus(entryStatus);
                    }
                }
                node.setSyntax(syntax);
                isInUndefinedSubtree(node);

                node.setTableNode(isTableColumn);

                node.setAugments(augments);
                node.setIndice(auxIndice);
                // Index objects unknown here are fetched from imported modules; only that side
                // effect is used.
                findFirstKnownNode(auxIndice);
                node.setImplied(implied);
                node.setObjects(objects);

                // OBJECTS are resolved against the tree as it stands now, so names not yet defined
                // get null slots.
                if (node.getNodeType() == NOTIFICATION) {
                    if (objects != null) {
                        node.setObjectsOIDs(resolveOids(objects));
                    }
                    traps.add(new TrapNode(node));
                }
            }
        }
    }

    /**
     * Returns whether the node or one of its ancestors below the root
     * is marked as undefined
     */
    private boolean isInUndefinedSubtree(MibTreeNode node) {
        // Walks from the node up to, but not including, root and reports whether any node on the
        // way is a marked placeholder; null or root itself gives false.
        boolean marked = false;
        while (true) {
            if (marked == true) {
                break;
            }
            if (node == null) {
                break;
            }
            if (node == root) {
                break;
            }

            if (node.marked) {
                marked = true;
                break;
            }
            node = (MibTreeNode) node.getParent();
        }
        return marked;
    }

    /**
     * For each name not yet registered here, tries loadNodeFromImports and returns the first node
     * it finds; registered names are skipped, so the result is null when all are known or none can
     * be found.
     */
    MibTreeNode findFirstKnownNode(String[] target) {
        if (target == null) {
            return null;
        }
        for (int i = 0; i < target.length; i++) {
            MibTreeNode node = (MibTreeNode) nodesByName.get(target[i]);
            if (node == null) {
                node = loadNodeFromImports(target[i]);
                if (node != null) {
                    return node;
                }
            }
        }
        return null;
    }

    /**
     * Passes each name to root.search; the result has one slot per name, left null when nothing is
     * found. A scalar gets '.0' appended, so a scalar at OID x yields x.0, while other nodes give
     * their OID alone.
     */
    private String[] resolveOids(String[] variables) {
        String result[] = new String[variables.length];
        for (int i = 0; i < variables.length; i++) {
            CTreeNode n = root.search(variables[i]);
            if (n == null) {
                continue;
            }
            String s = ((MibTreeNode) n).getOID().toString();
            if (((MibTreeNode) n).isScalarNode()) {
                s += ".0";
            }
            result[i] = s;
        }
        return result;
    }

    /**
     * parses trap definitions
     */
    private void parseTrapDefinition(String macroName, String currentToken)
            throws IOException, MibParseException {
        // Parses a TRAP-TYPE invocation: VARIABLES become names and OIDs, ENTERPRISE an enterprise
        // name and OID, DESCRIPTION its text, and the number after '::=' the trap number. A
        // following MACRO means the macro's own definition, which is skipped.
        TrapNode trapNode = new TrapNode();

        // beginning of TRAP-TYPE macro
        String token = nextWord();

        String nextToken = null;
        String variableList = null;
        if (token.equals("MACRO")) {
            skipUntil("END");
            return;
        }

        trapNode.setName(currentToken);
        // As in the module loop, token is the word before nextToken, so each pass consumes one
        // word and a clause keyword is acted on when it comes up as token.
        while (token != null) {
            if (token.equals("VARIABLES")) {
                nextToken = readQuoted('{', '}');
                variableList = nextToken.substring(1, nextToken.length() - 1);
                trapNode.variables = StringSplitter.parse(variableList, ',', true);
                if (trapNode.variables != null) {
                    trapNode.variableOIDs = new String[trapNode.variables.length];
                    for (int i = 0; i < trapNode.variables.length; i++) {
                        // trap arguments may look like this:
                        // std.devMPPhyEntry.devMPPhyIndex
                        // so everything up to the first dot is cut off and ignored.
                        int pos = trapNode.variables[i].indexOf(".");
                        if (pos > 0) {
                            trapNode.variables[i] = trapNode.variables[i].substring(pos + 1);
                        }
                        // A variable not yet defined gets a placeholder from getOrCreateNode
                        // rather than failing the parse.
                        MibTreeNode node = getOrCreateNode(trapNode.variables[i]);
                        if (node != null) {
                            trapNode.variableOIDs[i] = node.getOID().toString();
                        }
                    }
                }
                // variableList serves as a dummy token: it is neither ":" nor a clause keyword, so
                // the next pass reads a fresh word.
                nextToken = variableList;
            } else {
                nextToken = nextWord();
                if (token.equals("ENTERPRISE")) {
                    // parse enterprise OID. The enterprise may not be defined yet,
                    // in this case its OID stays unknown here.
                    // e.g
                    // auxiliaryNotifications ENTERPRISE csccmTraps
                    // csccmTraps OBJECT IDENTIFIER ::= { ccmInternal 1 }
                    trapNode.enterprise = nextToken;
                    // The name snmp maps to a fixed OID string; any other name is looked up, with
                    // a placeholder made when undefined. '{ name }' is accepted too: the word
                    // inside the braces is used and the closing brace consumed.
                    if (nextToken.equals("snmp")) {
                        trapNode.enterpriseOID = ".1.3.6.1.2.1.11";
                    } else {
                        if (nextToken.equals("{")) {
                            trapNode.enterprise = nextWord(); // enterprise OID
                            nextWord();
                        }
                        MibTreeNode node = getOrCreateNode(trapNode.enterprise);
                        if (node != null) {
                            trapNode.enterpriseOID = node.getOID().toString();
                        }
                    }
                } else if (token.equals("DESCRIPTION")) {
                    // The description arrives as one word because nextRawToken reads quoted
                    // strings whole.
                    trapNode.description = nextToken;
                }
            }
            token = nextToken;
            if (":".equals(token) && expectAssignment()) {
                break;
            }
        }

        // The word after '::=' must be a decimal integer, otherwise Integer.parseInt throws
        // NumberFormatException.
        trapNode.setTrapNumber(Integer.parseInt(nextWord()));
        traps.add(trapNode);
    }

    private String nextWord() throws IOException {
        return nextWordToken();
    }

    /**
     * Joins OBJECT IDENTIFIER, OCTET STRING and SEQUENCE OF into one word with a single space,
     * peeking one raw token and pushing it back when it does not complete the pair; only one token
     * can be pushed back, so each check peeks once.
     */
    private String nextWordToken() throws IOException {
        String t = nextRawToken();
        if (t == null) {
            return null;
        }

        // IDENTIFIER and STRING are matched by prefix, while OF must match exactly.
        if (t.equals("OBJECT")) {
            String t1 = nextRawToken();
            if (t1.startsWith("IDENTIFIER")) {
                return new String(t + " " + t1);
            }
            lexer.pushBack();
        }

        if (t.equals("OCTET")) {
            String t1 = nextRawToken();
            if (t1.startsWith("STRING")) {
                return new String(t + " " + t1);
            }
            lexer.pushBack();
        }

        if (t.equals("SEQUENCE")) {
            String t1 = nextRawToken();
            if (t1.equals("OF")) {
                return new String(t + " " + t1);
            }
            lexer.pushBack();
        }

        return t;
    }

    /**
     * Returns the next meaningful token as text: a whole quoted string with its quotes, a word, a
     * number as int text, or a one-character string; '--' comments are skipped and null means end
     * of input.
     */
    private String nextRawToken() throws IOException {
        String token = null;
        while (true) {
            // Every token first goes through readQuoted, which pushes back anything that is not a
            // quote, so quoted strings always arrive as one token.
            token = readQuoted('\"', '\"');
            if (token != null) {
                return token;
            }
            int tt = lexer.nextToken();
            if (tt == StreamTokenizer.TT_EOF) {
                token = null;
                break;
            }
            // A comment shows up as '-' followed by '-', or by a negative number when its text
            // starts with digits: '--5' reads as '-' and then -5. The rest of the line is read off
            // and the first token of the next line pushed back; a lone '-' is dropped and the
            // token after it is read again.
            if (lexer.ttype == '-') {
                // skip "--" comments up to the end of the line
                int lineno = lexer.lineno();
                lexer.nextToken();
                if (lexer.ttype == '-'
                        || (lexer.ttype == StreamTokenizer.TT_NUMBER && lexer.nval < 0)) {
                    while (true) {
                        tt = lexer.nextToken();
                        if (tt == StreamTokenizer.TT_EOF || lexer.lineno() > lineno) {
                            break;
                        }
                    }
                }
                lexer.pushBack();
            } else if (lexer.ttype == StreamTokenizer.TT_WORD) {
                token = lexer.sval;
                break;
            } else if (lexer.ttype == StreamTokenizer.TT_NUMBER) {
                token = Integer.toString((int) lexer.nval);
                break;
            } else {
                // Any other character comes back as a one-character string, such as ':' or '{'.
                token = new Character((char) lexer.ttype).toString();
                break;
            }
        }
        return token;
    }

    /**
     * Reads a delimited block when the next token is startQuote and returns the text with both
     * delimiters; otherwise pushes the token back and returns null. Nested openers raise the
     * level, so '{ a { b } }' is read whole. Each finished line has any '--' part cut off and ends
     * with a newline in the result, and empty lines are dropped.
     */
    private String readQuoted(char startQuote, char endQuote) throws IOException {
        lexer.nextToken();

        if (lexer.ttype == startQuote) {
            int level = 1;

            StringBuffer rc = new StringBuffer();
            rc.append(startQuote);
            int ln = lexer.lineno();
            //make sure spaces, tabs, dots, dashes and digits are word chars
            lexer.wordChars(' ', ' ');
            lexer.wordChars('\t', '\t');
            lexer.wordChars('.', '.');
            lexer.wordChars('-', '-');
            lexer.wordChars('0', '9');

            // Parentheses join words unless they are the delimiters, so a range can be read
            // between '(' and ')' while 'up(1)' stays within one word inside braces.
            if (startQuote != '(') {
                lexer.wordChars('(', '(');
                lexer.wordChars(')', ')');
            }
            lexer.wordChars(',', ',');
            String s = "";
            while (true) {
                if (lexer.nextToken() == StreamTokenizer.TT_EOF) {
                    break;
                }
                // When the lexer has moved to a later line, the text gathered for each finished
                // line is flushed, keeping line breaks in the result.
                while (ln < lexer.lineno()) { // last string in the previous line
                    ln++;
                    // strip a "--" comment from the finished line
                    int idxComment = s.indexOf("--");
                    if (idxComment >= 0) {
                        s = s.substring(0, idxComment);
                    }

                    if (s.length() > 0) {
                        rc.append(s + '\n');
                    }
                    s = "";
                }
                if (lexer.ttype == StreamTokenizer.TT_WORD) {
                    s += lexer.sval;
                } else if (lexer.ttype == StreamTokenizer.TT_NUMBER) {
                    s += Integer.toString((int) lexer.nval);
                } else {
                    s += new Character((char) lexer.ttype).toString();
                }

                // The closer is appended before the level check, so the returned text ends with
                // it; for a double quote both delimiters are the same character, so the next quote
                // ends the block.
                if (lexer.ttype == endQuote) {
                    level--;
                    if (level != 0) {
                        continue;
                    }
                    if (s.length() > 0) {
                        int idxComment = s.indexOf("--");
                        if (idxComment >= 0) {
                            s = s.substring(0, idxComment);
                        }

                        if (s.length() > 0) {
                            rc.append(s);
                        }
                    }
                    break;
                }

                if (lexer.ttype == startQuote) {
                    level++;
                }

            }

            // back to normal mode.
            lexer.parseNumbers();
            // Space and tab become whitespace again and '.', '(', ')' and ',' single-character
            // tokens, matching the setup in parseHeader; otherwise they would keep joining
            // ordinary tokens.
            lexer.whitespaceChars(0, ' ');
            lexer.ordinaryChar('.');
            lexer.ordinaryChar('(');
            lexer.ordinaryChar(')');
            lexer.ordinaryChar(',');

            return rc.toString();
        }
        lexer.pushBack();

        return null;
    }

    /**
     * Collapses the chain of single-child nodes below the root
     * into one node with a dotted name
     */
    public void consolidateTopNodes() {
        if (root == null) {
            return;
        }

        // Follows root's first child down while each node has exactly one child, then gives the
        // first node with zero or several children the dotted path as its name and puts it in
        // place of root's first child. For root, iso, org, dod, internet with two children under
        // internet, internet is renamed iso.org.dod.internet and sits directly under root.
        StringBuffer name = new StringBuffer();
        MibTreeNode node = (MibTreeNode) root.getFirstChild();
        if (node == null) {
            return;
        }
        while (node != null) {
            if (node.getChildNodeCount() != 1) {
                break;
            }

            name.append(node.getName()).append('.');
            node = (MibTreeNode) node.getFirstChild();
        }
        name.append(node.getName());
        node.setName(name.toString());

        root.replaceChild(root.getFirstChild(), node);
    }

    /**
     * Turns a type name into its numeric code by following snmpTypeCodes from name to name until a
     * digit string is reached, e.g. DisplayString to DISPLAYSTRING to 1. An unresolved name is
     * looked up through imports, whose parsing adds that module's types to the shared table, and
     * the chain is followed again; if still unknown, strict mode throws naming the import source
     * and otherwise -1 is returned.
     */
    byte toSyntaxCode(String mibType) throws MibParseException {
        String sc = mibType.toUpperCase();
        while (true) {
            String ref = (String) snmpTypeCodes.get(sc);
            if (ref == null) {
                break;
            }
            sc = ref.toUpperCase();
        }

        if (!StrUtil.isDigit(sc)) { // some mib type ?
            // the type may be defined in an imported MIB
            loadNodeFromImports(sc);
            while (true) {
                String ref = (String) snmpTypeCodes.get(sc);
                if (ref == null) {
                    break;
                }
                sc = ref.toUpperCase();
            }
            if (!StrUtil.isDigit(sc)) { // unknown MIB type
                String depends = findImportSource(sc);
                String msg = "Unknown snmp data type: " + sc + "." + "\nThe corresponding MIB need to be placed in the same directory or loaded beforehand.";
                Logger.error(msg);
                if (strict) {
                    throwParseErrorDetailed(msg, false, depends, MibParseException.IMPORT_NOT_FOUND);
                } else {
                    return -1;
                }
            }
        }

        return (byte) (Integer.parseInt(sc));
    }

    /**
     * Loads each MIB found under the path given as the first argument, or under a built-in path,
     * logging failures per file and consolidating each tree.
     */
    public static void main(String args[]) {
        String s = null;
        if (args.length < 1) {
            String ss[] = {"testmibs\\cisco\\ATM-TC-MIB.mib",
                "testmibs\\cisco\\CISCO-MGX82XX-TRAPS-MIB.mib",
                "testmibs\\q\\mibs\\CPQAPLI.MIB.txt",
                "testmibs\\applied.mib"};
            s = ss[3];
        } else {
            s = args[0];
        }

        String[] fileNames = FileUtil.getFileNames(s, true);
        for (int i = 0; i < fileNames.length; i++) {
            try {
                Logger.debug("================== start processing " + fileNames[i]);
                MibParser p = MibParser.loadMib(fileNames[i]);
                p.consolidateTopNodes();
            } catch (Exception ex) {
                Logger.error(ex);
            }
        }
    }

    /**
     * Package-level access to hasAncestorNamed for code holding a parser.
     */
    static boolean ancestorNamed(MibParser p, MibTreeNode n, Comparable name) {
        return p.hasAncestorNamed(n, name);
    }

    /**
     * Package-level access to countAncestors for code holding a parser.
     */
    static int ancestorDepth(MibParser p, MibTreeNode n) {
        return p.countAncestors(n);
    }

}
