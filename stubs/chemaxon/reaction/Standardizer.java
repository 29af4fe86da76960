// Replaces the ChemAxon class chemaxon.reaction.Standardizer, built on CDK. It takes actions joined by "..",
// each with an optional ":option" that is accepted and not used, or the path of an XML rules file whose
// <action> elements name the same actions. hydrogenize appends explicit hydrogens after the existing atoms
// (AtomContainerManipulator.convertImplicitToExplicitHydrogens), dehydrogenize removes them
// (AtomContainerManipulator.suppressHydrogens) and aromatize perceives aromaticity (Aromaticity, Daylight model).
package chemaxon.reaction;

import chemaxon.struc.Molecule;
import org.openscience.cdk.aromaticity.Aromaticity;
import org.openscience.cdk.aromaticity.ElectronDonation;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Standardizer {
    private final List<String> actions = new ArrayList<>();

    /** An action string such as "hydrogenize..aromatize:b", or the path of a rules file. */
    public Standardizer(String config) throws IOException {
        if (new File(config).isFile()) {
            try {
                NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(config))
                        .getElementsByTagName("action");
                for (int i = 0; i < nodes.getLength(); i++) add(nodes.item(i).getTextContent().trim());
            } catch (Exception e) {
                throw new IOException("cannot read rules file " + config + ": " + e.getMessage(), e);
            }
        } else {
            for (String action : config.split("\\.\\.")) add(action);
        }
    }

    private void add(String action) {
        String name = action.split(":", 2)[0];
        if (!name.equals("hydrogenize") && !name.equals("dehydrogenize") && !name.equals("aromatize"))
            throw new IllegalArgumentException("unknown standardizer action: " + action);
        actions.add(name);
    }

    /** Applies the actions in order, in place. */
    public void standardize(Molecule molecule) {
        IAtomContainer container = molecule.container();
        for (String action : actions) {
            if (action.equals("hydrogenize")) {
                AtomContainerManipulator.convertImplicitToExplicitHydrogens(container);
            } else if (action.equals("dehydrogenize")) {
                AtomContainerManipulator.suppressHydrogens(container);
            } else {
                try {
                    new Aromaticity(ElectronDonation.daylight(), Cycles.or(Cycles.all(), Cycles.all(6))).apply(container);
                } catch (CDKException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
