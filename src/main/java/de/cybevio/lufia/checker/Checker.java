/*
 * Loads a table file of code=text lines into a shared static map from text to lower-cased code. It
 * then runs a console loop that looks up each typed string in that map. main checks that there is
 * exactly one argument, fills tableEntries, and only then calls checkWords, which reads the map.
 * Every key is sorted into one of six tiers: exact, case-insensitive, key inside input (with case,
 * then without), and input inside key (likewise). The process exits with status 1 on a wrong
 * argument count or an I/O failure, and with 0 when '#' ends the loop.
 */
package de.cybevio.lufia.checker;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Scanner;
import java.util.Set;

public class Checker {
	private static final int expectedArgs = 1;

	/**
	 * Assigned once in main before checkWords runs; keys are the text side of each table line and
	 * values are the lower-cased code side.
	 */
	private static HashMap<String, String>	tableEntries;

	public static void main(final String[] args) {
		printHeader();
		// Must run before args[0] is read, so that zero arguments ends the program instead of
		// indexing past the array.
		checkParams(args.length);
		System.out.println("Loading tablefile " + args[0] + "...");
		try {
			tableEntries = readTableFile(args[0]);
		} catch (final FileNotFoundException e) {
			System.out.println("Tablefile " + args[0] + " couldn't be found.");
			System.exit(1);
		} catch (final IOException e) {
			System.out.println("Tablefile " + args[0] + " couldn't be read.");
			System.exit(1);
		}
		System.out.println("File loaded successfully.");
		try {
			checkWords();
		} catch (final IOException e) {
			System.out.println("An exception occurred trying to check the table.");
			e.printStackTrace();
			System.exit(1);
		}

		System.exit(0);

	}

	private static void checkWords() throws IOException {
		char ch = 'x';
		final Scanner scan = new Scanner(System.in);

		do {
			printMenu();

			// next() returns one whitespace-separated token, so the input "a b" runs two searches;
			// any token starting with '#', such as "#x", ends the loop.
			final String commands = scan.next();
			ch = commands.charAt(0);

			if (ch == '#') {
				break;
			} else {
				final HashMap<String, String> prio1 = new HashMap<String, String>();
				final HashMap<String, String> prio2 = new HashMap<String, String>();
				final HashMap<String, String> prio3 = new HashMap<String, String>();
				final HashMap<String, String> prio4 = new HashMap<String, String>();
				final HashMap<String, String> prio5 = new HashMap<String, String>();
				final HashMap<String, String> prio6 = new HashMap<String, String>();

				// sort the table entries by how well they match the input
				final Set<String> keys = tableEntries.keySet();
				// The else-if chain places each key in only the first tier it matches. For
				// example, with input "Cat": key "cat" goes to tier 2, "a" to tier 3, "A" to tier
				// 4, "Cats" to tier 5 and "cats" to tier 6.
				for (String key : keys) {
					if (key.equals(commands)) {

						prio1.put(key, tableEntries.get(key));
					} else if (key.equalsIgnoreCase(commands)) {
						prio2.put(key, tableEntries.get(key));
					}

					else if (commands.contains(key)) {
						prio3.put(key, tableEntries.get(key));
					}
					
					else if (commands.toLowerCase().contains(key.toLowerCase())) {
						prio4.put(key, tableEntries.get(key));
					}
					
					else if (key.contains(commands)) {
						prio5.put(key, tableEntries.get(key));
					}
					
					else if (key.toLowerCase().contains(commands.toLowerCase())) {
						prio6.put(key, tableEntries.get(key));
					}
				}
				
				
				// print out the results
				if (!prio1.isEmpty()) {
					final Set<String> p1Keys = prio1.keySet();
					
					
					
					// Map keys are unique and this tier requires equals, so prio1 holds exactly
					// one key here.
					final String key =  (String) p1Keys.toArray()[0];
					System.out.println(key + " = "
								+ tableEntries.get(key) + " (exact match!!!)\n");
					
						
				}
				else {
					System.out.println("No direct match :("+"\n");
				}
				if (!prio2.isEmpty()) {
					final Set<String> p2Keys = prio2.keySet();
					
					// Several keys can differ only by case (input "Cat" with keys "cat" and
					// "CAT"), and only the first one in HashMap iteration order is shown.
					final String key =  (String) p2Keys.toArray()[0];
					
					System.out.println(key + " = "
							+ tableEntries.get(key) + " (wrong case)\n");
					
					System.out.println("You might want to create the word out of these single words alternatively:");
				
				} else {
					System.out.println("Not even searching case insensitive..."+"\n");
					System.out.println("However, you might want to create the word out of these single words:");
				}
				// output of the rest
				String out = "";
				
				
				final Set<String> p3Keys = prio3.keySet();
				for (String key2 : p3Keys) {
					out += key2 + " = "
							+ tableEntries.get(key2) + ", ";
				}
				final Set<String> p4Keys = prio4.keySet();
				for (String key2 : p4Keys) {
					out += key2 + " = "
							+ tableEntries.get(key2) + ", ";
				}
				
				// drop the trailing separator
				if (!out.isEmpty()) {
					// Each entry ends with ", ", so two characters are cut; "a = 1, " becomes "a =
					// 1".
					out = out.substring(0, out.length() - 2);
				}
				
				System.out.println(out);	
				System.out.print("\n");
				
				
				out = "";
				
				final Set<String> p5Keys = prio5.keySet();
				for (String key2 : p5Keys) {
					out += key2 + " = "
							+ tableEntries.get(key2) + ", ";
				}
				
				final Set<String> p6Keys = prio6.keySet();
				for (String key2 : p6Keys) {
					out += key2 + " = "
							+ tableEntries.get(key2) + ", ";
				}
				
				// drop the trailing separator
				if (!out.isEmpty()) {
					out = out.substring(0, out.length() - 2);
				}
				
				// out is empty here only when tiers 5 and 6 found nothing.
				if (!out.equals("")) {
					System.out.println("Also these words contain the char sequence you searched for:");
					System.out.println(out);	
					System.out.print("\n");
				} else {
					System.out.println("Also no words were found containing this one unfortunately.");
					
					System.out.print("\n");
				}
			}
		} while (ch != '#');
	}

	private static void printMenu() {
		System.out
				.println("--------------------------------------------------------------------------------");
		System.out.println(" press '#' to end this program                                                  ");
		System.out.println(" else type in the string you want to search and confirm with return             ");
		System.out
				.println("--------------------------------------------------------------------------------");
		System.out.println("Input: ");
	}

	// maps each table value to its lower-cased code
	private static HashMap<String, String> readTableFile(final String tablefileName)
			throws IOException {

		final HashMap<String, String> map = new HashMap<String, String>();
		final BufferedReader in = new BufferedReader(new FileReader(tablefileName));
		String line;

		// A later line with the same text side overwrites the earlier code, because map.put
		// replaces by key.
		while ((line = in.readLine()) != null) {
			if (!line.startsWith("//")) {
				final String[] parts = line.split("=");
				String key;
				String val;
				// Example: "41=A" splits into ["41","A"], giving A -> 41. "41=" splits into
				// ["41"], since split drops trailing empty strings, and it is skipped. Lines with
				// two or more '=', such as "a=b=c", are skipped unless they end in "==".
				if (parts.length == 2) {

					key = parts[0].toLowerCase();
					val = parts[1];
					map.put(val, key);
				} else {
					// an entry whose value is '=' itself
					if (line.endsWith("==")) {
						// "41==" splits into ["41"] and ends with "==", so parts[0] is the code
						// and "=" is the text.
						key = parts[0].toLowerCase();
						val = "=";
						map.put(val, key);
					}
				}
			}
		}
		in.close();
		return map;

	}

	private static void printHeader() {
		System.out
				.println("Lufia-checker v2.0 by JDoe                                         (c) 2011 Acme");
		System.out
				.println("--------------------------------------------------------------------------------");

	}

	private static void checkParams(final int numberOfArgs) {
		// Any count other than one prints usage and exits with status 1.
		if (numberOfArgs != expectedArgs) {
			System.out
					.println("Wrong number of input-parameters.\n\nType\njava -jar checker.jar <Tablefilename>\n\n"
							+ "to use this tool\n");
			System.exit(1);
		}
	}
}
