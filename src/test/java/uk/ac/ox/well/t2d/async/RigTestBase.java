package uk.ac.ox.well.t2d.async;

import static org.junit.Assert.fail;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.GZIPInputStream;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/** Runs a program's start on properties written to a temporary base directory. */
public abstract class RigTestBase {

    /** The example stem: 3 SNPs, 6 samples, its nor, allele and PLINK files. */
    protected static final String STUDY = Paths.get("example/data/study").toAbsolutePath().toString();

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** A program's main: a properties file and a base directory. */
    protected interface Program {
        void main(String[] args) throws Exception;
    }

    protected Path file(String name, String content) throws IOException {
        Path path = temp.getRoot().toPath().resolve(name);
        Files.createDirectories(path.getParent());
        return Files.writeString(path, content);
    }

    protected String read(String name) throws IOException {
        return Files.readString(temp.getRoot().toPath().resolve(name));
    }

    /** A gzipped file read whole, every gzip member in order. */
    protected String gunzip(String name) throws IOException {
        try (GZIPInputStream in = new GZIPInputStream(Files.newInputStream(temp.getRoot().toPath().resolve(name)))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    protected boolean exists(String name) {
        return Files.exists(temp.getRoot().toPath().resolve(name));
    }

    /** Runs the program with properties given as key=value lines. */
    protected void run(Program program, String... properties) throws Exception {
        Path props = file("run.properties", String.join("\n", properties));
        program.main(new String[] {props.toString(), temp.getRoot().toString()});
    }

    /** The messages of the failure of a run and of its causes. */
    protected String failure(Program program, String... properties) {
        try {
            run(program, properties);
        } catch (Throwable t) {
            StringBuilder sb = new StringBuilder();
            for (Throwable c = t; null != c; c = c.getCause()) {
                sb.append(c).append('\n');
            }
            return sb.toString();
        }
        fail("The run did not fail");
        return null;
    }
}
