/*
 * Prepares ligand structures by reading each molecule, standardizing it and expanding it into
 * tautomers and protonation microspecies with ChemAxon plugins. Each species then gets per-atom
 * partial charges, has its input heavy-atom coordinates put back, and is written as one or more
 * SDF records. main parses the command-line switches into the static flags and local settings,
 * builds the standardizers and plugins, then calls the constructor, which performs the whole run
 * and closes the writer and importer. The static flags are shared state, so they must be set
 * before the constructor runs, and the species counter keeps rising across every molecule. After
 * all molecules are written, a final pass cuts ring single bonds in the last species and prints
 * each cut bond's atom maps.
 */
package Utils;

import chemaxon.calculations.clean.Cleaner;
import chemaxon.formats.MolImporter;
import chemaxon.marvin.calculations.ChargePlugin;
import chemaxon.marvin.calculations.ConformerPlugin;
import chemaxon.marvin.calculations.TautomerizationPlugin;
import chemaxon.marvin.calculations.pKaPlugin;
import chemaxon.marvin.plugin.PluginException;
import chemaxon.reaction.Standardizer;
import chemaxon.struc.DPoint3;
import chemaxon.struc.MolAtom;
import chemaxon.struc.MolBond;
import chemaxon.struc.Molecule;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

/**
 * Holds no instance state: the constructor does all the work and reads the static settings below.
 */
public class PrepLigFull {

    /**
     * Fractional population a microspecies must strictly exceed to be kept, so 0.05 drops a
     * species at exactly 5%. Species that are not enumerated get population 1.0, so they pass
     * unless this is set to 1 or more.
     */
    static double min_ms_pop = 0.05;
    /**
     * Running species number written as SpeciesCount. Being static, it is never reset between
     * molecules, so the third species overall gets 3 even if it belongs to the second molecule.
     */
    static int spcount = 0;
    /**
     * Set by -explicit_tautomers. When false, the tautomer plugin is given the molecule but never
     * run, and a single pass is made on the molecule itself.
     */
    static boolean enum_taut = false;
    /**
     * When microspecies are not enumerated, this selects the pKa microspecies with the highest
     * distribution. -fix_protons clears it, and with enum_ms also false the pKa plugin is then
     * neither set nor run.
     */
    static boolean maj_ms = true;
    /**
     * Set by -explicit_microspecies. It takes precedence over maj_ms when choosing species, since
     * it is tested first.
     */
    static boolean enum_ms = false;
    /**
     * Only affects the conformer path: the flattened heavy-atom coordinates are stored as INIT on
     * each conformer.
     */
    static boolean save_initial_coords = false;
    /**
     * Selects a partial 3D clean of the species instead of conformer generation, giving one record
     * per species.
     */
    static boolean keep_geometry = false;

    /**
     * Runs the whole pipeline: each molecule goes through standardizer then dehydrogenizer, the
     * species found are charged by charge and standardized with standard_sdf, and the records go
     * to writer. The writer and importer are closed here after normal completion, and the writer
     * is also closed after an uncaught error.
     */
    public PrepLigFull(MolImporter importer, BufferedWriter writer, Standardizer standardizer, Standardizer dehydrogenizer, Standardizer standard_sdf, TautomerizationPlugin tautomerizer, pKaPlugin pka, ChargePlugin charge, ConformerPlugin conf) {

        int i, j, k;
        MolBond b;
        Molecule m, mm, mx;
        // The English locale fixes the decimal point, so a charge is written as 0.040 and never as
        // 0,040, which keeps the semicolon-separated list parseable.
        NumberFormat nf = NumberFormat.getInstance(new Locale("en"));
        nf.setMaximumFractionDigits(3); //maximal amount of digits after . 	 
        nf.setMinimumFractionDigits(3); //minimal amount of digits after .  

        // pm_init is the standardized input, used whenever species generation fails. pm_good is
        // the charged species and outlives the loop, since the bond pass after it reads the last
        // one.
        Molecule pm_init = null;
        Molecule pm_good = null;

        // Semicolon-separated charge list for the current species, or CHARGES_NOT_AVAILABLE.
        String chglist = "";

        try {
            int id_mol = 0;
            // Stops at end of input, and also at the first molecule with no atoms, so molecules
            // after an empty record are not read.
            while ((m = importer.read()) != null && m.getAtomCount() > 0) {
                id_mol++;
                // Per-molecule try: any error drops only this molecule, and the loop moves on to
                // the next.
                try {

                    // remember the initial coordinates of heavy atoms, keyed by atom map
                    HashMap<Integer, DPoint3> init_xyz = new HashMap<Integer, DPoint3>();
                    DPoint3 dp3 = null;
                    MolAtom[] atArr = m.getAtomArray();
                    // Heavy atoms get their array index as atom map, e.g. the atom at index 5 gets
                    // map 5 and its location is stored under key 5. Hydrogens are skipped, and the
                    // coordinate lookup after charging relies on these maps still being on the
                    // heavy atoms.
                    for (int atom = 0; atom < atArr.length; atom++) {
                        if (atArr[atom].getSymbol().equals("H")) {
                        } else {
                            atArr[atom].setAtomMap(atom);
                            init_xyz.put(atArr[atom].getAtomMap(), atArr[atom].getLocation());
                        }
                    }
                    standardizer.standardize(m);
                    // Removes explicit hydrogens and aromatizes, so the species below are built
                    // without explicit hydrogens.
                    dehydrogenizer.standardize(m);
                    // Snapshot taken after both standardizers and tagged with tautomer and
                    // microspecies number 0 and population 1.0, so it can be written as-is when no
                    // species survives.
                    pm_init = m.cloneMolecule();

                    pm_init.setProperty("MolNr", Integer.toString(id_mol));
                    pm_init.setProperty("TautomerNr", "0");
                    pm_init.setProperty("MicrospeciesNr", "0");
                    pm_init.setProperty("MicrospeciesPop", "1.0");
                    pm_init.setProperty("MicrospeciesSMI", pm_init.toFormat("smiles:u"));

                    // v collects species in order, and v_smiles holds their unique SMILES. A
                    // species reached twice, such as the same microspecies from two tautomers, is
                    // kept once, with the properties of its first occurrence.
                    Vector v = new Vector();
                    Vector v_smiles = new Vector();

                    // Stays 1 unless tautomers are enumerated, so the loop below then runs once on
                    // m itself.
                    int nb_tautomers = 1;
                    try {
                        tautomerizer.setMolecule(m);
                        if (enum_taut) {
                            tautomerizer.run();
                            nb_tautomers = tautomerizer.getStructureCount();
                        }
                        for (i = 0; i < nb_tautomers; i++) {
                            int nb_ms = 1;
                            // Each tautomer, or m when tautomers are not enumerated, becomes the
                            // pKa input. Index i is only meaningful after the tautomer plugin has
                            // run.
                            if (enum_ms || maj_ms) {
                                if (enum_taut) {
                                    pka.setMolecule(tautomerizer.getStructure(i));
                                } else {
                                    pka.setMolecule(m);
                                }
                            }
                            try {
                                if (enum_ms || maj_ms) {
                                    pka.run();

                                    // Without enumeration, nb_ms stays 1 and a single species is
                                    // chosen below.
                                    if (enum_ms) {
                                        nb_ms = pka.getMsCount();
                                    }
                                }

                                double ms_pop[] = new double[nb_ms];
                                for (j = 0; j < nb_ms; j++) {
                                    if (enum_ms) {
                                        // The plugin distribution is a percentage, and dividing by
                                        // 100 gives the fraction compared with min_ms_pop, e.g.
                                        // 62.5 becomes 0.625.
                                        ms_pop[j] = pka.getSingleMsDistribution(j) / 100;
                                        mm = pka.getMsMolecule(j);
                                    } else {
                                        ms_pop[j] = 1.0;
                                        if (maj_ms) {
                                            // Arg-max over all microspecies: the first one with
                                            // the highest distribution wins on ties. If every
                                            // value is 0, index 0 is taken, because vmax starts at
                                            // 0 and the comparison is strict.
                                            int imax = 0;
                                            double vmax = 0;
                                            for (k = 0; k < pka.getMsCount(); k++) {
                                                if (pka.getSingleMsDistribution(k) > vmax) {
                                                    vmax = pka.getSingleMsDistribution(k);
                                                    imax = k;
                                                }
                                            }
                                            mm = pka.getMsMolecule(imax);
                                        } else if (enum_taut) {
                                            // With maj_ms off and no enumeration, the tautomer is
                                            // used unchanged, with its own protonation state.
                                            mm = tautomerizer.getStructure(i);
                                        } else {
                                            mm = m.cloneMolecule();
                                        }
                                    }
                                    // The unique SMILES serves both as the dedup key and as the
                                    // MicrospeciesSMI property.
                                    String uniq_id = mm.toFormat("smiles:u");

                                    // Tautomer and microspecies numbers are 1-based here, which
                                    // leaves 0 to mark the input snapshot and the path without
                                    // tautomer enumeration.
                                    if (ms_pop[j] > min_ms_pop) {
                                        mm.setProperty("MolNr", Integer.toString(id_mol));
                                        mm.setProperty("TautomerNr", Integer.toString(i + 1));
                                        mm.setProperty("MicrospeciesNr", Integer.toString(j + 1));
                                        mm.setProperty("MicrospeciesPop", Double.toString(ms_pop[j]));
                                        mm.setProperty("MicrospeciesSMI", uniq_id);
                                        if (!v_smiles.contains(uniq_id)) {
                                            v.add(mm);
                                            v_smiles.add(uniq_id);
                                        }
                                    }
                                }

                            } catch (Exception ee) {
                                // A pKa failure on one tautomer only skips that tautomer; species
                                // gathered from earlier ones are kept.
                                System.err.println("Warning - tautomer structure " + i + "caused trouble with pKa plugin : " + ee);

                            }

                        }
                    } catch (Exception eee) {
                        // Reached when the tautomer plugin throws, or when handing a tautomer to
                        // the pKa plugin throws. The pKa work is then redone on the standardized
                        // snapshot, with TautomerNr 0, while species already in v stay and dedup
                        // still applies.
                        if (enum_ms || maj_ms) {
                            pka.setMolecule(pm_init);
                        }
                        int nb_ms = 1;
                        try {
                            if (enum_ms || maj_ms) {
                                pka.run();
                                if (enum_ms) {
                                    nb_ms = pka.getMsCount();
                                }
                            }
                            double ms_pop[] = new double[nb_ms];
                            for (j = 0; j < nb_ms; j++) {
                                if (enum_ms) {
                                    ms_pop[j] = pka.getSingleMsDistribution(j) / 100;
                                    mm = pka.getMsMolecule(j);
                                } else {
                                    ms_pop[j] = 1.0;
                                    if (maj_ms) {
                                        int imax = 0;
                                        double vmax = 0;
                                        for (k = 0; k < pka.getMsCount(); k++) {
                                            if (pka.getSingleMsDistribution(k) > vmax) {
                                                vmax = pka.getSingleMsDistribution(k);
                                                imax = k;
                                            }
                                        }
                                        mm = pka.getMsMolecule(imax);
                                    } else {
                                        // Without pKa work, the species is a clone of the
                                        // snapshot, which keeps pm_init itself unaltered for the
                                        // fallbacks.
                                        mm = pm_init.cloneMolecule();
                                    }
                                }
                                String uniq_id = mm.toFormat("smiles:u");

                                if (ms_pop[j] > min_ms_pop) {
                                    mm.setProperty("MolNr", Integer.toString(id_mol));
                                    mm.setProperty("TautomerNr", "0");
                                    mm.setProperty("MicrospeciesNr", Integer.toString(j + 1));
                                    mm.setProperty("MicrospeciesPop", Double.toString(ms_pop[j]));
                                    mm.setProperty("MicrospeciesSMI", uniq_id);
                                    if (!v_smiles.contains(uniq_id)) {
                                        v.add(mm);
                                        v_smiles.add(uniq_id);
                                    }
                                }
                            }

                        } catch (Exception e1) {
                            System.err.println("Warning - original structure caused trouble with pKa plugin : " + e1);
                            // The snapshot is added directly here, without going through the
                            // SMILES dedup list.
                            v.add(pm_init);
                        }
                    }

                    // Covers the cases where every species was at or below min_ms_pop or every
                    // tautomer failed, so processing continues with at least one species.
                    if (v.size() == 0) {
                        System.err.println("Warning - somehow failed to process structure, falling back to input : ");
                        v.add(pm_init);
                    }

                    // Each species is charged, its heavy atoms are moved back to the input
                    // coordinates, and it is written either as one cleaned record or as its
                    // conformers.
                    for (int mi = 0; mi < v.size(); mi++) {
                        m = (Molecule) v.elementAt(mi);
                        try {
                            // Charges are first computed over resonant structures. A failure or a
                            // non-integer total sends the species to the retry below without
                            // resonance, and a second failure leaves it without charges.
                            charge.setTakeResonantStructures(true);
                            // Plugin results are read by atom index against the molecule this
                            // returns, not against m.
                            pm_good = charge.setMolecule(m, false, false);
                            charge.run();
                            // standard_sdf can add atoms, e.g. explicit hydrogens with the default
                            // hydrogenize option, so nb_atms may exceed nb_atms_m. The reads below
                            // assume the original atoms keep the first nb_atms_m indices and that
                            // any new atoms follow them.
                            standard_sdf.standardize(pm_good);
                            int nb_atms_m = m.getAtomCount();
                            int nb_atms = pm_good.getAtomCount();

                            double atom_charge[] = new double[nb_atms];
                            double sigma_charge[] = new double[nb_atms];
                            double pi_charge[] = new double[nb_atms];
                            double impHcharge[] = new double[nb_atms];
                            int impHcount[] = new int[nb_atms];

                            for (i = 0; i < nb_atms_m; i++) {
                                MolAtom ma = pm_good.getAtom(i);
                                atom_charge[i] = charge.getTotalCharge(i);
                                pi_charge[i] = charge.getPiCharge(i);
                                sigma_charge[i] = charge.getSigmaCharge(i);
                                impHcharge[i] = charge.getResultantImplicitHCharge(i);
                                // Counts explicit and implicit hydrogens, giving the divisor used
                                // to split this atom's implicit-H charge.
                                impHcount[i] = ma.getExplicitHcount() + ma.getImplicitHcount();
                            }

                            // hydrogens get an equal share of the implicit H charge of their heavy atom
                            chglist = "";
                            double sumchg = 0;
                            for (i = 0; i < nb_atms; i++) {
                                MolAtom ma = pm_good.getAtom(i);
                                if (ma.getSymbol().equals("H")) {
                                    // A hydrogen's heavy atom is taken as the other end of its
                                    // first bond.
                                    int numero_heavy_atom = pm_good.indexOf(ma.getBond(0).getOtherAtom(ma));
                                    // E.g. a carbon with implicit-H charge 0.120 and three
                                    // hydrogens gives each of them 0.040. The whole charge counts
                                    // as sigma charge, with no pi part.
                                    atom_charge[i] = impHcharge[numero_heavy_atom] / impHcount[numero_heavy_atom];
                                    pi_charge[i] = 0.0;
                                    sigma_charge[i] = atom_charge[i];
                                    impHcharge[i] = 0.0;
                                    impHcount[i] = 0;
                                }
                                sumchg += atom_charge[i];
                                // Charges are joined in atom order with no trailing separator,
                                // e.g. -0.412;0.040;0.040.
                                chglist = chglist + nf.format(atom_charge[i]);
                                if (i < nb_atms - 1) {
                                    chglist = chglist + ";";
                                }
                            }
                            // The total must lie within 0.05 of an integer: 0.98 passes (distance
                            // 0.02) and 0.93 fails (0.07). The exception is caught just below, so
                            // it triggers the retry rather than dropping the molecule.
                            if ((Math.abs(sumchg - Math.round(sumchg))) > 0.05) {
                                throw new RuntimeException("Warning - taking resonant structures causes non-integer sum of partial charges");
                            } else {
                                System.out.println("Total charge is of " + nf.format(sumchg));
                            }

                        } catch (Exception f) {
                            // Same computation without resonant structures; this path neither
                            // checks nor prints the charge total.
                            try {
                                charge.setTakeResonantStructures(false);
                                pm_good = charge.setMolecule(m, false, false);
                                charge.run();
                                standard_sdf.standardize(pm_good);
                                int nb_atms_m = m.getAtomCount();
                                int nb_atms = pm_good.getAtomCount();

                                double atom_charge[] = new double[nb_atms];
                                double sigma_charge[] = new double[nb_atms];
                                double pi_charge[] = new double[nb_atms];
                                double impHcharge[] = new double[nb_atms];
                                int impHcount[] = new int[nb_atms];
                                for (i = 0; i < nb_atms_m; i++) {
                                    MolAtom ma = pm_good.getAtom(i);
                                    atom_charge[i] = charge.getTotalCharge(i);
                                    pi_charge[i] = charge.getPiCharge(i);
                                    sigma_charge[i] = charge.getSigmaCharge(i);
                                    impHcharge[i] = charge.getResultantImplicitHCharge(i);
                                    impHcount[i] = ma.getExplicitHcount() + ma.getImplicitHcount();
                                }
                                chglist = "";
                                for (i = 0; i < nb_atms; i++) {
                                    MolAtom ma = pm_good.getAtom(i);
                                    if (ma.getSymbol().equals("H")) {
                                        int numero_heavy_atom = pm_good.indexOf(ma.getBond(0).getOtherAtom(ma));
                                        atom_charge[i] = impHcharge[numero_heavy_atom] / impHcount[numero_heavy_atom];
                                        pi_charge[i] = 0.0;
                                        sigma_charge[i] = atom_charge[i];
                                        impHcharge[i] = 0.0;
                                        impHcount[i] = 0;
                                    }
                                    chglist = chglist + nf.format(atom_charge[i]);
                                    if (i < nb_atms - 1) {
                                        chglist = chglist + ";";
                                    }
                                }

                            } catch (Exception g) {
                                // Reports the error from the first attempt, not this one. pm_good
                                // becomes a standardized clone, so coordinates are still restored
                                // and the species is still written.
                                System.err.println("Partial Charge calculation failure for mol # " + id_mol + " " + f);
                                chglist = "CHARGES_NOT_AVAILABLE";
                                pm_good = m.cloneMolecule();
                                standard_sdf.standardize(pm_good);
                            }
                        }

                        // restore the initial heavy atom coordinates
                        String coordinates = "";
                        dp3 = null;
                        // Heavy atoms are matched to the input by atom map, while hydrogens added
                        // by standardization keep whatever position they already have.
                        MolAtom[] lmm = pm_good.getAtomArray();

                        // Sized to the number of non-hydrogen atoms and filled in atom order with
                        // their indices, which are then passed to the partial clean.
                        int nb_atoms_lmm = pm_good.getAtomCount() - pm_good.getAtomCount(1);
                        int[] indices_non_H = new int[nb_atoms_lmm];
                        int ind = 0;
                        for (int atom = 0; atom < lmm.length; atom++) {
                            if (lmm[atom].getSymbol().equals("H")) {
                            } else {
                                // If a heavy atom's map has no stored entry, this yields null, and
                                // reading its x throws into the per-molecule catch, which drops
                                // the molecule.
                                dp3 = init_xyz.get(lmm[atom].getAtomMap());
                                lmm[atom].setLocation(dp3);
                                if (atom == 0) {
                                    // Coordinates are flattened as x;y;z for each heavy atom in
                                    // order, so two atoms give six values.
                                    coordinates = (dp3.x + ";" + dp3.y + ";" + dp3.z);
                                } else {
                                    coordinates = (coordinates + ";" + dp3.x + ";" + dp3.y + ";" + dp3.z);
                                }
                                indices_non_H[ind] = atom;
                                ind++;
                            }
                        }
                        // Incremented once per species, whether it is then cleaned, expanded into
                        // conformers or written singly.
                        spcount++;

                        if (keep_geometry) {
                            // Cleans in three dimensions, passing the restored heavy-atom indices,
                            // and writes one record for the species.
                            Cleaner.partialClean(pm_good, 3, indices_non_H, "S(fine)");

                            pm_good.setProperty("MolNr", Integer.toString(id_mol));
                            pm_good.setProperty("CHG", chglist);
                            pm_good.setProperty("SpeciesCount", Integer.toString(spcount));

                            String rawTextNonConf = pm_good.toFormat("sdf");
                            writer.write(rawTextNonConf);

                        } else {
                            System.err.println("Generating conformers of molecule " + id_mol + " - species # " + spcount + " ... ");

                            try {
                                // Conformers are generated from the charged, coordinate-restored
                                // species. Each gets the same MolNr, CHG and SpeciesCount, so
                                // records sharing a SpeciesCount are conformers of one species.
                                conf.setMolecule(pm_good, false, false);
                                conf.run();
                                Molecule r[] = conf.getConformers();
                                System.err.println("Computation generated " + r.length + " conformers");

                                for (int conformer = 0; conformer < r.length; conformer++) {
                                    r[conformer].setProperty("MolNr", Integer.toString(id_mol));
                                    r[conformer].setProperty("CHG", chglist);
                                    if (save_initial_coords) {
                                        r[conformer].setProperty("INIT", coordinates);
                                    }
                                    r[conformer].setProperty("SpeciesCount", Integer.toString(spcount));

                                    String rawTextNonConf = r[conformer].toFormat("sdf");
                                    writer.write(rawTextNonConf);
                                }
                            } catch (Exception fameek) {
                                // When conformer generation fails, the species is still written
                                // once with its current geometry, so it is not lost.
                                System.err.println("WARNING - failed to retrieve conformers due to error " + fameek);
                                System.err.println("Atempting to continue using current single geometry - beware of molecule " + id_mol);
                                pm_good.setProperty("MolNr", Integer.toString(id_mol));
                                pm_good.setProperty("CHG", chglist);
                                pm_good.setProperty("SpeciesCount", Integer.toString(spcount));
                                String rawText = pm_good.toFormat("sdf");
                                writer.write(rawText);
                            }
                        }
                    }

                } catch (Exception pompe) {
                    // Anything thrown while handling a molecule, including write errors, lands
                    // here: the molecule is left out of the output and reading continues.
                    System.err.println("FATAL - Molecule " + id_mol + " failed to be processed - it will be missing from output file! " + pompe.getMessage());
                }
            }
            // Output is complete before the bond pass below, which works only on the last charged
            // species and prints to standard output.
            writer.close();
            importer.close();

            ShortestPath sp = new ShortestPath();
            int broken = 1;
            // If no species was produced, pm_good is still null and this line throws into the
            // outer catch. Atom maps are reset to index + 1, so map - 1 gives the atom index in m
            // and in its clones.
            mx = pm_good.cloneMolecule();
            for (i = 0; i < mx.getAtomCount(); i++) {
                mx.getAtom(i).setAtomMap(i + 1);
            }
            m = mx.cloneMolecule();
            // Repeats until a full scan over the bonds cuts nothing. After a kept cut, the inner
            // loop stops at once, because removing a bond shifts the bond indices, and the scan
            // restarts from bond 0.
            while (broken != 0) {
                broken = 0;
                for (i = 0; i < m.getBondCount() && broken == 0; i++) {
                    b = m.getBond(i);
                    int m1 = b.getAtom1().getAtomMap();
                    int m2 = b.getAtom2().getAtomMap();
                    if (b.getType() == 1) { //enlever les liaisons simples dans les noyaux
                        // Only single bonds whose two atoms are both ring atoms are tried.
                        if (m.isAtomInRing(b.getAtom1()) && m.isAtomInRing(b.getAtom2())) {
                            m.removeBond(i);
                            sp.calculate(m);
                            // The cut is kept only when sp reports a minDist above 4 between the
                            // two former bond ends and the SMILES has no '.', i.e. the molecule is
                            // still one fragment. A result such as CC.O means it split, so m is
                            // restored from mx, the last accepted state.
                            if ((sp.minDist(m1 - 1, m2 - 1) > 4) && (m.toFormat("smiles").indexOf('.') < 0)) {
                                mx = m.cloneMolecule();
                                broken = 1;
                                System.out.println("BROKEN_BOND " + m1 + " " + m2);
                            } else {
                                m = mx.cloneMolecule();
                            }
                        }
                    }
                }
            }

        } catch (Exception pompon) {
            // A failure outside the per-molecule catch, such as in the bond pass, ends the run,
            // and the writer is closed here in case the normal close was not reached.
            System.err.println("Generic Error: " + pompon);
            try {
                writer.close();
            } catch (IOException closing) {
                System.err.println("FATAL - cannot close the output file " + closing);
            }
        }
    }

    /**
     * Parses switches into local settings and the static flags, opens the input and output, builds
     * the standardizers and plugins, and hands them to the constructor, which performs the whole
     * run.
     */
    public static void main(String[] args) throws IOException {
        String input = "-";
        String output = "conformers.sdf";
        Double pH = 7.4;
        String standardize = "hydrogenize..aromatize:b";
        // An empty path never exists, so without -f the program reads standard input; the same
        // happens when the -f file is missing.
        File inp = new File("");
        MolImporter im = null;
        Standardizer pm_standardize = null;
        Integer maxconf = 1;
        Boolean single = false;
        Boolean hydrogenize = true;
        Integer tlim = 600;
        Standardizer std = null;
        Standardizer dehydrogenizer = null;
        BufferedWriter writer = null;

        // A switch that takes a value reads the next argument without skipping it, so that value
        // is also visited as an argument in its own right. A switch given last with no value keeps
        // its default.
        for (int i = 0; i < args.length; i++) {
            if ((args[i].equals("-f"))) {
                if (i + 1 < args.length) {
                    input = args[i + 1];
                    inp = new File(input);
                }
            } else if ((args[i].equals("-o"))) {
                if (i + 1 < args.length) {
                    output = args[i + 1];
                }
            } else if ((args[i].equals("-min_ms_pop"))) {
                if (i + 1 < args.length) {
                    // A non-numeric value here, or for -pH, -maxconfs or -tlim, throws
                    // NumberFormatException out of main.
                    min_ms_pop = Double.parseDouble(args[i + 1]);
                }
            } else if ((args[i].equals("-pH"))) {
                if (i + 1 < args.length) {
                    pH = Double.parseDouble(args[i + 1]);
                }
            } else if ((args[i].equals("-maxconfs"))) {
                if (i + 1 < args.length) {
                    maxconf = Integer.parseInt(args[i + 1]);
                }
            } else if ((args[i].equals("-tlim"))) {
                if (i + 1 < args.length) {
                    tlim = Integer.parseInt(args[i + 1]);
                }
            } else if ((args[i].equals("-c"))) {
                if (i + 1 < args.length) {
                    standardize = args[i + 1];
                }
            } else if ((args[i].equals("-single"))) {
                single = true;
            } else if ((args[i].equals("-explicit_microspecies"))) {
                enum_ms = true;
            } else if ((args[i].equals("-fix_protons"))) {
                // Clears maj_ms; unless -explicit_microspecies is also given, no pKa calculation
                // is done and the input protonation is kept.
                maj_ms = false;
            } else if ((args[i].equals("-explicit_tautomers"))) {
                enum_taut = true;
            } else if ((args[i].equals("-noH"))) {
                hydrogenize = false;
            } else if ((args[i].equals("-save_coords"))) {
                save_initial_coords = true;
            } else if ((args[i].equals("-keep_geometry"))) {
                keep_geometry = true;
            
            } else if ((args[i].equals("-h"))) {
                // Prints usage and exits before any file is opened.
                System.out.println(" "
                        + "\nPrepLig : currently supported command-line switches:\n");
                System.out.println("I/O");
                System.out.println(" -f : Input filename");
                System.out.println(" -o : Output filename");
                System.out.println(" -c : standardization string or file\n");

                System.out.println("Microspecies");
                System.out.println(" -fix_protons : do not modify protonation state of compounds");
                System.out.println(" -pH : pH for microspecies calculation (default=" + pH + ")");
                System.out.println(" -min_ms_pop : Minimal threshold for microspecies (1 = 100%)");
                System.out.println(" -explicit_microspecies : Enumerate microspecies explicitly (see min_ms_pop option)\n");
                System.out.println("Tautomers");
                System.out.println(" -explicit_tautomers : Enumerate tautomers explicitly\n");

                System.out.println("Conformers");
                System.out.println(" -keep_geometry: keep initial geometry of heavy atoms, add only H");
                System.out.println(" -single : Only save the best conformer (lowest energy)");
                System.out.println(" -maxconfs : Maximal number of conformers");
                System.out.println(" -noH : Don't prehydrogenize the Conformer plugin");
                System.out.println(" -tlim : Time limit for Conformers calculation (in seconds for each molecule)\n");

                System.out.println("Other");
                System.out.println(" -save_coords : save initial coordinates in <INIT> property");
                System.out.println(" -h : Print this help text\n");
                System.out.println("Gasteiger charges are stored in the <CHG> property\n");
                System.out.println("Several options need valid ChemAxon licences !\n");
                System.exit(0);
            }
        }

        if ((inp.exists()) == false) {

            System.err.println("File not found - reading standard input");
            try {
                im = new MolImporter(System.in);
            } catch (Exception oops) {
                System.err.println(oops);
                System.exit(-1);
            }
        } else {
            try {
                // An existing -f path is read as a file, and an importer failure ends the program
                // with status -1.
                im = new MolImporter(input);
            } catch (Exception oops) {
                System.err.println(oops);
                System.exit(-1);
            }
        }

        File outp = new File(output);
        // An existing output file is never overwritten, and the run stops before any processing.
        if (outp.exists()) {
            System.err.println("FATAL - " + output + " already exists. Delete it or use -o new_filename!");
            System.exit(-1);
        } else {
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outp)));
        }

        try {
            // If this fails, std stays null, but the same string is parsed again for
            // pm_standardize below, and that failure exits.
            std = new Standardizer(standardize);
        } catch (Exception roche) {
            System.err.println("FATAL - failed to construct a standardizer based on " + standardize);
        }

        try {
            // This fixed string is what the constructor receives as its dehydrogenizer.
            dehydrogenizer = new Standardizer("dehydrogenize..aromatize:b");
        } catch (Exception ermull) {
            System.err.println("FATAL - standardizer option string " + standardize + " not digested by standardizer!");
            System.err.println("use -c option to pass a meaningful one or let the default aromatize..dehydrogenize ");
            System.exit(-1);
        }
        try {
            pm_standardize = new Standardizer(standardize);
        } catch (Exception richthefen) {
            System.err.println("FATAL - standardizer option string " + standardize + " not digested by standardizer!");
            System.err.println("use -c option to pass a meaningful one or let the default hydrogenize ");
            System.exit(-1);
        }

        System.out.println("I/O");
        System.out.println("    Input file = " + input);
        System.out.println("    Output file = " + output);
        System.out.println("Microspecies");
        System.out.println("    pH for microspecies calculation = " + pH);
        System.out.println("    Enumerate & save microspecies = " + enum_ms);
        System.out.println("    Minimal threshold for microspecies = " + (min_ms_pop * 100) + "%");
        System.out.println("Tautomers");
        System.out.println("    Enumerate & save tautomers = " + enum_taut);
        System.out.println("Conformers");
        System.out.println("    Only save the best conformers = " + single);
        System.out.println("    Maximal number of conformers = " + maxconf);
        System.out.println("    Prehydrogenize = " + hydrogenize);
        System.out.println("    Time limit for Conformers calculation = " + tlim + "s");
        System.out.println("Other");
        System.out.println("    Save the initial coordinates = " + save_initial_coords);
        System.out.println("");

        ChargePlugin charge = new ChargePlugin();

        pKaPlugin pka = new pKaPlugin();
        // pH is used only by the pKa plugin, which decides the microspecies and their populations.
        pka.setpH(pH);

        TautomerizationPlugin tautomerizer = new TautomerizationPlugin();
        // Keeps only dominant tautomers when tautomers are enumerated.
        tautomerizer.setTakeDominantTautomers(true);

        ConformerPlugin ConfPlugin = new ConformerPlugin();
        // maxconf, tlim, -noH and -single reach the run only through these settings on the
        // conformer plugin.
        ConfPlugin.setMaxNumberOfConformers(maxconf);
        ConfPlugin.setPrehydrogenize(hydrogenize);
        ConfPlugin.setTimelimit(tlim);
        ConfPlugin.setLowestEnergyConformerCalculation(single);

        try {
            // A PluginException from this setter exits before any molecule is read.
            ConfPlugin.setOptimization(3);
        } catch (PluginException hihi) {
            System.err.println("FATAL - Error with the Conformer Plugin " + hihi.getMessage());
            System.exit(-1);
        }

        // Argument order maps std to standardizer and pm_standardize to standard_sdf.
        new PrepLigFull(im, writer, std, dehydrogenizer, pm_standardize, tautomerizer, pka, charge, ConfPlugin);
    }
}
