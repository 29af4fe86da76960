// Replaces the ChemAxon class chemaxon.formats.MolImporter, built on CDK: SD/MOL files are read with
// IteratingSDFReader (SD tags become properties), anything else as SMILES, one per line, with SmilesParser.
package chemaxon.formats;

import chemaxon.struc.Molecule;
import org.openscience.cdk.exception.InvalidSmilesException;
import org.openscience.cdk.io.iterator.IteratingSDFReader;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smiles.SmilesParser;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class MolImporter {
    private final IteratingSDFReader sdf;
    private final BufferedReader lines;
    private final SmilesParser smiles = new SmilesParser(SilentChemObjectBuilder.getInstance());

    public MolImporter(InputStream in) throws IOException {
        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        // Only SD text (found by an "M  END" line) or SMILES lines are read here, whereas
        // ChemAxon's MolImporter recognises many more formats.
        if (text.contains("M  END")) {
            sdf = new IteratingSDFReader(new StringReader(text), SilentChemObjectBuilder.getInstance());
            lines = null;
        } else {
            sdf = null;
            lines = new BufferedReader(new StringReader(text));
        }
    }

    public MolImporter(String fileName) throws IOException {
        this(new ByteArrayInputStream(Files.readAllBytes(Path.of(fileName))));
    }

    /** The next molecule, or null at the end of the input. */
    public Molecule read() throws IOException {
        if (sdf != null) return sdf.hasNext() ? new Molecule(sdf.next()) : null;
        String line;
        do {
            line = lines.readLine();
            if (line == null) return null;
        } while (line.isBlank());
        try {
            return new Molecule(smiles.parseSmiles(line.trim()));
        } catch (InvalidSmilesException e) {
            throw new IOException("cannot read SMILES " + line + ": " + e.getMessage(), e);
        }
    }

    public void close() throws IOException {
        if (sdf != null) sdf.close();
    }
}
