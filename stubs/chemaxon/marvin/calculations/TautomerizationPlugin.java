// Replaces the ChemAxon class chemaxon.marvin.calculations.TautomerizationPlugin, built on CDK's
// InChITautomerGenerator (cdk-tautomer): dominant tautomers take its default hydrogen shifts between
// heteroatoms; otherwise keto-enol and 1,5 shifts are added.
package chemaxon.marvin.calculations;

import chemaxon.struc.Molecule;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.tautomers.InChITautomerGenerator;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs CDK's InChITautomerGenerator on a hydrogen-suppressed, atom-typed copy of the set molecule,
 * and wraps each tautomer, given the input's properties, as a Molecule.
 */
public class TautomerizationPlugin {
    private boolean dominant;
    private Molecule molecule;
    private final List<Molecule> tautomers = new ArrayList<>();

    public void setTakeDominantTautomers(boolean dominant) {
        this.dominant = dominant;
    }

    public void setMolecule(Molecule m) {
        molecule = m;
    }

    public void run() throws Exception {
        IAtomContainer typed = AtomContainerManipulator.copyAndSuppressedHydrogens(molecule.container());
        AtomContainerManipulator.percieveAtomTypesAndConfigureAtoms(typed);
        InChITautomerGenerator generator = dominant ? new InChITautomerGenerator()
                : new InChITautomerGenerator(InChITautomerGenerator.KETO_ENOL | InChITautomerGenerator.ONE_FIVE_SHIFT);
        tautomers.clear();
        for (IAtomContainer tautomer : generator.getTautomers(typed)) {
            tautomer.setProperties(molecule.container().getProperties());
            tautomers.add(new Molecule(tautomer));
        }
    }

    public int getStructureCount() {
        return tautomers.size();
    }

    public Molecule getStructure(int i) {
        return tautomers.get(i);
    }
}
