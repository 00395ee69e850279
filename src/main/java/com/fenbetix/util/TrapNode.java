/*
 * Serializable description of an SNMP trap, filled either field by field through setters or from a
 * MibTreeNode by setValue. setValue copies the name, object names and OIDs, the description and
 * the node's OID as enterpriseOID, and sets version to 1. enterprise and trapNumber are set only
 * through their own setters. toString renders a multi-line summary that lists each variable with
 * its OID.
 */
package com.fenbetix.util;

import java.io.Serializable;

public class TrapNode implements Serializable
{
    /**
     * Stays 0 until setValue or setVersion changes it.
     */
    int version = 0;
    String name;
	String enterprise;
	String enterpriseOID;

    /**
     * variables and variableOIDs are parallel arrays; toString reads both at the same index.
     */
    String[] variables;
    String[] variableOIDs;

	String description;
	int trapNumber;

	MibTreeNode node;

	public TrapNode() {}

	public TrapNode(MibTreeNode node) 
	{
	    setValue(node);
	}

    public void setValue(MibTreeNode node)
    {
        this.node = node;
        // getName returns a Comparable, so a name that is not a String throws ClassCastException
        // here.
        name = (String)node.getName();
        version = 1;
        variables = node.getObjects(); 
        variableOIDs = node.getObjectsOIDs();
        description = node.getDescription();
		// Overwrites any enterpriseOID set earlier with the trap node's own OID.
		enterpriseOID = node.getOID().toString();		
    }

	public int getTrapNumber() { return trapNumber; }
	public void setTrapNumber(int trapNumber) { this.trapNumber = trapNumber; }

	public String getName() { return name; }
    /**
     * Unlike setValue, this setter passes the name through GeneralUtils.convertToJavaName before
     * storing it.
     */
    public void setName(String str) { name = GeneralUtils.convertToJavaName(str); }

    public String[] getVariables() { return variables; }
    public void setVariables(String[] variables) { this.variables = variables; }

    /**
     * getObjects and setObjects work on the same variables array as getVariables and setVariables.
     */
    public String[] getObjects() { return variables; }
    public void setObjects(String[] variables) { this.variables = variables; }

    public String[] getVariableOIDs() { return variableOIDs; }
    public void setVariableOIDs(String[] variableOIDs) { this.variableOIDs = variableOIDs; }

    public String[] getObjectsOIDs() { return variableOIDs; }
    public void setObjectsOIDs(String[] variableOIDs) { this.variableOIDs = variableOIDs; }

	public int getVersion() { return version; }
	public void setVersion(int version) { this.version = version; }

	/**
	 * For standard traps, this is "snmp"
	 * else, it is the enterprise object
	 */
	public String getEnterprise() { return enterprise; }
	public void setEnterprise(String enterprise) { this.enterprise = enterprise; }

	/**
	 * Case-insensitive, so "SNMP" also counts; enterprise must be set first, because setValue
	 * leaves it null and the call would then throw NullPointerException.
	 */
	public boolean isGeneric() { return enterprise.equalsIgnoreCase("snmp"); }

	public String getEnterpriseOID() { return enterpriseOID; }
	public void setEnterpriseOID(String enterpriseOID) { this.enterpriseOID = enterpriseOID; }

    public String toString() 
    {
        String str = "name=" + name + "\n" + 
			"enterprise=" + enterprise + "\n" +
			"enterpriseOID=" + enterpriseOID + "\n" +
			"trapnumber=" + trapNumber + "\n" +
			"desc=" + description + "\n";
        str += "\nvariables=\n";

        if (variables != null) {
            for (int i=0; i<variables.length; i++) {
                // Each line has the form name (oid), which needs variableOIDs to be at least as
                // long as variables.
                str += variables[i] + " (" + variableOIDs[i] + ")\n";
            }
        }

        return str;
    }
}
