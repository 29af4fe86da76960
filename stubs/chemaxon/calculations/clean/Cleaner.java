// Replaces the ChemAxon class chemaxon.calculations.clean.Cleaner, built on OpenChemLib: in 3D, the
// HydrogenAssembler places hydrogens on the heavy-atom skeleton, then ForceFieldMMFF94 (MMFF94s+) minimises
// with the fixed atoms held in place.
package chemaxon.calculations.clean;

import bridge.OclBridge;
import chemaxon.struc.Molecule;
import com.actelion.research.chem.StereoMolecule;
import com.actelion.research.chem.conf.HydrogenAssembler;
import com.actelion.research.chem.forcefield.mmff.ForceFieldMMFF94;

public class Cleaner {

    /**
     * With dim 3, gives the atoms that are not in fixedAtoms (the hydrogens) 3D positions; the fixed atoms keep
     * their coordinates.
     */
    public static void partialClean(Molecule m, int dim, int[] fixedAtoms, String options) throws Exception {
        int[] oclIndex = new int[m.getAtomCount()];
        StereoMolecule mol = OclBridge.skeleton(m.container(), oclIndex);
        new HydrogenAssembler(mol).addImplicitHydrogens();
        int[] fixed = new int[fixedAtoms.length];
        for (int i = 0; i < fixed.length; i++) fixed[i] = oclIndex[fixedAtoms[i]];
        ForceFieldMMFF94 field = OclBridge.mmff(mol);
        field.setFixedAtoms(fixed);
        field.minimise();
        OclBridge.copyCoordinates(mol, oclIndex, m.container());
    }
}
