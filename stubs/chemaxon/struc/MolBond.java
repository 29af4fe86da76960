// Replaces the ChemAxon class chemaxon.struc.MolBond, built on a CDK IBond.
package chemaxon.struc;

import org.openscience.cdk.interfaces.IBond;

public class MolBond {
    final IBond bond;

    MolBond(IBond bond) {
        this.bond = bond;
    }

    public MolAtom getAtom1() {
        return new MolAtom(bond.getBegin());
    }

    public MolAtom getAtom2() {
        return new MolAtom(bond.getEnd());
    }

    public MolAtom getOtherAtom(MolAtom atom) {
        return new MolAtom(bond.getOther(atom.atom));
    }

    /** 1 single, 2 double, 3 triple, 4 aromatic. */
    public int getType() {
        if (bond.isAromatic()) return 4;
        return bond.getOrder() == null || bond.getOrder() == IBond.Order.UNSET ? 0 : bond.getOrder().numeric();
    }
}
