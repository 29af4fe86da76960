// Replaces the ChemAxon class chemaxon.marvin.calculations.pKaPlugin with a plain stand-in, not a pKa
// predictor: ionizable groups are found with CDK SMARTS in either state and given the typical pKa of the
// table below. Sites count as independent; a microspecies is a combination of site states, populated by the
// product of its sites' fractions at the pH.
package chemaxon.marvin.calculations;

import chemaxon.struc.Molecule;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.smarts.SmartsPattern;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class pKaPlugin {
    /** Group: SMARTS of the site atom when protonated, then deprotonated, typical pKa, and acid or base. */
    private static final Object[][] SITES = {
            {"carboxylic acid", "[OX2H1]-[CX3]=O", "[OX1-]-[CX3]=O", 4.5, true},
            {"aliphatic amine", "[NX4+;!H0;!$(N-a);!$(N-[#6]=[#7,#8,#16])]",
                    "[NX3+0;!$(N-a);!$(N-[#6,#16,#15]=[#7,#8,#16]);!$(N-[#7,#8]);!$(N-C#N)]", 10.0, false},
    };

    private double pH = 7.4;
    private Molecule molecule;
    private final List<Molecule> species = new ArrayList<>();
    private final List<Double> populations = new ArrayList<>();

    public void setpH(double pH) {
        this.pH = pH;
    }

    public void setMolecule(Molecule m) {
        molecule = m;
    }

    public void run() throws CloneNotSupportedException {
        species.clear();
        populations.clear();
        // site atom index -> {fraction protonated, formal charge when protonated: 0 for an acid, 1 for a base}
        Map<Integer, double[]> sites = new LinkedHashMap<>();
        IAtomContainer target = molecule.container().clone();
        for (Object[] site : SITES) {
            double protonated = 1 / (1 + Math.pow(10, pH - (Double) site[3]));
            for (int state = 1; state <= 2; state++)
                for (int[] match : SmartsPattern.create((String) site[state]).matchAll(target))
                    sites.putIfAbsent(match[0], new double[]{protonated, (Boolean) site[4] ? 0 : 1});
        }
        Integer[] atoms = sites.keySet().toArray(new Integer[0]);
        for (int combination = 0; combination < (1 << atoms.length); combination++) {
            Molecule ms = molecule.cloneMolecule();
            double population = 100;
            for (int s = 0; s < atoms.length; s++) {
                boolean protonate = (combination & (1 << s)) == 0;
                double[] site = sites.get(atoms[s]);
                population *= protonate ? site[0] : 1 - site[0];
                IAtom atom = ms.container().getAtom(atoms[s]);
                int charge = (int) site[1] - (protonate ? 0 : 1);
                int hydrogens = atom.getImplicitHydrogenCount() + charge - atom.getFormalCharge();
                atom.setFormalCharge(charge);
                atom.setImplicitHydrogenCount(hydrogens);
            }
            species.add(ms);
            populations.add(population);
        }
    }

    public int getMsCount() {
        return species.size();
    }

    /** Population of microspecies i, in percent. */
    public double getSingleMsDistribution(int i) {
        return populations.get(i);
    }

    public Molecule getMsMolecule(int i) {
        return species.get(i);
    }
}
