// Replaces the ChemAxon class chemaxon.util.MolHandler: parses a SMARTS query with CDK's Smarts.parse,
// keeping atom maps such as [C:1].
package chemaxon.util;

import chemaxon.struc.Molecule;
import org.openscience.cdk.isomorphism.matchers.QueryAtomContainer;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smarts.Smarts;

import java.io.IOException;

public class MolHandler {
    private final Molecule molecule;

    public MolHandler(String smarts) throws IOException {
        QueryAtomContainer query = new QueryAtomContainer(SilentChemObjectBuilder.getInstance());
        if (!Smarts.parse(query, smarts))
            throw new IOException("cannot parse " + smarts + ": " + Smarts.getLastErrorMesg());
        molecule = new Molecule(query);
    }

    public Molecule getMolecule() {
        return molecule;
    }
}
