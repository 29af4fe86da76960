// Replaces the ChemAxon class chemaxon.sss.search.StandardizedMolSearch, built on CDK: the standardizer is
// applied to a copy of the target, which SmartsPattern.prepare readies (rings, aromaticity) before
// Pattern.findSubstructure finds every match of the query.
package chemaxon.sss.search;

import chemaxon.standardizer.Standardizer;
import chemaxon.struc.Molecule;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.isomorphism.Pattern;
import org.openscience.cdk.smarts.SmartsPattern;

public class StandardizedMolSearch {
    private Standardizer standardizer;
    private Molecule target;
    private Molecule query;

    public void setStandardizer(Standardizer standardizer) {
        this.standardizer = standardizer;
    }

    public void setTarget(Molecule target) {
        this.target = target;
    }

    public void setQuery(Molecule query) {
        this.query = query;
    }

    /** Per match, the target atom indices in query atom order; null when nothing matches. */
    public int[][] findAll() throws SearchException {
        try {
            Molecule copy = target.cloneMolecule();
            if (standardizer != null) standardizer.standardize(copy);
            IAtomContainer prepared = copy.container();
            SmartsPattern.prepare(prepared);
            int[][] matches = Pattern.findSubstructure(query.container()).matchAll(prepared).toArray();
            return matches.length == 0 ? null : matches;
        } catch (RuntimeException e) {
            throw new SearchException("search failed: " + e.getMessage(), e);
        }
    }
}
