/*
 * Holds the metadata parsed for one MIB object (OID, full name, syntax, access, status, index
 * names, augments) on a CTreeNode, whose parent, child and sibling links it uses to classify
 * itself. Table, column, index and scalar checks walk up to ancestors and read their tableNode
 * flags, so those flags must be set on the tree before the checks mean anything.
 * normalizeTreeNodeNames walks a finished tree once, renaming nodes through a shared name table
 * and appending ".0" to scalar OIDs and full names. Running it a second time appends ".0" again.
 * The remaining helpers copy metadata between nodes, find nodes by OID prefix or case-insensitive
 * name, and turn a syntax code plus text into an SNMP value.
 */
package com.fenbetix.util;

import com.fenbetix.protocol.snmp.SnmpCounter32;
import com.fenbetix.protocol.snmp.SnmpCounter64;
import com.fenbetix.protocol.snmp.SnmpDataType;
import com.fenbetix.protocol.snmp.SnmpGauge32;
import com.fenbetix.protocol.snmp.SnmpInt;
import com.fenbetix.protocol.snmp.SnmpOID;
import com.fenbetix.protocol.snmp.SnmpOctetString;
import com.fenbetix.protocol.snmp.SnmpTimeTicks;
import com.fenbetix.protocol.snmp.SnmpUInt;

import java.util.Hashtable;
import java.util.Vector;

/**
 * This class represents a node in the MIB tree structure.
 */
public class MibTreeNode extends CTreeNode {

    Vector trapNodes;

    /**
     * Each SYN_ code equals the position of its type name in JAVA_OBJECT, e.g. SYN_GAUGE (4) pairs
     * with "SnmpGauge32". toSnmpObject handles only codes 0 to 7.
     */
    public static final byte SYN_OID = 0;
    public static final byte SYN_STRING = 1;
    public static final byte SYN_INTEGER = 2;
    public static final byte SYN_UNSIGNED = 3;
    public static final byte SYN_GAUGE = 4;
    public static final byte SYN_COUNTER = 5;
    public static final byte SYN_COUNTER64 = 6;
    public static final byte SYN_TIMETICKS = 7;
    public static final byte SYN_IPADDRESS = 8;
    public static final byte SYN_BITS = 9;

    public static final String JAVA_OBJECT[] = {"SnmpOID",
                                         "String",
                                         "int",
                                         "SnmpUInt",
                                         "SnmpGauge32",
                                         "SnmpCounter32",
                                         "SnmpCounter64",
                                         "SnmpTimeTicks",
                                         "SnmpIpAddress",
                                         "SnmpBits"};

    /**
     * Set to MibParser's node type codes: isScalarNode requires MibParser.OBJECT_TYPE (1) and
     * isSnmpV2TrapNode tests for MibParser.NOTIFICATION (3).
     */
    byte nodeType;

    /**
     * Starts as an empty SnmpOID rather than null, so findChildNode can read its length and
     * normalizeNodes can append to it on a node that was never given an OID.
     */
    SnmpOID oid = new SnmpOID();

    /**
     * Starts empty rather than null, so normalizeNodes appending ".0" gives ".0" instead of
     * "null.0".
     */
    String fullName = "";

    String description;
    String access;
    String status;
    String objects[];
    String objectsOIDs[];
    String syntaxType;
    byte realSyntaxType;
    Syntax syntax;

    /**
     * A non-null value is what makes isDynamicTable return true.
     */
    SnmpOID rowStatusOID;
    boolean entryStatus = false;

    boolean tableNode = false;
    boolean groupNode = false;

    /**
     * tableIndice is read from the table node by isIndexNode and matched against column names,
     * while indice is only stored, copied and printed by toString.
     */
    String tableIndice[] = null;
    String indice[] = null;

    private boolean implied;

    boolean marked = false;

    /**
     * augmentsTable holds the name of a node that getAugmentsTable looks up from the root, and the
     * getter returns that node's parent's name, not this field.
     */
    String augments;
    String augmentsTable;
    
    
    /**
     * Constructor.
     */
    public MibTreeNode(Comparable name) {
        super(name);
    }

    /**
     * Constructor.
     */
    public MibTreeNode(Comparable name, CTreeNode root) {
        super(name, root);
    }

    /**
     * Overrides CTreeNode's factory so nodes created with this root are MibTreeNodes. The
     * (MibTreeNode) casts on parents, children and siblings throughout this class need every node
     * in the tree to be one.
     */
    CTreeNode newInstance(Comparable name, CTreeNode root) {
        return new MibTreeNode(name, root);
    }

    /**
     * Gets node type
     */
    public byte getNodeType() {
        return nodeType;
    }

    /**
     * Sets node type.
     */
    public void setNodeType(byte nodeType) {
        this.nodeType = nodeType;
    }

    /**
     * Gets oid.
     */
    public SnmpOID getOID() {
        // Hands back a new SnmpOID built from the stored one instead of the field itself.
        return new SnmpOID(oid);
    }

    /**
     * Sets oid
     */
    public void setOID(String oid) {
        setOID(new SnmpOID(oid));
    }

    /**
     * Sets oid
     */
    public void setOID(SnmpOID oid) {
        // Stores the given object itself, so later in-place changes such as the ".0" appended by
        // normalizeNodes reach whatever the caller still holds.
        this.oid = oid;
    }

    /**
     * Gets full name.
     */
    public String getFullName() {
        return fullName;
    }

    /**
     * Sets full name.
     */
    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    /**
     * Gets description.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets description.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Gets max-access.
     */
    public String getAccess() {
        return access;
    }

    /**
     * Sets max-access.
     */
    public void setAccess(String access) {
        this.access = access;
    }

    /**
     * Gets status.
     */
    public String getStatus() {
        return status;
    }

    /**
     * Sets status.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Are we a table node?
     */
    public boolean isTableNode() {
        return tableNode;
    }

    /**
     * Sets whether we are a table node.
     */
    public void setTableNode(boolean b) {
        tableNode = b;
    }

    /**
     * Are we a group node?
     */
    public boolean isGroupNode() {
        return groupNode;
    }

    /**
     * Sets whether we are a group node.
     */
    public void setGroupNode(boolean b) {
        groupNode = b;
    }

    /**
     * Are we a column node?
     */
    public boolean isTableColumnNode() {
        // True exactly when the grandparent is flagged as a table, i.e. the shape table, then
        // entry, then this column. A node with no parent or grandparent is never a column.
        if (getParent() != null) {
            MibTreeNode grandParent = (MibTreeNode) getParent().getParent();
            if (grandParent != null) {
                if (grandParent.isTableNode()) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }


    /**
     * Are we a leaf node with a table node among our three nearest ancestors?
     */
    public boolean isTableLeafNode() {
        // Checks the parent, grandparent and great-grandparent in turn and stops at the first
        // table flag or missing ancestor. A leaf directly under a table therefore returns true on
        // the first pass, even though isTableColumnNode would say false.
        if (isLeaf()) {
            MibTreeNode ancestorNode = this;
            for (int i = 0; i < 3; i++) {
                ancestorNode = (MibTreeNode) ancestorNode.getParent();
                if (ancestorNode == null) {
                    return false;
                }
                if (ancestorNode.isTableNode()) {
                    return true;
                } else {
                    continue;
                }
            }
            return false;
        }
        return false;
    }


    /**
    * Are we one of the index columns of the table?
    */
    public boolean isIndexNode() {
        // The column check first guarantees that the grandparent exists and is a table. Matching
        // then compares this node's own name with each entry of that table's index list, e.g. a
        // column named X with tableIndice {"X", "Y"} returns true.
        if (!isTableColumnNode()) {
            return false;
        }
        CTreeNode parent = getParent();
        if (parent == null) {
            return false;
        }
        MibTreeNode tableNode = (MibTreeNode) parent.getParent();
        // A table with no index list, or a node with no name, never has index columns.
        if (tableNode.tableIndice == null || name == null) {
            return false;
        }

        for (int i = 0; i < tableNode.tableIndice.length; i++) {
            if (name.compareTo(tableNode.tableIndice[i]) == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Are we a scalar object?
     */
    public boolean isScalarNode() {
        // Needs all of: a leaf, OBJECT_TYPE from MibParser, no table flag among the three nearest
        // ancestors, and no table flag on itself. Only nodes passing this get ".0" in
        // normalizeNodes.
        if (isLeaf() &&
            !isTableColumnNode() &&
            !isTableLeafNode() &&
            nodeType == MibParser.OBJECT_TYPE &&
            !isTableNode()) {
            //In case we have Test_Tabel->Test_Table2->::=Test_Table2. 
            //Such error.
            MibTreeNode parent = (MibTreeNode) getParent();
            if (parent != null && parent.isTableNode()) {
                return false;
            }

            return true;
        }
        return false;
    }

    /**
     * Gets syntax.
     */
    public Syntax getSyntax() {
        return syntax;
    }

    /**
     * Sets syntax.
     */
    public void setSyntax(Syntax s) {
        this.syntax = s;
    }



    /**
     * Gets syntax type.
     */
    public String getSyntaxType() {
        return syntaxType;
    }

    /**
     * Sets syntax type.
     */
    public void setSyntaxType(String syntaxType) {
        this.syntaxType = syntaxType;
    }

    /**
     * Gets real syntax type.
     */
    public byte getRealSyntaxType() {
        return realSyntaxType;
    }

    /**
     * Sets real syntax type.
     */
    public void setRealSyntaxType(byte realSyntaxType) {
        this.realSyntaxType = realSyntaxType;
    }

    /**
     * Gets column index names.
     */
    public String[] getIndice() {
        return indice;
    }

    /**
     * Sets column index names.
     */
    public void setIndice(String[] indice) {
        this.indice = indice;
    }

    /**
     * Gets table index names.
     */
    public String[] getTableIndice() {
        return tableIndice;
    }

    /**
     * Sets table index names.
     */
    public void setTableIndice(String[] tableIndice) {
        this.tableIndice = tableIndice;
    }

    /**
     * Gets objects.
     */
    public String[] getObjects() {
        return objects;
    }

    /**
     * Sets objects.
     */
    public void setObjects(String[] objects) {
        this.objects = objects;
    }

    /**
     * Gets objects oids.
     */
    public String[] getObjectsOIDs() {
        return objectsOIDs;
    }

    /**
     * Sets objects oids.
     */
    public void setObjectsOIDs(String[] objectsOIDs) {
        this.objectsOIDs = objectsOIDs;
    }

    /**
     * Copies the node's properties (not its status) from origNode to targetNode.
     */
    public static void shallowCopy(MibTreeNode origNode, MibTreeNode targetNode) {
        // Leaves out status, marked, trapNodes, the name and the tree links. Arrays are rebuilt
        // element by element, while syntaxType and the Syntax object are assigned by reference and
        // so end up shared by both nodes.
        targetNode.nodeType = origNode.nodeType;
        targetNode.oid = copyOid(origNode.oid);
        targetNode.fullName = StrUtil.cloneString(origNode.fullName);

        targetNode.description = StrUtil.cloneString(origNode.description);
        targetNode.access = StrUtil.cloneString(origNode.access);
        targetNode.syntaxType = origNode.syntaxType;
        targetNode.syntax = origNode.syntax;
        targetNode.realSyntaxType = origNode.realSyntaxType;

        // When the source array is null the target's own array is left as it was, not cleared.
        if (origNode.objects != null) {
            targetNode.objects = new String[origNode.objects.length];
            for (int i = 0; i < targetNode.objects.length; i++) {
                targetNode.objects[i] = StrUtil.cloneString(origNode.objects[i]);
            }
        }

        if (origNode.objectsOIDs != null) {
            targetNode.objectsOIDs = new String[origNode.objectsOIDs.length];
            for (int i = 0; i < targetNode.objectsOIDs.length; i++) {
                targetNode.objectsOIDs[i] = StrUtil.cloneString(origNode.objectsOIDs[
                        i]);
            }
        }
        if (origNode.tableIndice != null) {
            targetNode.tableIndice = new String[origNode.tableIndice.length];
            for (int i = 0; i < targetNode.tableIndice.length; i++) {
                targetNode.tableIndice[i] = StrUtil.cloneString(origNode.tableIndice[
                        i]);
            }
        }
        if (origNode.indice != null) {
            targetNode.indice = new String[origNode.indice.length];
            for (int i = 0; i < targetNode.indice.length; i++) {
                targetNode.indice[i] = StrUtil.cloneString(origNode.indice[i]);
            }
        }

        // Goes through copyOid so a null row status OID stays null instead of failing in the
        // SnmpOID constructor.
        targetNode.rowStatusOID = copyOid(origNode.rowStatusOID);
		targetNode.entryStatus = origNode.entryStatus;
        targetNode.tableNode = origNode.tableNode;
        targetNode.groupNode = origNode.groupNode;
        targetNode.implied = origNode.implied;
        targetNode.augments = StrUtil.cloneString(origNode.augments);
        targetNode.augmentsTable = StrUtil.cloneString(origNode.augmentsTable);
    }

    private static SnmpOID copyOid(SnmpOID oid) {
        if (oid == null) {
            return null;
        } else {
            return new SnmpOID(oid);
        }
    }

    /**
     * One Hashtable serves the whole recursion, so GeneralUtils.getNewName sees every name handed
     * out earlier in the same pass.
     */
    public static void normalizeTreeNodeNames(MibTreeNode treeRoot) {
        normalizeNodes(treeRoot, new Hashtable());
    }

    private static void normalizeNodes(MibTreeNode currNode, Hashtable names) {
        // Renaming comes before the scalar test, which does not depend on the name. Parents are
        // handled before their children.
        currNode.setName(GeneralUtils.getNewName( (String) currNode.getName(), names));

        if (currNode.isScalarNode()) {
            //Scalar object should append ".0" to the OID
            currNode.oid.append(".0");
            // Kept in step with the OID, e.g. OID 1.3.6.1.5 and full name "x.y" become 1.3.6.1.5.0
            // and "x.y.0".
            currNode.fullName += ".0";

        }

        MibTreeNode child = (MibTreeNode) currNode.getFirstChild();
        while (child != null) {
            normalizeNodes(child, names);
            child = (MibTreeNode) child.getNextSibling();
        }
    }

    /**
     * Find the child node with customized OID.
     * Example:
     * MibTreeNode node
     * = (MibTreeNode)node.findChildNode(".1.2.3.4");
     */
    public MibTreeNode findChildNode(String childNodeOID) {
        return findChildNode(new SnmpOID(childNodeOID));
    }

    /**
     * Find the child node with customized OID.
     * Example:
     * MibTreeNode node
     * = (MibTreeNode)node.findChildNode(new SnmpOID("1.2.3.4.5"));
     */
    public MibTreeNode findChildNode(SnmpOID childNodeOID) {
        SnmpOID shortChildNodeOID = childNodeOID.suboid(0, this.oid.getLength() +
            1);
        MibTreeNode child = (MibTreeNode) getFirstChild();
        while (child != null) {
            if (shortChildNodeOID.equals(child.oid)) {
                return child;
            }
            child = (MibTreeNode) child.getNextSibling();
        }
        return null;
    }

    /**
     * Find the grand child node with customized OID.
     * Example:
     * MibTreeNode node
     * = node.findGrandchildNode(new SnmpOID("1.2.3.4.5.6"));
     */
    MibTreeNode findGrandchildNode(SnmpOID grandChildNodeOID) {
        SnmpOID shortGrandChildNodeOID = grandChildNodeOID.suboid(0,
            this.oid.getLength() + 2);
        // Only the children of the first child are scanned, with the request cut to this OID's
        // length plus two.
        MibTreeNode child = (MibTreeNode) getFirstChild().getFirstChild();
        while (child != null) {
            if (shortGrandChildNodeOID.equals(child.oid)) {
                return child;
            }
            child = (MibTreeNode) child.getNextSibling();
        }
        return null;
    }

    /**
     * Get snmp object data type according to specified type.
     */
    public static SnmpDataType toSnmpObject(byte syntaxCode, String raw) {
        // Each supported code parses raw with the matching SNMP type's string constructor.
        // SYN_IPADDRESS, SYN_BITS and any unknown code return null, so callers must check.
        SnmpDataType result = null;
        if (SYN_OID == syntaxCode) {
            result = new SnmpOID(raw);
        } else if (SYN_STRING == syntaxCode) {
            result = new SnmpOctetString(raw);
        } else if (SYN_INTEGER == syntaxCode) {
            result = new SnmpInt(raw);
        } else if (SYN_UNSIGNED == syntaxCode) {
            result = new SnmpUInt(raw);
        } else if (SYN_GAUGE == syntaxCode) {
            result = new SnmpGauge32(raw);
        } else if (SYN_COUNTER == syntaxCode) {
            result = new SnmpCounter32(raw);
        } else if (SYN_COUNTER64 == syntaxCode) {
            result = new SnmpCounter64(raw);
        } else if (SYN_TIMETICKS == syntaxCode) {
            result = new SnmpTimeTicks(raw);
        }
        return result;
    }

    //Indicate that this table is dynamic table when it is not null.
    public SnmpOID getRowStatusOID() {
        return rowStatusOID;
    }

    public void setRowStatusOID(SnmpOID rowStatusOID) {
        this.rowStatusOID = rowStatusOID;
    }

    public boolean isDynamicTable() {
        return rowStatusOID != null;
    }
	
	//indicate if this node is the rowStatus node.
    public boolean isEntryStatus(){
		return entryStatus;
    }
	
	//set entryStatus flag to true if the node is it's parent's rowStatus.
	public void setEntryStatus(boolean entryStatus){
		this.entryStatus = entryStatus;
	}

    public String getAugments() {
        return augments;
    }

    public void setAugments(String augments) {
        this.augments = augments;
    }

    public String getAugmentsTable() {
        // Searches from the root for the stored name and reports the found node's parent. Example:
        // if the stored name is "fooEntry" and its parent is "fooTable", the result is "fooTable".
        // Returns null when the stored name or root is missing, or when nothing is found.
        if (augmentsTable != null && root != null) {
            CTreeNode node = root.search(augmentsTable);
            if (node != null) {
                return node.getParent().getName().toString();
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public void setAugmentsTable(String augmentsTable) {
        this.augmentsTable = augmentsTable;
    }

    public boolean isImplied() {
        return implied;
    }

    public void setImplied(boolean implied) {
        this.implied = implied;
    }

    public Vector getTrapNodes() {
        return trapNodes;
    }

    public void setTrapNodes(Vector trapNodes) {
        this.trapNodes = trapNodes;
    }

    public boolean isSnmpV2TrapNode() {
        // Compares against MibParser's NOTIFICATION code, so only notification nodes count as v2
        // traps.
        return (nodeType == MibParser.NOTIFICATION);
    }

    public MibTreeNode searchIgnoreCase(String name) {
        return searchNode(this, name);
    }

    // Depth-first search through children and following siblings, ignoring case.
    MibTreeNode searchNode(MibTreeNode startNode, String name) {
        // Holds the root's monitor for the whole walk; Java monitors are reentrant, so the
        // recursive calls can lock it again. The order is startNode, then its first child's
        // subtree, then its next sibling's chain. A search started from searchIgnoreCase therefore
        // also covers this node's later siblings and their subtrees.
        synchronized (startNode.getRoot()) {
            if (startNode.getName().toString().equalsIgnoreCase(name)) {
                return startNode;
            } else {
                MibTreeNode result = null;
                if (startNode.firstChild != null) {
                    result = searchNode( ( (MibTreeNode)
                        startNode.firstChild), name);
                    if (result != null) {
                        return result;
                    }
                }
                if (startNode.nextSibling != null) {
                    result = searchNode( ( (MibTreeNode)
                        startNode.nextSibling), name);
                    if (result != null) {
                        return result;
                    }

                }
            }
        }
        return null;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Name: " + getName() + "\n");
        sb.append("OID: " + getOID() + "\n");
        sb.append("Full Name: " + getFullName() + "\n");
        sb.append("Syntax: " + syntax + "\n");
        sb.append("Access: " + access + "\n");
        sb.append("Status: " + status + "\n");
        // isIndexNode walks up the ancestors on every call, so printing costs more than reading
        // fields.
        sb.append("isIndexNode: " + isIndexNode() + "\n");
        sb.append("isV2Trap: " + isSnmpV2TrapNode() + "\n");
        // Objects are listed only for notification nodes and are joined with ", ", e.g. {"a", "b"}
        // prints "Objects: a, b".
        if (isSnmpV2TrapNode()) {
            if (objects != null && objects.length > 0) {
                String os = objects[0];
                for (int i = 1; i < objects.length; i++) {
                    os += (", " + objects[i]);
                }
                sb.append("Objects: " + os + "\n");
            }
        }
        if (indice != null && indice.length > 0) {
            String is = indice[0];
            for (int i = 1; i < indice.length; i++) {
                is += (", " + indice[i]);
            }
            sb.append("Index: " + is + "\n");
        }
        if (augments != null) {
            sb.append("Augments: " + augments + "\n");
        }
        sb.append("Description: " + description + "\n");

        return sb.toString();
    }
	
}
