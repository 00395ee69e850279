package com.fenbetix.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Used to parse a list of arguments.
 */
public class ParseArguments {
	/**
	 * A switch maps to "" and a value option maps to its value, so isSwitchPresent is also true
	 * for value options. A repeated option keeps its last value.
	 */
	private Map options = new HashMap();
	private StringList arguments = new StringList();

	/**
	 * Creates a new instance and parses the arguments.
	 *
	 * @param args the list of arguments, usually from the
	 * <code>public static void main(String[] args);</code>
	 * @param switches A string of single characters where each character
	 * represents one argument switch.  For example: <pre>"ms"</pre> creates
	 * the two single letter options -m and -s, both of which do not have
	 * an associated value.
	 * @param valueOptions A string of single characters where each character
	 * represents one argument switch.  For example: <pre>"ms"</pre> creates
	 * the two single letter options -m and -s, both of which have values that
	 * are required.
	 */
	public ParseArguments(String[] args, String switches, String valueOptions) {
		parseArguments(args, switches, valueOptions);
	}

	/**
	 * Creates a new instance and parses the arguments.
	 *
	 * @param args the list of arguments, usually from the
	 * <code>public static void main(String[] args);</code>
	 * @param valueOptions A string of single characters where each character
	 * represents one argument switch.  For example: <pre>"ms"</pre> creates
	 * the two single letter options -m and -s, both of which require
	 * a value.
	 */
	public ParseArguments(String[] args, String valueOptions) {
		parseArguments(args, null, valueOptions);
	}

	/**
	 * Checks the existence of an option switch.  For example: if the
	 * option "-z" was passed then <code>isSwitchPresent('z')</code> will
	 * return <code>true</code>.
	 *
	 * @param option the character followed by the '-'.
	 */
	public boolean isSwitchPresent(char option) {
		return options.containsKey("" + option);
	}

	/**
	 * Returns the value of an option that requires a value.  For example: if
	 * the arguments "-s name" were passed then
	 * <code>getOptionValue('s')</code> will return <pre>"name"</pre>.
	 *
	 * @param option the character followed by the '-'.
	 *
	 * @return The associated string value or null if the option is not present.
	 */
	public String getOptionValue(char option) {
		return getOptionValue(option, null);
	}

	/**
	 * Returns the value of an option that requires a value.  For example: if
	 * the arguments "-s name" were passed then
	 * <code>getOptionValue('s')</code> will return <pre>"name"</pre>.
	 *
	 * @param option the character followed by the '-'.
	 * @param defaultValue The value to return if the key is not present.
	 *
	 * @return The associated string value or the default value if the option is not present.
	 */
	public String getOptionValue(char option, String defaultValue) {
		String value = (String)options.get("" + option);
		if (value == null) {
			value = defaultValue;
		}
		return value;
	}

	/**
	 * Returns an array of remaining arguments.
	 */
	public String[] getArguments() {
		return arguments.toArray();
	}

	// Arguments starting with '-' are options; unknown options are ignored.
	private void parseArguments(String[] args, String switches,
								String valueOptions) {
		char[] switchesChar = null;
		if (switches != null) {
			switchesChar = switches.toCharArray();
		}

		char[] valueOptionsChar = null;
		if (valueOptions != null) {
			valueOptionsChar = valueOptions.toCharArray();
		}

		// args must be non-null. Every argument must be non-empty, and an option needs at least
		// two characters or charAt throws.
		for (int i = 0; i < args.length; i++) {
			boolean finish = false;
			if (args[i].charAt(0) == '-') {
				// Only the second character counts: "-sfoo" is read as -s, and a value still comes
				// from the next argument.
				char c = args[i].charAt(1);

				// Switches are checked first, so a letter listed in both strings acts as a switch.
				for (int k = 0; (switchesChar != null) && (k < switchesChar.length); k++) {
					if (c == switchesChar[k]) {
						options.put("" + c, "");
						finish = true;
						break;
					}
				}
				for (int k = 0; !finish && (valueOptionsChar != null) &&
							 (k < valueOptionsChar.length); k++) {
					if (c == valueOptionsChar[k]) {
						// Consumes the following argument as the value. For example,
						// {"-s","name","file"} with "s" gives s=name and arguments [file].
						i++;
						options.put("" + c, i < args.length ? args[i] : null);
						finish = true;
						break;
					}
				}
			} else {
				arguments.add(args[i]);
			}
		}
	}
}
