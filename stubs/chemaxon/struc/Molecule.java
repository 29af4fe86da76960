// Replaces the ChemAxon class chemaxon.struc.Molecule, built on a CDK IAtomContainer: SD file and SMILES
// output come from CDK's SDFWriter and SmilesGenerator, ring membership from CDK's RingSearch.
package chemaxon.struc;

import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.io.SDFWriter;
import org.openscience.cdk.ringsearch.RingSearch;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smiles.SmiFlavor;
import org.openscience.cdk.smiles.SmilesGenerator;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

import java.io.StringWriter;

public class Molecule {
    private final IAtomContainer container;

    public Molecule() {
        this(SilentChemObjectBuilder.getInstance().newAtomContainer());
    }

    /** Wraps a CDK container; the other replaced classes use it and {@link #container()} to reach CDK. */
    public Molecule(IAtomContainer container) {
        this.container = container;
    }

    public IAtomContainer container() {
        return container;
    }

    public int getAtomCount() {
        return container.getAtomCount();
    }

    /** Number of atoms of the given atomic number. */
    public int getAtomCount(int atomicNumber) {
        int n = 0;
        for (IAtom a : container.atoms())
            if (a.getAtomicNumber() != null && a.getAtomicNumber() == atomicNumber) n++;
        return n;
    }

    public MolAtom[] getAtomArray() {
        MolAtom[] atoms = new MolAtom[container.getAtomCount()];
        for (int i = 0; i < atoms.length; i++) atoms[i] = getAtom(i);
        return atoms;
    }

    public MolAtom getAtom(int i) {
        return new MolAtom(container.getAtom(i));
    }

    public int indexOf(MolAtom atom) {
        return container.indexOf(atom.atom);
    }

    public int getBondCount() {
        return container.getBondCount();
    }

    public MolBond getBond(int i) {
        return new MolBond(container.getBond(i));
    }

    public void removeBond(int i) {
        container.removeBond(i);
    }

    public boolean isAtomInRing(MolAtom atom) {
        return new RingSearch(container).cyclic(container.indexOf(atom.atom));
    }

    /** A deep copy; atom maps and properties, in the order they were set, are kept. */
    public Molecule cloneMolecule() {
        try {
            IAtomContainer copy = container.clone();
            copy.setProperties(container.getProperties());
            return new Molecule(copy);
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setProperty(String key, String value) {
        container.setProperty(key, value);
    }

    /** "sdf", "smiles", or "smiles:u" (unique SMILES without atom maps or explicit hydrogens). */
    public String toFormat(String format) {
        try {
            if (format.equals("sdf")) {
                StringWriter out = new StringWriter();
                try (SDFWriter writer = new SDFWriter(out)) {
                    writer.write(container);
                }
                return out.toString();
            }
            if (format.equals("smiles"))
                return new SmilesGenerator(SmiFlavor.Generic).create(container);
            if (format.equals("smiles:u"))
                return new SmilesGenerator(SmiFlavor.Unique)
                        .create(AtomContainerManipulator.copyAndSuppressedHydrogens(container));
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot write " + format + ": " + e.getMessage(), e);
        }
        throw new IllegalArgumentException("unknown format " + format);
    }
}
