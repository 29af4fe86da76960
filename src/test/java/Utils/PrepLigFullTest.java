/*
 * Runs the prepLig program (PrepLigFull) end to end, each test in a child JVM through Programs, on
 * small SMILES or SD inputs written to a per-test temporary folder, then reads the SD output back
 * with CDK and checks record counts, SD tags, partial charges, coordinates and error messages.
 * Inputs go in through write, prepLig starts the program, and readSdf plus the tag and charges
 * helpers pull values out of the output. Tests on 3D handling first make a 3D SD input by running
 * the program once (input3d) and then run it again on that file.
 */
package Utils;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import static Utils.Programs.prepLig;
import static Utils.Programs.readSdf;
import static Utils.Programs.write;
import static org.junit.jupiter.api.Assertions.*;

class PrepLigFullTest {

    /**
     * JUnit gives each test method its own fresh directory, so output names may repeat across
     * tests but not within one, since the program refuses an output file that already exists.
     */
    @TempDir
    Path dir;

    /**
     * Each call needs its own out name because of that refusal; the returned lines are the
     * program's BROKEN_BOND reports, in the order printed, taken from standard output only.
     */
    private List<String> brokenBonds(String smiles, String out) throws Exception {
        Programs.Result r = prepLig("-f", write(dir, out + ".smi", smiles + "\n").toString(), "-o", dir.resolve(out).toString());
        return r.out().lines().filter(l -> l.startsWith("BROKEN_BOND")).collect(Collectors.toList());
    }

    @Test
    void reportsOneBreakableRingBondOfTheSixRing() throws Exception {
        // In this SMILES the five-ring is atoms 0 to 4 and the six-ring atoms 5 to 10 when counted
        // from 0, so the accepted range 6 to 11 means the reported atoms (fields 1 and 2 of
        // "BROKEN_BOND a b") are numbered from 1 and both lie in the six-ring.
        List<String> broken = brokenBonds("C1CCCC1C1CCCCC1", "a.sdf");
        assertEquals(1, broken.size(), broken.toString());
        String[] atoms = broken.get(0).split(" ");
        for (int k = 1; k <= 2; k++)
            assertTrue(Integer.parseInt(atoms[k]) >= 6 && Integer.parseInt(atoms[k]) <= 11, broken.get(0));
        // Benzene and cyclopentane alone are expected to give no report at all.
        assertEquals(List.of(), brokenBonds("c1ccccc1", "b.sdf"));
        assertEquals(List.of(), brokenBonds("C1CCCC1", "c.sdf"));
    }

    /**
     * The CHG tag holds one semicolon-separated number per atom, in the record's atom order, as
     * the length check against getAtomCount asserts.
     */
    private static double[] charges(IAtomContainer record) {
        return Arrays.stream(((String) record.getProperty("CHG")).split(";")).mapToDouble(Double::parseDouble).toArray();
    }

    @Test
    void defaultRunWritesOneChargePerAtomAddingUpToTheFormalCharge() throws Exception {
        // the malformed last line stops the reading; the records before it must still reach the file
        Path in = write(dir, "in.smi", "CC(=O)O acetic\nCCO ethanol\nCCN ethylamine\nC1CC( broken\n");
        Programs.Result r = prepLig("-f", in.toString(), "-o", dir.resolve("out.sdf").toString());
        // The summary line is read from standard output, not from the SD file.
        assertTrue(r.out().contains("Total charge is of 0.000"), r.out());
        List<IAtomContainer> records = readSdf(dir.resolve("out.sdf"));
        // Expected net charges at the default pH: acetate -1, ethanol 0, ethylammonium +1; the
        // fourth input line yields no record.
        int[] expected = {-1, 0, 1};
        assertEquals(3, records.size());
        for (int i = 0; i < 3; i++) {
            IAtomContainer record = records.get(i);
            double[] chg = charges(record);
            assertEquals(record.getAtomCount(), chg.length);
            int formal = 0;
            for (IAtom atom : record.atoms()) formal += atom.getFormalCharge();
            assertEquals(expected[i], formal);
            // The partial charges, hydrogens included, must add up to the formal charge within
            // 0.05.
            assertEquals(expected[i], Arrays.stream(chg).sum(), 0.05);
        }
    }

    /**
     * One value per record in file order; a record without the tag gives null in the list.
     */
    private static List<String> tag(List<IAtomContainer> records, String name) {
        return records.stream().map(r -> (String) r.getProperty(name)).collect(Collectors.toList());
    }

    @Test
    void majorityMicrospeciesOrTheGivenProtonation() throws Exception {
        Path in = write(dir, "in.smi", "CC(=O)O\nNCC(=O)O\nCCO\n");
        prepLig("-f", in.toString(), "-o", dir.resolve("major.sdf").toString(), "-keep_geometry");
        List<String> smiles = tag(readSdf(dir.resolve("major.sdf")), "MicrospeciesSMI");
        assertEquals(3, smiles.size());
        // By default the majority species is written: acetate, the glycine zwitterion with both
        // [O-] and [NH3+], and neutral ethanol.
        assertTrue(smiles.get(0).contains("[O-]") && !smiles.get(0).contains("+"), smiles.get(0));
        assertTrue(smiles.get(1).contains("[O-]") && smiles.get(1).contains("[NH3+]"), smiles.get(1));
        assertFalse(smiles.get(2).contains("-") || smiles.get(2).contains("+"), smiles.get(2));

        // With -fix_protons the input protonation is kept, so none of the three SMILES may carry a
        // charge sign.
        prepLig("-f", in.toString(), "-o", dir.resolve("fixed.sdf").toString(), "-keep_geometry", "-fix_protons");
        for (String s : tag(readSdf(dir.resolve("fixed.sdf")), "MicrospeciesSMI"))
            assertFalse(s.contains("-") || s.contains("+"), s);
    }

    @Test
    void explicitMicrospeciesAreKeptAboveTheThreshold() throws Exception {
        Path in = write(dir, "in.smi", "CC(=O)O\nCCO\n");
        prepLig("-f", in.toString(), "-o", dir.resolve("all.sdf").toString(), "-keep_geometry", "-explicit_microspecies", "-pH", "4.5");
        List<IAtomContainer> records = readSdf(dir.resolve("all.sdf"));
        // At pH 4.5 acetic acid is expected to split into two microspecies, both under MolNr 1,
        // each near 0.5 population; ethanol gives one record.
        assertEquals(List.of("1", "1", "2"), tag(records, "MolNr"));
        assertNotEquals((String) records.get(0).getProperty("MicrospeciesSMI"), records.get(1).getProperty("MicrospeciesSMI"));
        for (String pop : tag(records, "MicrospeciesPop").subList(0, 2)) assertEquals(0.5, Double.parseDouble(pop), 0.01);

        // With -min_ms_pop 0.6 neither acetic acid species reaches the threshold, so the program
        // warns and writes the input form instead.
        Programs.Result r = prepLig("-f", in.toString(), "-o", dir.resolve("none.sdf").toString(), "-keep_geometry",
                "-explicit_microspecies", "-pH", "4.5", "-min_ms_pop", "0.6");
        assertTrue(r.err().contains("falling back to input"), r.err());
        records = readSdf(dir.resolve("none.sdf"));
        assertEquals(List.of("1", "2"), tag(records, "MolNr"));
        // The fallback record carries TautomerNr 0, while ethanol, whose species passes, carries
        // 1.
        assertEquals(List.of("0", "1"), tag(records, "TautomerNr"));
        assertFalse(records.get(0).getProperty("MicrospeciesSMI").toString().contains("-"));
    }

    @Test
    void theThresholdHoldsWhenTheTautomerizerFails() throws Exception {
        // InChI cannot take the '*' atom, so the microspecies come from the catch after the tautomer loop
        Path in = write(dir, "in.smi", "*CC(=O)O\n");
        Programs.Result r = prepLig("-f", in.toString(), "-o", dir.resolve("f.sdf").toString(), "-explicit_tautomers",
                "-explicit_microspecies", "-pH", "4.5", "-min_ms_pop", "0.6");
        assertTrue(r.err().contains("falling back to input"), r.err());
        // The threshold of 0.6 still applies on that path, and the one fallback record gets
        // population 1.0.
        assertEquals(List.of("1.0"), tag(readSdf(dir.resolve("f.sdf")), "MicrospeciesPop"));
    }

    @Test
    void explicitTautomersGiveHydroxypyridineAndPyridone() throws Exception {
        Path in = write(dir, "in.smi", "Oc1ccccn1\nCCO\n");
        prepLig("-f", in.toString(), "-o", dir.resolve("t.sdf").toString(), "-keep_geometry", "-fix_protons", "-explicit_tautomers");
        List<IAtomContainer> records = readSdf(dir.resolve("t.sdf"));
        // 2-hydroxypyridine gives two tautomers under MolNr 1, numbered 1 and 2; ethanol keeps a
        // single one.
        assertEquals(List.of("1", "1", "2"), tag(records, "MolNr"));
        assertEquals(List.of("1", "2", "1"), tag(records, "TautomerNr"));
        Set<String> carbonyl = new HashSet<>();
        // Collects the TautomerNr of every record with a double bond to oxygen; a set of size 1
        // means exactly one of the two tautomers is the pyridone.
        for (IAtomContainer r : records.subList(0, 2))
            for (IBond b : r.bonds())
                if (b.getOrder() == IBond.Order.DOUBLE && (b.getBegin().getSymbol().equals("O") || b.getEnd().getSymbol().equals("O")))
                    carbonyl.add(r.getProperty("TautomerNr"));
        assertEquals(1, carbonyl.size());

        // Without -explicit_tautomers each molecule again yields one record.
        prepLig("-f", in.toString(), "-o", dir.resolve("one.sdf").toString(), "-keep_geometry", "-fix_protons");
        assertEquals(List.of("1", "2"), tag(readSdf(dir.resolve("one.sdf")), "MolNr"));
    }

    /** A 3D SD file of ibuprofen and 1-pentanol, made by the program itself from SMILES. */
    private Path input3d() throws Exception {
        // Ibuprofen and 1-pentanol; this run leaves out -keep_geometry, and later tests treat its
        // output as the 3D reference input.
        Path smi = write(dir, "flex.smi", "CC(C)Cc1ccc(cc1)C(C)C(=O)O\nCCCCCO\n");
        prepLig("-f", smi.toString(), "-o", dir.resolve("in3d.sdf").toString(), "-fix_protons");
        return dir.resolve("in3d.sdf");
    }

    /**
     * Heavy atoms in file order; the tests compare input and output atom by atom, so they rely on
     * the program keeping heavy-atom order.
     */
    private static List<IAtom> heavy(IAtomContainer m) {
        List<IAtom> heavy = new ArrayList<>();
        for (IAtom a : m.atoms()) if (!a.getSymbol().equals("H")) heavy.add(a);
        return heavy;
    }

    @Test
    void conformersAreDistinctCopiesWithTheirChargesAndInitialCoordinates() throws Exception {
        Path in = input3d();
        prepLig("-f", in.toString(), "-o", dir.resolve("c5.sdf").toString(), "-fix_protons", "-maxconfs", "5", "-save_coords");
        List<IAtomContainer> input = readSdf(in), records = readSdf(dir.resolve("c5.sdf"));
        for (String molNr : List.of("1", "2")) {
            List<IAtomContainer> confs = records.stream().filter(r -> molNr.equals(r.getProperty("MolNr"))).collect(Collectors.toList());
            // More than one but no more than the five conformers asked for, per molecule.
            assertTrue(confs.size() > 1 && confs.size() <= 5, molNr + ": " + confs.size());
            List<IAtom> inHeavy = heavy(input.get(Integer.parseInt(molNr) - 1));
            Set<String> shapes = new HashSet<>();
            for (IAtomContainer c : confs) {
                assertEquals(c.getAtomCount(), charges(c).length);
                // INIT holds the input heavy-atom coordinates as x;y;z per atom, so its length is
                // three times the heavy count and init[4] is the y of the second heavy atom
                // (indexes 3, 4, 5 are its x, y, z).
                double[] init = Arrays.stream(((String) c.getProperty("INIT")).split(";")).mapToDouble(Double::parseDouble).toArray();
                assertEquals(3 * inHeavy.size(), init.length);
                assertEquals(inHeavy.get(1).getPoint3d().y, init[4], 1e-3);
                // The distance between the first and last heavy atoms, rounded to 0.01, serves as
                // a shape key; at least two keys show the conformers are not one geometry
                // repeated.
                shapes.add(String.format("%.2f", heavy(c).get(0).getPoint3d().distance(heavy(c).get(inHeavy.size() - 1).getPoint3d())));
            }
            assertTrue(shapes.size() > 1, shapes.toString());
        }
        // With -single only one record per molecule is written despite -maxconfs 5.
        prepLig("-f", in.toString(), "-o", dir.resolve("c1.sdf").toString(), "-fix_protons", "-maxconfs", "5", "-single");
        assertEquals(List.of("1", "2"), tag(readSdf(dir.resolve("c1.sdf")), "MolNr"));

        // MMFF has no boron type, so no conformer is made and the single geometry is written with its tags
        prepLig("-f", write(dir, "b.smi", "CB(C)C\n").toString(), "-o", dir.resolve("b.sdf").toString());
        IAtomContainer borane = readSdf(dir.resolve("b.sdf")).get(0);
        assertEquals("CHARGES_NOT_AVAILABLE", borane.getProperty("CHG"));
        assertNotNull(borane.getProperty("SpeciesCount"));
    }

    @Test
    void keepGeometryKeepsHeavyAtomsAndPlacesHydrogens() throws Exception {
        Path in = input3d();
        prepLig("-f", in.toString(), "-o", dir.resolve("k.sdf").toString(), "-fix_protons", "-keep_geometry");
        List<IAtomContainer> input = readSdf(in), records = readSdf(dir.resolve("k.sdf"));
        assertEquals(2, records.size());
        for (int i = 0; i < 2; i++) {
            List<IAtom> before = heavy(input.get(i)), after = heavy(records.get(i));
            for (int a = 0; a < before.size(); a++)
                assertEquals(0, before.get(a).getPoint3d().distance(after.get(a).getPoint3d()), 1e-3);
            for (IBond b : records.get(i).bonds())
                if (b.getBegin().getSymbol().equals("H") || b.getEnd().getSymbol().equals("H"))
                    assertEquals(1.025, b.getBegin().getPoint3d().distance(b.getEnd().getPoint3d()), 0.125);
        }
    }

    @Test
    void refusesAnExistingOutputAndAnUnknownStandardizerAction() throws Exception {
        Path in = write(dir, "in.smi", "CCO\n");
        // An existing output file is refused even when it is empty.
        Path existing = write(dir, "exists.sdf", "");
        Programs.Result r = prepLig("-f", in.toString(), "-o", existing.toString());
        assertNotEquals(0, r.exit());
        assertTrue(r.err().contains("FATAL - " + existing + " already exists"), r.err());
        r = prepLig("-f", in.toString(), "-o", dir.resolve("new.sdf").toString(), "-c", "bogus");
        assertNotEquals(0, r.exit());
        assertTrue(r.err().contains("FATAL - standardizer option string bogus"), r.err());
    }
}
