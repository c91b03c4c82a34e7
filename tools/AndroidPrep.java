import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven (exec-maven-plugin, JDK single-file source launcher) before compilation:
 *  1. unpacks every AAR copied by dependency:copy-dependencies,
 *  2. extracts their classes.jar (+ libs/*.jar) into the main (or test) output directory,
 *     which puts them on the kotlinc, javac and surefire classpaths,
 *  3. rewrites three aapt2-only constructs in the AAR resources so that Debian's aapt 1 accepts them,
 *  4. runs aapt once: R.java for the app + every library package whose R.txt is non-empty,
 *     and the resources apk that Robolectric loads (binary resources mode).
 * Arguments (key=value): aars, testAars (dirs of .aar files), work (unpack dir), classes, testClasses (output dirs),
 * manifest, res, assets (app sources), aapt (executable, default "aapt"), frameworkRes (-I jar/apk),
 * rOut (R.java output dir), apk (resources apk to write).
 */
public class AndroidPrep {
    public static void main(String[] argv) throws Exception {
        Map<String, String> args = new LinkedHashMap<>();
        // Split at the first '=', so a value may itself hold '='; a repeated key keeps its last
        // value.
        for (String s : argv) {
            int i = s.indexOf('=');
            if (i < 0) throw new IllegalArgumentException("expected key=value, got " + s);
            args.put(s.substring(0, i), s.substring(i + 1));
        }
        Path work = Paths.get(req(args, "work"));
        List<Path> resDirs = new ArrayList<>();
        TreeSet<String> packages = new TreeSet<>();
        // Sorted AAR order keeps the -S list and the class overwrites the same on every run.
        for (Path aar : aars(Paths.get(req(args, "aars")))) {
            Path dir = unpack(aar, work.resolve("main"), Paths.get(req(args, "classes")));
            Path res = dir.resolve("res");
            if (Files.isDirectory(res)) {
                normalizeResources(res);
                resDirs.add(res);
            }
            Path rTxt = dir.resolve("R.txt");
            // Only libraries with a non-empty R.txt get an R class; the TreeSet drops duplicate
            // packages and sorts them.
            if (Files.exists(rTxt) && Files.size(rTxt) > 0) packages.add(manifestPackage(dir.resolve("AndroidManifest.xml")));
        }
        if (args.containsKey("testAars")) {
            // Test AARs supply classes only: their resources are neither rewritten nor given to
            // aapt.
            for (Path aar : aars(Paths.get(args.get("testAars")))) unpack(aar, work.resolve("test"), Paths.get(req(args, "testClasses")));
        }

        Path rOut = Paths.get(req(args, "rOut"));
        // Emptied first so the R.java of a library no longer depended on does not survive.
        deleteTree(rOut);
        Files.createDirectories(rOut);
        Path apk = Paths.get(req(args, "apk"));
        Files.createDirectories(apk.getParent());
        // --auto-add-overlay lets the library -S dirs add resources the app's res lacks; -m puts
        // R.java under package folders in -J.
        List<String> cmd = new ArrayList<>(List.of(args.getOrDefault("aapt", "aapt"), "package", "-f", "-m", "--auto-add-overlay",
                "-M", req(args, "manifest"), "-I", req(args, "frameworkRes"), "-S", req(args, "res")));
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        if (args.containsKey("assets") && Files.isDirectory(Paths.get(args.get("assets")))) { cmd.add("-A"); cmd.add(args.get("assets")); }
        cmd.addAll(List.of("-J", rOut.toString(), "-F", apk.toString()));
        // Each extra package gets its own R.java, e.g. --extra-packages a.b:c.d.
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
        System.out.println("[AndroidPrep] " + resDirs.size() + " AAR res dirs, R for " + packages.size() + " library packages");
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        int rc = p.waitFor();
        if (rc != 0) throw new IllegalStateException("aapt failed (exit " + rc + "): " + String.join(" ", cmd));
        // Run after aapt, which rewrites R.java on every run.
        stripJavadoc(rOut);
    }

    /** aapt writes ~2 MB of javadoc per R.java (one copy per package); kotlinc and javac parse all of it. */
    static void stripJavadoc(Path rOut) throws IOException {
        List<Path> rs;
        try (Stream<Path> s = Files.walk(rOut)) { rs = s.filter(f -> f.getFileName().toString().equals("R.java")).collect(Collectors.toList()); }
        Pattern doc = Pattern.compile("/\\*\\*.*?\\*/\\s*", Pattern.DOTALL);
        for (Path r : rs) Files.writeString(r, doc.matcher(Files.readString(r)).replaceAll(""));
    }

    static String req(Map<String, String> args, String key) {
        String value = args.get(key);
        if (value == null) throw new IllegalArgumentException("missing argument " + key + "=...");
        return value;
    }

    static List<Path> aars(Path dir) throws IOException {
        // A missing directory gives no AARs rather than an error.
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.walk(dir)) {
            return s.filter(f -> f.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
    }

    /** Unzips one AAR into base/name (fresh) and its jars into classesDir. */
    static Path unpack(Path aar, Path base, Path classesDir) throws IOException {
        String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
        Path dir = base.resolve(name);
        // Cleared first so files dropped from a newer AAR do not linger.
        deleteTree(dir);
        unzip(Files.newInputStream(aar), dir);
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        Path libs = dir.resolve("libs");
        // Jars are copied in order with REPLACE_EXISTING, so a later jar's class of the same name
        // wins.
        if (Files.isDirectory(libs)) try (Stream<Path> s = Files.list(libs)) { s.filter(f -> f.toString().endsWith(".jar")).sorted().forEach(jars::add); }
        for (Path jar : jars) unzipClasses(jar, classesDir);
        return dir;
    }

    static void unzip(InputStream in, Path dest) throws IOException {
        try (ZipInputStream z = new ZipInputStream(in)) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                Path out = dest.resolve(e.getName()).normalize();
                // Refuses an entry whose normalised path leaves dest, such as ../x.
                if (!out.startsWith(dest)) throw new IOException("bad zip entry " + e.getName());
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                Files.copy(z, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void unzipClasses(Path jar, Path dest) throws IOException {
        try (ZipInputStream z = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                String n = e.getName();
                // Skipped so no jar's manifest or module descriptor, including one under
                // META-INF/versions, lands in the shared classes directory.
                if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.endsWith("module-info.class")) continue;
                Path out = dest.resolve(n).normalize();
                if (!out.startsWith(dest)) throw new IOException("bad zip entry " + n);
                Files.createDirectories(out.getParent());
                Files.copy(z, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static final Pattern ID_TAG = Pattern.compile("<id name=\"([^\"]+)\"\\s*/>");
    static final Pattern FRAMEWORK_ATTR_FORMAT = Pattern.compile("<attr format=\"[^\"]*\" name=\"android:");
    static final Pattern ID_REF = Pattern.compile("=\"@id/");

    /** aapt 1 rejects: <id name=".."/> (needs <item type="id">), a format on a redeclared android: attr,
     *  and forward references "@id/x" to ids declared later in a layout (needs "@+id/x"). */
    static void normalizeResources(Path res) throws IOException {
        List<Path> xmls;
        try (Stream<Path> s = Files.walk(res)) { xmls = s.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList()); }
        for (Path f : xmls) {
            String t = Files.readString(f, StandardCharsets.UTF_8), u;
            // Folders named values* get the declaration rewrites, e.g. <id name="x"/> becomes
            // <item type="id" name="x"/>; other folders get @id/ turned into @+id/.
            if (f.getParent().getFileName().toString().startsWith("values")) {
                u = ID_TAG.matcher(t).replaceAll("<item type=\"id\" name=\"$1\"/>");
                // Matches only when format comes before name in the tag.
                u = FRAMEWORK_ATTR_FORMAT.matcher(u).replaceAll("<attr name=\"android:");
            } else {
                u = ID_REF.matcher(t).replaceAll("=\"@+id/");
            }
            // Unchanged files are not rewritten.
            if (!u.equals(t)) Files.writeString(f, u, StandardCharsets.UTF_8);
        }
    }

    static String manifestPackage(Path manifest) throws IOException {
        // DOTALL lets the package attribute sit on a later line of the manifest tag.
        Matcher m = Pattern.compile("<manifest\\b[^>]*?\\bpackage=\"([^\"]+)\"", Pattern.DOTALL).matcher(Files.readString(manifest));
        if (!m.find()) throw new IOException("no package attribute in " + manifest);
        return m.group(1);
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Deepest paths first, so each directory is empty by the time it is deleted.
            for (Path f : s.sorted((x, y) -> y.getNameCount() - x.getNameCount()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
