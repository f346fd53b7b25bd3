/*
 * Starts the dumper through ToolRun with a ROM file, a start offset, a table file and a dump path,
 * and types one line of single-letter commands. parts pulls each string block out of the printed
 * text or the dump file. The expected lists then fix the offsets and text the dumper moves
 * through. Offset "2" and "x2" both start at the string at offset 2.
 */
package de.cybevio.lufia.dumper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.cybevio.lufia.ToolRun;

class DumperTest {
	private static final String DUMPER = "de.cybevio.lufia.dumper.Dumper";

	/** Each shown or dumped string as "offset|short form|next offset|long form". */
	private static List<String> parts(String text) {
		// A block is a "-" line, a blank line, the start offset, the short form, the next offset,
		// a blank line, then the long form up to the next blank line. (?s:) lets the long form
		// span lines, and the lazy match stops at the first blank line.
		return Pattern.compile("-\n\n(\\d+)\n(.*)\n(\\d+)\n\n(?s:(.*?))\n\n").matcher(text).results()
				.map(m -> m.group(1) + "|" + m.group(2) + "|" + m.group(3) + "|" + m.group(4))
				.collect(Collectors.toList());
	}

	@Test
	void movesAndJumpsOverTheEmptyString(@TempDir Path dir) throws Exception {
		ToolRun run = new ToolRun(DUMPER, "c x v y b b q\n",
				"examples/rom.bin", "x2", "examples/table.tbl", dir.resolve("dump.txt").toString());
		String first = "2|AB/C[N|9|AB\nC[NAME]";
		// The string at 9 is empty and the next one starts at 10. In the short form of the string
		// at 2, "/" takes the place of the line break in the long form.
		assertEquals(List.of(first, "3|B/C[N|9|B\nC[NAME]", first, "6|[N|9|[NAME]", first, "9||10|", "10|a_|13|a_"),
				parts(run.output));
		assertEquals(0, run.exitCode);
	}

	@Test
	void dumpsStringsUpToTheEndOfTheFile(@TempDir Path dir) throws Exception {
		Path dump = dir.resolve("dump.txt");
		ToolRun run = new ToolRun(DUMPER, "m m m m m q\n", "examples/rom.bin", "2", "examples/table.tbl", dump.toString());
		assertEquals(0, run.exitCode);
		String written = Files.readString(dump);
		assertTrue(written.contains("\nInput for the file was: examples/rom.bin 2 examples/table.tbl " + dump + "\n"), written);
		// Five "m" commands dump the five strings that follow one another from 2 to the end of the
		// file, and each one's next offset is where the following one starts.
		assertEquals(List.of("2|AB/C[N|9|AB\nC[NAME]", "9||10|", "10|a_|13|a_", "13|BC|16|BC", "16||17|"), parts(written));
		// A read error (seeking before the start of the file) still leaves the parts dumped so far.
		run = new ToolRun(DUMPER, "m m yyy\n", "examples/rom.bin", "2", "examples/table.tbl", dump.toString());
		assertEquals(1, run.exitCode);
		// Only the two strings dumped before the failing command remain in the file, so the
		// earlier dump is replaced and not appended to.
		assertEquals(List.of("2|AB/C[N|9|AB\nC[NAME]", "9||10|"), parts(Files.readString(dump)));
	}

	@Test
	void missingRomOrTableExitWithOne(@TempDir Path dir) throws Exception {
		String dump = dir.resolve("dump.txt").toString();
		ToolRun run = new ToolRun(DUMPER, "", "missing.bin", "x2", "examples/table.tbl", dump);
		assertTrue(run.output.contains("Rom missing.bin couldn't be found."), run.output);
		assertEquals(1, run.exitCode);
		run = new ToolRun(DUMPER, "", "examples/rom.bin", "x2", "missing.tbl", dump);
		assertTrue(run.output.contains("Tablefile missing.tbl couldn't be found."), run.output);
		assertEquals(1, run.exitCode);
	}
}
