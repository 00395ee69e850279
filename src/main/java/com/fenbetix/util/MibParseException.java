/*
 * Extends the standard ParseException with a MIB module name, an imported module name and an error
 * code, which callers attach through setters after construction and read back through getters.
 */
package com.fenbetix.util;

import java.text.ParseException;

/**
 * Exception thrown during parsing/loading of MIBs; can have additional info about the error.
 */
public class MibParseException extends ParseException {

    /**
     * Values for errorCode; setErrorCode accepts any int without checking it against these.
     */
    public static final int GENERIC = 0;
    public static final int IMPORT_NOT_FOUND = 1;
    public static final int SYNTAX_ERROR = 2;

    /**
     * Both names stay null until their setters are called.
     */
    String mibModuleName;
    String importMibModuleName;

    /**
     * Stays GENERIC unless setErrorCode is called.
     */
    int errorCode = GENERIC;

    public MibParseException(String s, int errOffset) {
        super(s, errOffset);
    }

    public String getMibModuleName() {
        return mibModuleName;
    }

    public void setMibModuleName(String mibModuleName) {
        this.mibModuleName = mibModuleName;
    }

    public String getImportMibModuleName() {
        return importMibModuleName;
    }

    public void setImportMibModuleName(String importMibModuleName) {
        this.importMibModuleName = importMibModuleName;
    }

    /**
     * Returns the error code, e.g. MibParseException.GENERIC, MibParseException.SYNTAX_ERROR
     * or MibParseException.IMPORT_NOT_FOUND
     */
    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
