// Replaces the ChemAxon class chemaxon.standardizer.Standardizer: reads an XML rules file with the code of
// the replaced chemaxon.reaction.Standardizer, built on CDK.
package chemaxon.standardizer;

import java.io.File;
import java.io.IOException;

public class Standardizer extends chemaxon.reaction.Standardizer {
    public Standardizer(File rules) throws IOException {
        super(rules.getPath());
    }
}
