/*
 * Stands in for the jargs command-line parser (jargs.gnu.CmdLineParser), which no registry serves.
 * Only the members the project's callers use: string and boolean options with a short ('-x') and a
 * long ('--name') form, parse(), getOptionValue() with a default, and the nested Option and
 * OptionException types. A string option takes the next argument or the text after '='.
 */
package jargs.gnu;

import java.util.HashMap;
import java.util.Map;

public class CmdLineParser {

	public static class Option {
		private final char shortForm;
		private final String longForm;
		private final boolean wantsValue;

		Option(char shortForm, String longForm, boolean wantsValue) {
			this.shortForm = shortForm;
			this.longForm = longForm;
			this.wantsValue = wantsValue;
		}
	}

	public static class OptionException extends Exception {
		public OptionException(String message) {
			super(message);
		}
	}

	private final Map<String, Option> options = new HashMap<String, Option>();
	private final Map<Option, Object> values = new HashMap<Option, Object>();

	public Option addStringOption(char shortForm, String longForm) {
		return addOption(new Option(shortForm, longForm, true));
	}

	public Option addBooleanOption(char shortForm, String longForm) {
		return addOption(new Option(shortForm, longForm, false));
	}

	private Option addOption(Option option) {
		options.put("-" + option.shortForm, option);
		options.put("--" + option.longForm, option);
		return option;
	}

	/**
	 * Reads the options; arguments that are not options are left alone. Throws OptionException on
	 * an unknown option or a string option without its value.
	 */
	public void parse(String[] args) throws OptionException {
		values.clear();
		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			if (!arg.startsWith("-") || arg.equals("-")) {
				continue;
			}
			if (arg.equals("--")) {
				break;
			}
			String name = arg;
			String value = null;
			int eq = arg.indexOf('=');
			if (arg.startsWith("--") && eq > 0) {
				name = arg.substring(0, eq);
				value = arg.substring(eq + 1);
			}
			Option option = options.get(name);
			if (option == null && !arg.startsWith("--") && arg.length() > 2) {
				// grouped short boolean options such as -lvd
				for (int c = 1; c < arg.length(); c++) {
					Option flag = options.get("-" + arg.charAt(c));
					if (flag == null || flag.wantsValue) {
						throw new OptionException("Unknown option '" + arg + "'");
					}
					values.put(flag, Boolean.TRUE);
				}
				continue;
			}
			if (option == null) {
				throw new OptionException("Unknown option '" + name + "'");
			}
			if (!option.wantsValue) {
				if (value != null) {
					throw new OptionException("Option '" + name + "' takes no value");
				}
				values.put(option, Boolean.TRUE);
				continue;
			}
			if (value == null) {
				if (i + 1 >= args.length) {
					throw new OptionException("Option '" + name + "' needs a value");
				}
				value = args[++i];
			}
			values.put(option, value);
		}
	}

	public Object getOptionValue(Option option, Object def) {
		Object value = values.get(option);
		return value == null ? def : value;
	}
}
