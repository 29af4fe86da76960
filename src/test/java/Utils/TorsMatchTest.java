/*
 * Runs the torsMatch program in a child JVM with STANDARD_RULES pointing at the project's rules
 * file. The main test first turns SMILES into an SD file with prepLig, then matches torsion SMARTS
 * queries read from a file and expects one output line per torsion naming the 1-based number of
 * the narrowest query that matches it. The second test checks the FATAL messages for a missing
 * rules variable and a missing query file.
 */
package Utils;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static Utils.Programs.prepLig;
import static Utils.Programs.run;
import static Utils.Programs.write;
import static org.junit.jupiter.api.Assertions.*;

class TorsMatchTest {

    @TempDir
    Path dir;

    /**
     * Resolved against the working directory, so these tests expect to run from the project root.
     */
    private static final Map<String, String> RULES = Map.of("STANDARD_RULES", Path.of("src/main/resources/standard_rules.xml").toAbsolutePath().toString());

    @Test
    void eachTorsionIsReportedWithItsNarrowestPattern() throws Exception {
        Path smi = write(dir, "in.smi", "CCCCCO\nOc1ccccc1CC\n");
        prepLig("-f", smi.toString(), "-o", dir.resolve("in.sdf").toString(), "-fix_protons", "-keep_geometry");
        // Each query line is a SMARTS with mapped torsion atoms 1 to 4, then a name; the queries
        // are numbered 1 to 3 in file order.
        Path queries = write(dir, "q.txt", "[C:1]-[CH2:2]-[CH2:3]-[C:4] short\n[CH3]-[C:1]-[CH2:2]-[CH2:3]-[C:4] long\n"
                + "[c:1]:[c:2]-[CH2:3]-[CH3:4] aromatic\n");
        Programs.Result r = run(torsMatch.class, RULES, "-f", dir.resolve("in.sdf").toString(), "-q", queries.toString());
        assertEquals(0, r.exit(), r.err());
        // Sorted, so the order in which the program prints the lines does not matter.
        List<String> lines = r.out().lines().sorted().collect(Collectors.toList());
        // In 1-pentanol (carbons 1 to 5, oxygen 6) torsion 1-2-3-4 fits only query 1, since atom 1
        // has no carbon before it, while 2-3-4-5 fits both 1 and 2 and is reported with 2, the
        // query with the extra CH3. In the phenol (O 1, ring 2 to 7, ethyl 8 and 9) ring atom 7
        // has ring neighbours 2 and 6, so query 3 gives two torsions; the aliphatic [C:1] of query
        // 1 does not match them.
        assertEquals(List.of(
                "Molecule 1 >torsion 1-2-3-4 matches narrowest Stahl pattern # 1",
                "Molecule 1 >torsion 2-3-4-5 matches narrowest Stahl pattern # 2",
                "Molecule 2 >torsion 2-7-8-9 matches narrowest Stahl pattern # 3",
                "Molecule 2 >torsion 6-7-8-9 matches narrowest Stahl pattern # 3"), lines);
    }

    @Test
    void refusesAMissingRulesFileOrQueryFile() throws Exception {
        Path molecules = write(dir, "butane.smi", "CCCC\n");
        Path queries = write(dir, "q.txt", "[C:1]-[C:2]-[C:3]-[C:4]\n");
        // Map.of() plus the removal in Programs.run leaves the child without STANDARD_RULES.
        Programs.Result r = run(torsMatch.class, Map.of(), "-f", molecules.toString(), "-q", queries.toString());
        assertNotEquals(0, r.exit());
        assertTrue(r.err().contains("FATAL - need the environment variable STANDARD_RULES"), r.err());
        // The molecule file here is plain SMILES, not SD.
        r = run(torsMatch.class, RULES, "-f", molecules.toString(), "-q", dir.resolve("missing.txt").toString());
        assertNotEquals(0, r.exit());
        assertTrue(r.err().contains("FATAL - cannot open the query file"), r.err());
    }
}
