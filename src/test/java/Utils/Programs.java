/*
 * Helpers for the tests: run starts a program's main class in a child JVM with the current java
 * binary and classpath and captures its exit code, standard output and standard error, while write
 * and readSdf put input files in place and read SD output back as CDK containers.
 */
package Utils;

import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.io.iterator.IteratingSDFReader;
import org.openscience.cdk.silent.SilentChemObjectBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Starts either program in its own JVM, as a user would, and reads what it wrote. */
class Programs {

    record Result(int exit, String out, String err) {}

    static Result run(Class<?> program, Map<String, String> env, String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), program.getName()));
        command.addAll(List.of(args));
        ProcessBuilder builder = new ProcessBuilder(command);
        // Removing the inherited variable means the child sees STANDARD_RULES only when a test
        // passes it in env; the missing-rules test depends on this.
        builder.environment().remove("STANDARD_RULES");
        builder.environment().putAll(env);
        // Output goes to files rather than pipes because they are read only after waitFor; a full
        // pipe buffer could otherwise block the child and the wait.
        File out = File.createTempFile("out", ".txt"), err = File.createTempFile("err", ".txt");
        Process process = builder.redirectOutput(out).redirectError(err).start();
        // Waits with no timeout, so a program that hangs hangs the test.
        int exit = process.waitFor();
        return new Result(exit, Files.readString(out.toPath()), Files.readString(err.toPath()));
    }

    static Result prepLig(String... args) throws Exception {
        return run(PrepLigFull.class, Map.of(), args);
    }

    static Path write(Path dir, String name, String text) throws IOException {
        return Files.writeString(dir.resolve(name), text, StandardCharsets.UTF_8);
    }

    static List<IAtomContainer> readSdf(Path file) throws IOException {
        List<IAtomContainer> records = new ArrayList<>();
        // Every record of the file, in order, with its SD tags as properties.
        try (IteratingSDFReader reader = new IteratingSDFReader(new FileReader(file.toFile()), SilentChemObjectBuilder.getInstance())) {
            reader.forEachRemaining(records::add);
        }
        return records;
    }
}
