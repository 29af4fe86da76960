// Replaces the ChemAxon class chemaxon.marvin.calculations.ConformerPlugin, built on OpenChemLib: its
// ConformerGenerator makes distinct conformers within the time limit, ForceFieldMMFF94 (MMFF94s+) minimises
// them when the optimization level is above 0. Each conformer is a copy of the molecule in its atom order.
package chemaxon.marvin.calculations;

import bridge.OclBridge;
import chemaxon.marvin.plugin.PluginException;
import chemaxon.struc.Molecule;
import com.actelion.research.chem.StereoMolecule;
import com.actelion.research.chem.forcefield.mmff.ForceFieldMMFF94;
import org.openmolecules.chem.conf.gen.ConformerGenerator;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

import java.util.ArrayList;
import java.util.List;

public class ConformerPlugin {
    private int maxConformers = 1;
    private boolean prehydrogenize = true;
    private int timelimit;
    private boolean lowestEnergy;
    private int optimization;
    private Molecule molecule;
    private final List<Molecule> conformers = new ArrayList<>();

    public void setMaxNumberOfConformers(int max) {
        maxConformers = max;
    }

    public void setPrehydrogenize(boolean prehydrogenize) {
        this.prehydrogenize = prehydrogenize;
    }

    /** Seconds; 0 for none. */
    public void setTimelimit(int seconds) {
        timelimit = seconds;
    }

    public void setLowestEnergyConformerCalculation(boolean lowestEnergy) {
        this.lowestEnergy = lowestEnergy;
    }

    public void setOptimization(int level) throws PluginException {
        // Any level above 0 gives the same MMFF94s+ minimisation in this stub, while ChemAxon's
        // plugin distinguishes several optimization levels.
        optimization = level;
    }

    public void setMolecule(Molecule m, boolean unused1, boolean unused2) {
        molecule = m;
    }

    public void run() throws Exception {
        Molecule template = molecule.cloneMolecule();
        if (prehydrogenize) AtomContainerManipulator.convertImplicitToExplicitHydrogens(template.container());
        int[] oclIndex = new int[template.getAtomCount()];
        StereoMolecule skeleton = OclBridge.skeleton(template.container(), oclIndex);
        ConformerGenerator generator = new ConformerGenerator(1234L, false);
        generator.setTimeOut(timelimit * 1000L);
        if (!generator.initializeConformers(skeleton))
            throw new PluginException("no conformer can be made of " + molecule.toFormat("smiles"));
        conformers.clear();
        double lowest = Double.MAX_VALUE;
        StereoMolecule conformer;
        for (int made = 0; made < maxConformers && (conformer = generator.getNextConformerAsMolecule(null)) != null; made++) {
            double energy = 0;
            if (optimization > 0) {
                ForceFieldMMFF94 field = OclBridge.mmff(conformer);
                field.minimise();
                energy = field.getTotalEnergy();
            }
            Molecule copy = template.cloneMolecule();
            OclBridge.copyCoordinates(conformer, oclIndex, copy.container());
            if (!lowestEnergy) {
                conformers.add(copy);
            } else if (energy < lowest) {
                lowest = energy;
                conformers.clear();
                conformers.add(copy);
            }
        }
    }

    public Molecule[] getConformers() {
        return conformers.toArray(new Molecule[0]);
    }
}
