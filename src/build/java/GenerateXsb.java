import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.apache.xmlbeans.impl.tool.SchemaCompiler;

/**
 * Build step, run by Maven (exec-maven-plugin) before compile as a single-file program:
 * compiles the schemas of a directory (*.xsd, with its *.xsdconfig) into the XMLBeans type
 * system of the given name and copies only its binary .xsb files into the classes directory.
 * The Java side of the type system (interfaces, impls, TypeSystemHolder) is the committed code.
 *
 * Arguments: typeSystemName schemaDir classesDir
 */
public class GenerateXsb
{
    public static void main(String[] args) throws IOException
    {
        String name = args[0];
        File schemaDir = new File(args[1]);
        Path classesDir = Path.of(args[2]);

        // Scratch output for the compiler; the finally block deletes it whether the compile
        // succeeds or throws.
        Path work = Files.createTempDirectory("xsb");
        try
        {
            List<String> errors = new ArrayList<String>();
            SchemaCompiler.Parameters params = new SchemaCompiler.Parameters();
            params.setName(name);
            params.setXsdFiles(schemaDir.listFiles((dir, file) -> file.endsWith(".xsd")));
            params.setConfigFiles(schemaDir.listFiles((dir, file) -> file.endsWith(".xsdconfig")));
            params.setSrcDir(work.resolve("src").toFile());
            params.setClassesDir(work.resolve("classes").toFile());
            // Only the .xsb binaries are wanted, so javac is skipped, and the generated sources
            // are deleted with the scratch directory.
            params.setNojavac(true);
            params.setQuiet(true);
            params.setErrorListener(errors);
            if (!SchemaCompiler.compile(params))
            {
                throw new IllegalStateException("Schemas in " + schemaDir + " do not compile: " + errors);
            }

            Path xsbRoot = work.resolve("classes");
            try (Stream<Path> files = Files.walk(xsbRoot))
            {
                for (Path xsb : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".xsb"))::iterator)
                {
                    // Relativizing keeps the package layout, so each .xsb gets the same resource
                    // path under classesDir.
                    Path target = classesDir.resolve(xsbRoot.relativize(xsb).toString());
                    Files.createDirectories(target.getParent());
                    Files.copy(xsb, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        finally
        {
            try (Stream<Path> files = Files.walk(work))
            {
                // Reverse order puts each file before its parent, e.g. classes/a/b.xsb, then
                // classes/a, then classes, so every directory is empty when it is deleted.
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }
}
