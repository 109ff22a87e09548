package uk.ac.ox.well.t2d.async.testing;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import uk.ac.ox.well.t2d.async.BasicProcessor;
import uk.ac.ox.well.t2d.async.Bucket;
import uk.ac.ox.well.t2d.async.contracts.PrimaryContract;
import uk.ac.ox.well.t2d.async.contracts.Token;
import uk.ac.ox.well.t2d.async.io.IOProperties;
import uk.ac.ox.well.t2d.async.processors.BucketBase;

/**
 * Runs a processor on the properties of one file. Relative paths in the properties resolve against
 * the base directory.
 */
public class ExecutionRig {

    protected PrimaryContract contract;

    public void initialize(String propertiesFile, String baseDir) throws IOException {
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(Paths.get(propertiesFile))) {
            properties.load(reader);
        }
        contract = new PrimaryContract();
        for (String key : properties.stringPropertyNames()) {
            contract.put(key, properties.getProperty(key));
        }
        contract.put(IOProperties.BASE_DIR, Paths.get(baseDir).toAbsolutePath());
    }

    /** Commences the processor and runs one Token through it, as the whole of the input. */
    public PrimaryContract execute(BasicProcessor processor) throws Exception {
        processor.commence();
        Bucket<Token> bucket = new BucketBase<>();
        bucket.setPayload(new Token());
        processor.consume(contract, bucket, true);
        return contract;
    }
}
