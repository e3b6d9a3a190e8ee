// Build step run by the pom (phase initialize), with the jetifier on its class path:
// jetifies the support-library AARs, unpacks the classes of every AAR into target/classes,
// runs Debian's aapt over the app's and the AARs' resources (R for each package and the
// resource package Robolectric loads) and writes Robolectric's test_config.properties.
// Arguments: <project dir> <target dir> <AARs to jetify, comma-separated> <extra R packages>
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class PrepareAndroid {
    /**
     * Passed to aapt with -I as the base package, so app and AAR resources can refer to framework
     * resources without those being packaged into the output.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        Path project = Path.of(args[0]).toAbsolutePath();
        Path target = Path.of(args[1]).toAbsolutePath();
        Set<String> jetify = Set.of(args[2].split(","));
        // Kept mutable because the package of each AAR that has resources is appended below, and
        // all of them end up in aapt's --extra-packages list.
        List<String> packages = new ArrayList<>(List.of(args[3].split(",")));
        Path classes = target.resolve("classes");
        Path aarRes = target.resolve("aar-res");
        Files.createDirectories(classes);
        List<Path> resDirs = new ArrayList<>();
        File[] aars = target.resolve("aars").toFile().listFiles((d, n) -> n.endsWith(".aar"));
        // Sorting by file name fixes the order of the class extraction and of the -S resource
        // directories, so repeated runs give the same result.
        java.util.Arrays.sort(aars);
        for (File file : aars) {
            // Drops the last dash-separated part and the extension, so "core-common-2.1.0.aar"
            // gives "core-common", the name compared with the jetify list and used as the resource
            // folder.
            String name = file.getName().replaceAll("-[^-]+\\.aar$", "");
            Path aar = file.toPath();
            if (jetify.contains(name)) {
                Path out = target.resolve("jetified").resolve(file.getName());
                // An existing jetified copy is reused, so each AAR is jetified at most once per
                // target directory.
                if (!Files.exists(out)) jetify(aar, out);
                aar = out;
            }
            Path res = aarRes.resolve(name);
            // If the marker exists, nothing is copied or unpacked again, but the AAR is still
            // scanned so hasRes and its package are known on every run.
            boolean unpacked = Files.exists(res.resolve(".done"));
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                String manifest = new String(zip.getInputStream(zip.getEntry("AndroidManifest.xml")).readAllBytes(), StandardCharsets.UTF_8);
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                boolean hasRes = false;
                for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                    ZipEntry entry = e.nextElement();
                    String path = entry.getName();
                    if (entry.isDirectory()) continue;
                    if (path.startsWith("res/")) {
                        hasRes = true;
                        // The entry path keeps its "res/" prefix, so files land under
                        // aar-res/<name>/res, the directory later added as an -S source.
                        if (!unpacked) copy(zip.getInputStream(entry), res.resolve(path));
                    } else if (!unpacked && (path.equals("classes.jar") || path.matches("libs/[^/]+\\.jar"))) {
                        // The classes.jar and any jars under libs are merged into one class
                        // directory, and a later file with the same path replaces an earlier one.
                        unjar(zip.getInputStream(entry), classes);
                    }
                }
                // Only the first package attribute in the manifest is used, and only for AARs with
                // at least one resource file.
                if (hasRes && m.find()) {
                    packages.add(m.group(1));
                    resDirs.add(res.resolve("res"));
                }
            }
            // Created here because an AAR without resources never made this folder, and the marker
            // is still needed for it.
            Files.createDirectories(res);
            Files.writeString(res.resolve(".done"), "");
        }

        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        Path apk = target.resolve("kid.ap_");
        // -m writes R.java into package directories under gen, and --auto-add-overlay lets later
        // -S directories add resources that the app's own res lacks.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-J", gen.toString(), "-M", project.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", project.resolve("src/main/res").toString()));
        for (Path r : resDirs) {
            cmd.add("-S");
            cmd.add(r.toString());
        }
        if (Files.isDirectory(project.resolve("src/main/assets"))) {
            cmd.add("-A");
            cmd.add(project.resolve("src/main/assets").toString());
        }
        // Packages are joined with colons, for example "a,b" plus an AAR package "x.y" gives
        // "a:b:x.y", and an R class is generated for each.
        cmd.addAll(List.of("-I", FRAMEWORK, "--extra-packages", String.join(":", packages), "-F", apk.toString()));
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        // The full command is included in the error to make a failed aapt run easier to reproduce.
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed: " + cmd);

        // Written into test-classes so it is found on the test class path under the
        // com.android.tools package.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_resource_apk=" + apk + "\n"
                + "android_merged_manifest=" + project.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_custom_package=com.ixrivio.kid\n");
    }

    static void jetify(Path from, Path to) {
        Processor processor = Processor.Companion.createProcessor4(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, false, null, TimestampsPolicy.Companion.getKEEP_PREVIOUS());
        processor.transform2(Set.of(new FileMapping(from.toFile(), to.toFile())), true, false);
    }

    static void unjar(InputStream in, Path dir) throws Exception {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            // Manifest and signature files are skipped, because signatures from several jars would
            // not match the merged class directory.
            if (!e.isDirectory() && !e.getName().matches("META-INF/(MANIFEST\\.MF|.*\\.(SF|RSA|DSA))")) copy(jar, dir.resolve(e.getName()));
        }
    }

    static void copy(InputStream in, Path to) throws Exception {
        Files.createDirectories(to.getParent());
        // With a ZipInputStream, this copies only the current entry, and REPLACE_EXISTING lets
        // reruns and duplicate paths overwrite.
        Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
    }
}
