// Replaces the ChemAxon class chemaxon.marvin.calculations.ChargePlugin, built on CDK's Gasteiger-Marsili
// charges (cdk-charges): sigma charges from GasteigerMarsiliPartialCharges, plus each atom's formal charge
// (CDK's iteration starts from 0), and pi charges from GasteigerPEPEPartialCharges when resonant structures
// are taken, 0 otherwise. Both work on typed copies with every hydrogen explicit.
package chemaxon.marvin.calculations;

import chemaxon.struc.Molecule;
import org.openscience.cdk.charges.GasteigerMarsiliPartialCharges;
import org.openscience.cdk.charges.GasteigerPEPEPartialCharges;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.tools.LonePairElectronChecker;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

public class ChargePlugin {
    private boolean resonant;
    private Molecule molecule;
    private double[] sigma, pi, implicitH;

    public void setTakeResonantStructures(boolean resonant) {
        this.resonant = resonant;
    }

    /** Returns the copy of the molecule, in the same atom order, that the charges refer to. */
    public Molecule setMolecule(Molecule m, boolean unused1, boolean unused2) {
        molecule = m.cloneMolecule();
        return molecule;
    }

    public void run() throws Exception {
        IAtomContainer typed = molecule.container().clone();
        int n = typed.getAtomCount();
        AtomContainerManipulator.convertImplicitToExplicitHydrogens(typed);
        AtomContainerManipulator.percieveAtomTypesAndConfigureAtoms(typed);
        IAtomContainer sigmaCopy = typed.clone();
        new GasteigerMarsiliPartialCharges().assignGasteigerMarsiliSigmaPartialCharges(sigmaCopy, true);
        IAtomContainer piCopy = null;
        if (resonant) {
            piCopy = typed.clone();
            new LonePairElectronChecker().saturate(piCopy);
            new GasteigerPEPEPartialCharges().assignGasteigerPiPartialCharges(piCopy, true);
        }
        int all = typed.getAtomCount();
        sigma = new double[all];
        pi = new double[all];
        implicitH = new double[all];
        for (int i = 0; i < all; i++) {
            IAtom atom = typed.getAtom(i);
            sigma[i] = sigmaCopy.getAtom(i).getCharge() + (atom.getFormalCharge() == null ? 0 : atom.getFormalCharge());
            pi[i] = piCopy == null ? 0 : piCopy.getAtom(i).getCharge();
            // hydrogens from index n on were implicit in the molecule: their charge goes to their heavy atom
            if (i >= n) implicitH[typed.indexOf(atom.bonds().iterator().next().getOther(atom))] += sigma[i] + pi[i];
        }
    }

    public double getTotalCharge(int i) {
        return sigma[i] + pi[i];
    }

    public double getSigmaCharge(int i) {
        return sigma[i];
    }

    public double getPiCharge(int i) {
        return pi[i];
    }

    /** The summed charge of the hydrogens that atom i carries as implicit hydrogens. */
    public double getResultantImplicitHCharge(int i) {
        return implicitH[i];
    }
}
