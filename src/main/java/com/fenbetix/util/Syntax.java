/*
 * Holds the type and text of a MIB SYNTAX clause and parses the text once, in the constructor. A
 * brace list fills namedNumbers, mapping each number string to its label, so get("1") can return
 * "up". Otherwise the first parenthesised range becomes size. Text after "--" up to the end of the
 * line is removed before either step.
 */
package com.fenbetix.util;

import java.util.Hashtable;

/**
 * This class represents Syntax clause of object-type in MIB spec.
 */
public class Syntax {

	Hashtable namedNumbers;
	String syntaxString;
	String size;
	String type;

	/**
	 * Only this constructor parses. setSyntaxString later replaces the text but leaves
	 * namedNumbers and size unchanged.
	 */
	Syntax(String type, String syntaxString) {
		this.syntaxString = syntaxString;
		this.type = type;

		if (syntaxString == null) {
			return;
		}
		parseSyntax(syntaxString);
	}

	public Syntax() {
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSyntaxString() {
		return syntaxString;
	}

	public void setSyntaxString(String syntaxString) {
		this.syntaxString = syntaxString;
	}

	public String getSize() {
		return size;
	}

	public String toString() {
		if (type == null) {
			return "";
		} else {
			String res = type;
			if (syntaxString != null) {
				res += " " + syntaxString;
			}
			return res;
		}
	}

	public String get(String key) {
		if (namedNumbers == null) {
			return null;
		}
		return (String) namedNumbers.get(key);
	}

	private void parseSyntax(String s) {
		if (s == null) {
			return;
		}

		String strippedStr = stripComments(s);

		int bracketIdx = strippedStr.indexOf("{");
		// Once a brace is found the method returns, so enumerated syntaxes never get a size.
		if (bracketIdx >= 0) {
			int endBracketIdx = strippedStr.indexOf("}", bracketIdx);
			if (endBracketIdx > 0) {
				String namedNumStr = strippedStr.substring(bracketIdx + 1,
						endBracketIdx);
				String namedNums[] = StringSplitter.parse(namedNumStr, ',',
						true);
				for (int i = 0; i < namedNums.length; i++) {
					int nParIdx = namedNums[i].indexOf('(');
					if (nParIdx >= 0) {
						int endNParIdx = namedNums[i].indexOf(')', nParIdx);
						if (endNParIdx > 0) {
							String namedNumber = namedNums[i].substring(nParIdx + 1, endNParIdx); // get the number
							String name = namedNums[i].substring(0, nParIdx); // get the NAME of syntax
							if (namedNumbers == null) {
								namedNumbers = new Hashtable();
							}
							// Keyed by number, so a repeated number keeps the last label. Example:
							// "up(1)" stores "1" mapped to "up".
							namedNumbers.put(namedNumber, name);
						}
					}
				}
			}
			return;
		}

		int parIdx = strippedStr.indexOf("(");
		if (parIdx >= 0) {
			int endParIdx = strippedStr.indexOf(")", parIdx);
			if (endParIdx > 0) {
				int sizeIdx = strippedStr.indexOf("SIZE", parIdx);
				if (sizeIdx >= 0) {
					// Moves the end past the closing bracket of the nested SIZE range. Example:
					// "(SIZE (0..255))" gives "SIZE (0..255)", while "(0..100)" gives "0..100".
					endParIdx += 1;
				}
				size = strippedStr.substring(parIdx + 1, endParIdx);
			}
			return;
		}
	}

	private static String stripComments(String s) {
		String strippedString = s;
		while (true) {
			int commentIdx = strippedString.indexOf("--");
			if (commentIdx >= 0) {
				int endLineIdx = strippedString.indexOf( '\n',
						commentIdx);
				if (endLineIdx < 0) {
					endLineIdx = strippedString.length();
				}
				// The newline itself is kept, e.g. "INTEGER -- x\n{a(1)}" becomes "INTEGER
				// \n{a(1)}". The loop repeats until no "--" remains.
				strippedString = strippedString.substring(0, commentIdx) +
						strippedString.substring(endLineIdx,
						strippedString.length());
			} else {
				break;
			}
		}
		return strippedString;
	}
}
