// Replaces the ChemAxon class chemaxon.struc.DPoint3: a plain 3D point.
package chemaxon.struc;

public class DPoint3 {
    public double x, y, z;
}
