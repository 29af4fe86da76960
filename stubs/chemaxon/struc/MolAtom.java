// Replaces the ChemAxon class chemaxon.struc.MolAtom, built on a CDK IAtom of a container.
package chemaxon.struc;

import org.openscience.cdk.CDKConstants;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IBond;

import javax.vecmath.Point3d;

/**
 * Wraps one CDK IAtom, reading and writing its symbol, atom-map property, coordinates and hydrogen
 * counts; getBond wraps the i-th bond its container lists for it.
 */
public class MolAtom {
    final IAtom atom;

    MolAtom(IAtom atom) {
        this.atom = atom;
    }

    public String getSymbol() {
        return atom.getSymbol();
    }

    public void setAtomMap(int map) {
        if (map == 0) atom.removeProperty(CDKConstants.ATOM_ATOM_MAPPING);
        else atom.setProperty(CDKConstants.ATOM_ATOM_MAPPING, map);
    }

    public int getAtomMap() {
        Integer map = atom.getProperty(CDKConstants.ATOM_ATOM_MAPPING);
        return map == null ? 0 : map;
    }

    /** The 3D location, else the 2D one at z 0, else 0,0,0. */
    public DPoint3 getLocation() {
        DPoint3 p = new DPoint3();
        if (atom.getPoint3d() != null) {
            p.x = atom.getPoint3d().x;
            p.y = atom.getPoint3d().y;
            p.z = atom.getPoint3d().z;
        } else if (atom.getPoint2d() != null) {
            p.x = atom.getPoint2d().x;
            p.y = atom.getPoint2d().y;
        }
        return p;
    }

    public void setLocation(DPoint3 p) {
        atom.setPoint3d(new Point3d(p.x, p.y, p.z));
    }

    /** Number of explicit hydrogen atoms bonded to this atom. */
    public int getExplicitHcount() {
        int n = 0;
        for (IBond b : atom.bonds())
            if ("H".equals(b.getOther(atom).getSymbol())) n++;
        return n;
    }

    public int getImplicitHcount() {
        return atom.getImplicitHydrogenCount() == null ? 0 : atom.getImplicitHydrogenCount();
    }

    public MolBond getBond(int i) {
        return new MolBond(atom.getContainer().getConnectedBondsList(atom).get(i));
    }
}
