/*
 * Starts the checker through ToolRun with a table file and typed search lines, then checks its
 * printed text and exit code. Each line typed is one search. The line "#" ends the input, and
 * splitting the output on the "Input: " prompt yields one leading piece before the first search
 * plus one piece per search.
 */
package de.cybevio.lufia.checker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.cybevio.lufia.ToolRun;

class CheckerTest {
	private static final String CHECKER = "de.cybevio.lufia.checker.Checker";

	@Test
	void listsExactWrongCasePiecesAndContainingEntries() throws Exception {
		ToolRun run = new ToolRun(CHECKER, "a\nAB\nNAME\n#\n", "examples/table.tbl");
		// With three searches before "#", this gives four pieces: the leading text and the results
		// for "a", "AB" and "NAME". The text after the last prompt is empty, and split drops
		// trailing empty strings.
		String[] searches = run.output.split("Input: \n");
		assertEquals(4, searches.length);
		assertTrue(searches[1].contains("a = 61 (exact match!!!)"), searches[1]);
		assertTrue(searches[1].contains("A = 41 (wrong case)"), searches[1]);
		assertTrue(searches[2].contains("No direct match"), searches[2]);
		// Keeps only the line after "single words:", so both pieces of "AB" must appear on that
		// single line.
		String pieces = searches[2].split("single words:\n")[1].split("\n")[0];
		assertTrue(pieces.contains("A = 41") && pieces.contains("B = 42"), pieces);
		assertTrue(searches[3].contains("contain the char sequence you searched for:\n[NAME] = 0c05\n"), searches[3]);
		assertEquals(0, run.exitCode);
	}

	@Test
	void readsEqualsEntriesAndSkipsComments() throws Exception {
		// Searching for "=" expects an entry whose key is the "=" sign itself, so such entries in
		// the table must be read correctly.
		ToolRun run = new ToolRun(CHECKER, "=\ntext\n#\n", "examples/table.tbl");
		String[] searches = run.output.split("Input: \n");
		assertTrue(searches[1].contains("= = 3d (exact match!!!)"), searches[1]);
		assertTrue(searches[2].contains("Also no words were found"), searches[2]);
	}

	@Test
	void missingTableOrWrongArgumentsExitWithOne() throws Exception {
		ToolRun run = new ToolRun(CHECKER, "", "missing.tbl");
		assertTrue(run.output.contains("Tablefile missing.tbl couldn't be found."), run.output);
		assertEquals(1, run.exitCode);
		// A second argument is also rejected, so the checker accepts exactly one table file name.
		run = new ToolRun(CHECKER, "", "examples/table.tbl", "extra");
		assertTrue(run.output.contains("java -jar checker.jar <Tablefilename>"), run.output);
		assertEquals(1, run.exitCode);
	}
}
