// Not a ChemAxon class: a helper of the replaced ConformerPlugin and Cleaner that hands a CDK molecule's
// heavy-atom skeleton, with its coordinates, to OpenChemLib, and takes 3D coordinates back, hydrogens included.
package bridge;

import com.actelion.research.chem.Molecule;
import com.actelion.research.chem.StereoMolecule;
import com.actelion.research.chem.forcefield.mmff.BadAtomTypeException;
import com.actelion.research.chem.forcefield.mmff.BadRingAromException;
import com.actelion.research.chem.forcefield.mmff.ForceFieldMMFF94;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;

import javax.vecmath.Point3d;

public class OclBridge {

    /** The heavy atoms and their bonds; oclIndex receives each atom's OpenChemLib index, -1 for hydrogens. */
    public static StereoMolecule skeleton(IAtomContainer container, int[] oclIndex) {
        StereoMolecule mol = new StereoMolecule();
        for (int i = 0; i < container.getAtomCount(); i++) {
            IAtom atom = container.getAtom(i);
            oclIndex[i] = atom.getAtomicNumber() == 1 ? -1 : mol.addAtom(atom.getAtomicNumber());
            if (oclIndex[i] < 0) continue;
            mol.setAtomCharge(oclIndex[i], atom.getFormalCharge() == null ? 0 : atom.getFormalCharge());
            if (atom.getPoint3d() != null) {
                mol.setAtomX(oclIndex[i], atom.getPoint3d().x);
                mol.setAtomY(oclIndex[i], atom.getPoint3d().y);
                mol.setAtomZ(oclIndex[i], atom.getPoint3d().z);
            } else if (atom.getPoint2d() != null) {
                mol.setAtomX(oclIndex[i], atom.getPoint2d().x);
                mol.setAtomY(oclIndex[i], atom.getPoint2d().y);
            }
        }
        for (IBond bond : container.bonds()) {
            int a = oclIndex[bond.getBegin().getIndex()], b = oclIndex[bond.getEnd().getIndex()];
            if (a >= 0 && b >= 0)
                mol.addBond(a, b, bond.getOrder() == IBond.Order.TRIPLE ? Molecule.cBondTypeTriple
                        : bond.getOrder() == IBond.Order.DOUBLE ? Molecule.cBondTypeDouble : Molecule.cBondTypeSingle);
        }
        mol.ensureHelperArrays(Molecule.cHelperParities);
        return mol;
    }

    /** An MMFF94s+ force field on mol, whose tables are read on the first call only. */
    public static synchronized ForceFieldMMFF94 mmff(StereoMolecule mol) throws BadAtomTypeException, BadRingAromException {
        if (!ForceFieldMMFF94.mTables.containsKey(ForceFieldMMFF94.MMFF94SPLUS))
            ForceFieldMMFF94.initialize(ForceFieldMMFF94.MMFF94SPLUS);
        return new ForceFieldMMFF94(mol, ForceFieldMMFF94.MMFF94SPLUS);
    }

    /** Gives each atom of the container the 3D location of its counterpart in mol; hydrogens in bond order. */
    public static void copyCoordinates(StereoMolecule mol, int[] oclIndex, IAtomContainer container) {
        mol.ensureHelperArrays(Molecule.cHelperNeighbours);
        for (int i = 0; i < oclIndex.length; i++) {
            int k = oclIndex[i];
            if (k < 0) continue;
            IAtom atom = container.getAtom(i);
            atom.setPoint3d(new Point3d(mol.getAtomX(k), mol.getAtomY(k), mol.getAtomZ(k)));
            int next = mol.getConnAtoms(k);
            for (IBond bond : atom.bonds()) {
                IAtom other = bond.getOther(atom);
                if (other.getAtomicNumber() != 1 || next >= mol.getAllConnAtoms(k)) continue;
                int h = mol.getConnAtom(k, next++);
                other.setPoint3d(new Point3d(mol.getAtomX(h), mol.getAtomY(h), mol.getAtomZ(h)));
            }
        }
    }
}
