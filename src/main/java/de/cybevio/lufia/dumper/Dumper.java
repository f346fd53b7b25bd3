package de.cybevio.lufia.dumper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Scanner;

/**
 * Parses lufia/lok-scripts and writes them into a text file. 
 */
public class Dumper {
	
	/** The Constant specifying the expected number of args passed to main(). */
	private static final int expectedArgs = 4;
	
	/** The HashMap for saving the tablefile entries. */
	private static HashMap<String, String> tableEntries;
	
	/** The RandomAccessFile variable holding the etxt/rom-file. */
	private static RandomAccessFile rom;
	
	/** The offset the dumping process has to start at. */
	private static long offset = 0;
	
	/** The BufferedWriter for writing the dump into a txt-file. */
	private static BufferedWriter out;
	
	/**
	 * Main program for cli-version.
	 * 
	 * @param args the command line arguments providing path the paths for the file in use.
	 */
    public static void main(String[] args) {
    	printHeader();
    	// Must run before any args[] access below; with other than four arguments the program
    	// exits before indexing them.
    	checkParams(args.length);	
	    System.out.println("Loading tablefile "+args[2]+"...");
	    try {
			tableEntries = readTableFile(args[2]);
		} catch (FileNotFoundException e) {
			System.out.println("Tablefile "+args[2]+" couldn't be found.");
			System.exit(1);
		} catch (IOException e) {
			System.out.println("Tablefile "+args[2]+" couldn't be read.");
			System.exit(1);
		}
	    System.out.println("File loaded successfully.");
	    System.out.println("Loading rom "+args[0] + "...");
	    try {
			rom = new RandomAccessFile(args[0], "r");
		} catch (FileNotFoundException e) {
			System.out.println("Rom "+args[0]+" couldn't be found.");
			System.exit(1);
		}
	    System.out.println("File loaded successfully.\n");
	    offset = getOffset(args[1]);
	    try {
			out = new BufferedWriter(new FileWriter(args[3]));
			writeScriptHeader(args);
		} catch (IOException e) {
			System.out.println("Can't write to "+args[3]);
			System.exit(1);
		}
	    int exitCode = 0;
	    try {
			dumpscript(offset);
		} catch (IOException e) {
			System.out.println("An exception occurred trying to dump the script.");
			e.printStackTrace();
			// Exits after the finally block, so the parts dumped so far are still flushed.
			exitCode = 1;
		}
		finally{
		    try {
		    	out.flush();
				out.close();
				rom.close();
			} catch (IOException e) {
				e.printStackTrace();
				System.exit(1);
			}
		}
		System.exit(exitCode);
    }

	/**
	 * Dumps the rom, starting at given offset and writing into the BufferedWriter.
	 * 
	 * @param offset the starting point of the dumping process.
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private static void dumpscript(long offset) throws IOException{
		char input = 'x';
		printMenu();
		printCurrentPart(offset);
		Scanner scan = new Scanner(System.in);
		do{
			// A whitespace-separated token is run one character at a time, so "vvm" moves forward
			// 8 bytes and then dumps. A 'q' ends the token and the program.
			String commands = scan.next();
			for(int i = 0; i < commands.length() && input != 'q' && input != 'Q'; i++)
			{
				input = commands.charAt(i);
				switch(input)
				{
				case 'q':
					break;
				case 'Q':
					break;
				case 'm':
					String[] current = dumpCurrentPart(offset);
					offset = Long.valueOf(current[2]);
					printMenu();
					printCurrentPart(offset);
					break;
				case 'y':
					// y, x, c and v move the offset by -4, -1, +1 and +4 bytes.
					offset -= 4;
					printMenu();
					printCurrentPart(offset);
					break;
				case 'x':
					offset--;
					printMenu();
					printCurrentPart(offset);
					break;
				case 'c':
					offset++;
					printMenu();
					printCurrentPart(offset);
					break;
				case 'v':
					offset += 4;
					printMenu();
					printCurrentPart(offset);
					break;
				// Jumps to the next string like 'm', but writes nothing to the dump file.
				case 'b':
					current = getCurrentPart(offset);
					offset = Long.valueOf(current[2]);
					printMenu();
					printCurrentPart(offset);
					break;
				default:
					break;
				}
			}
			
		}
		while(input != 'q' && input != 'Q');
	}
	
	/**
	 * Prints currently dumped part of the script at screen.
	 * 
	 * @param offset the offset the dumping precess has to proceed at.
	 * @return the part of the script as characterstrings.
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private static String[] printCurrentPart(long offset) throws IOException{
		String[] current = getCurrentPart(offset);
		System.out.println(current[0]);
		System.out.println(current[1]);
		System.out.println(current[2]);
		System.out.println("\n"+current[3]+"\n");
		System.out.println("input:");
		return current;
	}

	/**
	 * Dumps the script at given offset into the BufferedWriter.
	 * 
	 * @param offset the offset the dumping precess has to proceed at.
	 * @return the part of the script as characterstrings.
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private static String[] dumpCurrentPart(long offset) throws IOException{
		String[] current = getCurrentPart(offset);
		out.write(current[0]+"\n");
		out.write(current[1]+"\n");
		out.write(current[2]+"\n");
		out.write("\n"+current[3]+"\n"+"\n");
		out.write("----------------------------------------------------------\n");
		return current;
	}

	/**
	 * Parses the current part of the script and returns it as character-string.
	 * 
	 * @param offset the offset the dumping precess has to proceed at.
	 * @return the part of the script as characterstrings.
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private static String[] getCurrentPart(long offset) throws IOException{
		String[] ret = new String[4];
		ret[0] = "\n"+offset;
		int byte1;
		String shortVersion = "";
		String longVersion = "";
		// Reads one script string up to and including the 0x04 terminator. Each pass consumes one
		// byte, or two for a control code. The end of the file ends a string as 0x04 does.
		do
		{
			rom.seek(offset);
			byte1 = rom.read();
			if(byte1 == -1)
			{
				byte1 = 0x04;
			}
			String keyToSearch = null;
			// These six control codes take one parameter byte, so they are looked up as a
			// four-digit key instead of a two-digit one.
			if(byte1 != 0x0C && byte1 != 0x0D && byte1 != 0x0A && byte1 != 0x0B && byte1 != 0x07 && byte1 != 0x09)
			{
				keyToSearch = Integer.toHexString(byte1);
				// Pads to two lowercase hex digits, so 0x5 becomes "05". This matches the
				// lowercased keys from readTableFile.
				if(keyToSearch.length() == 1)
				{
					keyToSearch = "0"+keyToSearch;
				}
				if(tableEntries.containsKey(keyToSearch))
				{
					String currentValue = tableEntries.get(keyToSearch);
					// Code 0x05 is a line break in the long version but still shows its table
					// character in the short version.
					if(byte1 == 0x05)
					{
						longVersion += "\n";
						shortVersion += currentValue.substring(0, 1);
					}
					else if(byte1 != 0x04)
					{
						longVersion += currentValue;
						shortVersion += currentValue.substring(0, 1);
					}
				}
				else{
					// Codes missing from the table become "_" so the gap stays visible in both
					// versions.
					shortVersion+="_";
					longVersion+="_";
				}
			}
			else{
				offset++;
				rom.seek(offset);
				int byte2 = rom.read();
				// byte1 is always below 0x10 here, so "0" plus one digit gives two digits. For
				// example, 0x0C followed by 0x05 gives the key "0c05".
				if(byte2 < 0x10){
					keyToSearch = "0"+Integer.toHexString(byte1)+"0"+Integer.toHexString(byte2);
				}
				else
					keyToSearch = "0"+Integer.toHexString(byte1)+Integer.toHexString(byte2);
				if(tableEntries.containsKey(keyToSearch)){
					String currentValue = tableEntries.get(keyToSearch);
					// Two-byte entries show up to two characters of their table value in the short
					// version.
					shortVersion += currentValue.substring(0, Math.min(2, currentValue.length()));
					longVersion += currentValue;
				}
				else{
					shortVersion+="__";
					longVersion+="__";
				}
			}
			offset++;
		}
		while(byte1 != 0x04);
		ret[1] = shortVersion;
		// Parsed back as the next start offset by the 'm' and 'b' commands.
		ret[2] = ""+offset;
		ret[3] = longVersion;
		return ret;
	}

	/**
	 * Prints the menu at screen.
	 * 
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private static void printMenu() throws IOException {
		System.out.println("Lufia-dumper v2.0 by Vemur                                     (c) 2011 Acmesoft");
		System.out.println("--------------------------------------------------------------------------------");
		System.out.println("input:     y    x    c    v    b    m     q");
		System.out.println("function: <<    <    >    >>  jump dump  quit");
		System.out.println("--------------------------------------------------------------------------------");
	}

	/**
	 * Writes the script-header into the BufferedWriter.
	 * 
	 * @param args the command line arguments providing path the paths for the file in use.
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private static void writeScriptHeader(String[] args) throws IOException {
		out.write("Lufia-script for "+ args[0] + "\n");
		out.write("created with Acmesofts Lufiadumper\n");
		out.write("Release version 2.0 (Java based)\n");
		out.write("----------------------------------\n");
		out.write("This tool may is released by the terms\n");
		out.write("of the GNU General Public License v2\n");
		out.write("It may be distributed and modified as\n");
		out.write("long as this happens free of charge.\n");
		out.write("----------------------------------\n");
		out.write("Input for the file was: "+args[0]+" "+args[1]+" "+args[2]+" "+args[3]);
		out.write("\n----------------------------------\n");
	}
	
	/**
	 * Parses a given offset string and returns is as a Long.
	 * The string may be provided in decimal, if preceeded with "h", "x", or "$' the string
	 * will be interpreted as hexadecimal number however.
	 * 
	 * @param text the offset-string.
	 * @return the offseted as Long.
	 */
	private static Long getOffset(String text) {
		Long ret = null;
		if(text.startsWith("x") || text.startsWith("h") || text.startsWith("$")) // Hex-Value
		{
			// Drops the one-character prefix before parsing, so "x1F0" gives 496 and "$10" gives
			// 16. Malformed text throws an unchecked NumberFormatException.
			ret = Long.valueOf(text.substring(1), 16);
		}
		else{ // Dez-Value
			ret = Long.valueOf(text);
		}
		return ret;
	}
	
	/**
	 * Reads the table-file and adds the (character-code) entries into a hash-table for
	 * later access.
	 * 
	 * @param path the path leading to the table-file.
	 * @return the hash-table.
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private static HashMap<String, String> readTableFile(String path) throws IOException{
		HashMap<String, String> map = new HashMap<String, String>();
		BufferedReader in = new BufferedReader(new FileReader(path));
		String line;
		while((line = in.readLine()) != null){
			// Lines starting with "//" are comments and are skipped.
			if(!line.startsWith("//")){
				String[] parts = line.split("=");
				// A valid entry has exactly one "=" and a non-empty value. Blank, malformed and
				// empty-valued lines are dropped, and a repeated key keeps its last value.
				if(parts.length == 2){
					// Lowercased because lookups build keys with Integer.toHexString, which gives
					// lowercase digits.
					String key = parts[0].toLowerCase();
					String val = parts[1];
					map.put(key, val);
				}
				else if(line.endsWith("==")){
					String key = parts[0].toLowerCase();
					String val = "=";
					map.put(key, val);
				}
			}
		}
		in.close();
		return map;
	}

	/**
	 * Prints the applications header at screen.
	 */
	private static void printHeader() {
		System.out.println("Lufia-dumper v2.0 by Vemur                                     (c) 2011 Acmesoft");
		System.out.println("--------------------------------------------------------------------------------");
	}

	/**
	 * Checks the parameters given to the application.
	 * If not all neccessary args were provided, the application has to terminate.
	 * 
	 * @param numberOfArgs the number of args passed to main.
	 */
	private static void checkParams(int numberOfArgs){
		if(numberOfArgs != expectedArgs){
	    	System.out.println("Wrong number of input-parameters.\n\nType\n"+
	    			   			"java -jar dumper.jar <Rom-filename> <Start Offset> <Tablefilename>"+
	    			   			" <Dumpfilename>\n\nto use this tool\n");
	    	System.exit(1);
	    }
	}
}
