/*
 * Static state is shared between the steps, so main must keep its order. base and target come
 * first. frameworkAttrs must be loaded before any copyRes call, because rewriteValues and
 * rewriteXml read it. renamedAttrs fills up while the resources are rewritten and is read only
 * afterwards, to write the compat attribute file. Each main AAR's res goes to its own folder under
 * aar-res and is passed as an extra -S after the app's own res, so a single aapt run sees
 * everything. The stamp is written last, after aapt succeeds, so a failed run is repeated next
 * time.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven in generate-sources (java BuildHelper.java basedir targetDir):
 * unpacks the classes of each AAR onto the class path (main AARs into classes, test-only ones into
 * test-classes), copies each AAR's res in a form that Debian's aapt v1 reads, runs aapt once to make
 * R for the app and every library and the resource apk, and writes Robolectric's test_config.
 * Skips all of it when its inputs have not changed since the last run.
 */
public class BuildHelper {
    /**
     * Used twice: as aapt's -I include, and as the source that frameworkAttrs dumps attribute
     * names from.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static final Pattern ANDROID_ATTR = Pattern.compile("android:(\\w+)");

    static Path base, target;
    /**
     * Null until main fills it; every rewrite of a resource file dereferences it.
     */
    static Set<String> frameworkAttrs;
    /**
     * A TreeSet, so the compat file lists each renamed attribute once and in sorted order, however
     * many AARs declare it.
     */
    static final Set<String> renamedAttrs = new TreeSet<>();

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]);
        target = Paths.get(args[1]);
        List<Path> mainAars = readList(target.resolve("aars-main.txt"));
        List<Path> testAars = readList(target.resolve("aars-test.txt"));
        // An AAR listed for both main and test is unpacked only into classes.
        testAars.removeAll(mainAars);

        Path stamp = target.resolve("build-helper.stamp");
        // Changes whenever either AAR list changes or a newer modification time appears under res,
        // the manifest or the build folder; a missing path adds 0, e.g. "[a.aar]|[]|1700|1650|0".
        String signature = mainAars + "|" + testAars + "|" + newest(base.resolve("src/main/res"))
                + "|" + newest(base.resolve("src/main/AndroidManifest.xml")) + "|" + newest(base.resolve("build"));
        // A matching stamp is not enough: deleting app.ap_ also forces a full rerun.
        if (Files.exists(stamp) && Files.readString(stamp).equals(signature)
                && Files.exists(target.resolve("app.ap_"))) {
            return;
        }

        Path classes = Files.createDirectories(target.resolve("classes"));
        Path testClasses = Files.createDirectories(target.resolve("test-classes"));
        for (Path aar : mainAars) unpackClasses(aar, classes);
        for (Path aar : testAars) unpackClasses(aar, testClasses);

        frameworkAttrs = frameworkAttrs();
        Path aarRes = target.resolve("aar-res");
        // copyRes copies non-XML files without REPLACE_EXISTING, which throws on an existing file,
        // so copies from the last run must be removed first.
        deleteTree(aarRes);
        // -f overwrites the output, -m creates package folders for R under -J, and
        // --auto-add-overlay lets later -S folders add resources that the earlier ones lack.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", FRAMEWORK,
                "-J", Files.createDirectories(target.resolve("generated-sources/r")).toString(),
                "-F", target.resolve("app.ap_").toString(),
                "-S", base.resolve("src/main/res").toString()));
        // Each package here gets its own R class through --extra-packages, holding the same ids as
        // the app's R.
        List<String> packages = new ArrayList<>(List.of("com.dravito.dravito"));
        for (Path aar : mainAars) {
            // "appcompat-1.1.0.aar" becomes the folder name "appcompat-1.1.0".
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path res = copyRes(aar, aarRes.resolve(name));
            // An AAR with no copied resources adds neither an -S folder nor an R package.
            if (res == null) continue;
            String pkg = manifestPackage(aar);
            // androidx.cardview keeps its own R class in the sources (src/main/java/androidx/cardview/R.java).
            if (!pkg.equals("androidx.cardview")) packages.add(pkg);
            command.add("-S");
            command.add(res.toString());
        }
        Path compat = Files.createDirectories(aarRes.resolve("_compat/res/values"));
        StringBuilder attrs = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // Each android: attribute that the framework lacks is declared locally as android_<name>,
        // the name rewriteValues gave it, so the renamed references resolve.
        for (String attr : renamedAttrs) attrs.append("    <attr name=\"android_").append(attr).append("\" format=\"float\"/>\n");
        Files.writeString(compat.resolve("compat_attrs.xml"), attrs.append("</resources>\n"));
        command.add("-S");
        // The parent is aar-res/_compat/res, the res root that holds values.
        command.add(compat.getParent().toString());
        command.add("--extra-packages");
        // The LinkedHashSet drops packages shared by several AARs and keeps first-seen order; aapt
        // takes them joined by colons.
        command.add(String.join(":", new LinkedHashSet<>(packages)));

        // inheritIO sends aapt's output and errors straight to the build log.
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // Robolectric reads com/android/tools/test_config.properties from the test class path to
        // locate the manifest, the resource apk and the R package.
        Path config = Files.createDirectories(testClasses.resolve("com/android/tools"));
        Files.writeString(config.resolve("test_config.properties"),
                "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml").toAbsolutePath() + "\n"
                        + "android_resource_apk=" + target.resolve("app.ap_").toAbsolutePath() + "\n"
                        + "android_custom_package=com.dravito.fsrhilmkapp\n");
        Files.writeString(stamp, signature);
    }

    static List<Path> readList(Path file) throws IOException {
        // A missing list file counts as empty; trim drops a trailing newline that would otherwise
        // stick to the last entry.
        String text = Files.exists(file) ? Files.readString(file).trim() : "";
        List<Path> list = new ArrayList<>();
        // Splits on the platform path separator (":" on Unix); empty pieces are skipped, so
        // "a.aar::b.aar" gives two entries.
        for (String entry : text.split(File.pathSeparator)) if (!entry.isEmpty()) list.add(Paths.get(entry));
        return list;
    }

    static long newest(Path path) throws IOException {
        if (!Files.exists(path)) return 0;
        try (Stream<Path> files = Files.walk(path)) {
            // Files.walk includes the root, so for a single file this is its own time; for a
            // folder it is the latest time of anything inside it.
            return files.mapToLong(p -> p.toFile().lastModified()).max().orElse(0);
        }
    }

    static void deleteTree(Path path) throws IOException {
        if (!Files.exists(path)) return;
        try (Stream<Path> files = Files.walk(path)) {
            // Reverse order puts children before their parents, so each folder is already empty
            // when it is deleted.
            for (Path p : files.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }

    /** Copies classes.jar and libs/*.jar of an AAR, entry by entry, into a class folder. */
    static void unpackClasses(Path aar, Path into) throws IOException {
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                String name = entry.getName();
                // Only the top-level classes.jar and jars under libs/ are taken; other AAR entries
                // are ignored.
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(entry))) {
                        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
                            if (e.isDirectory() || e.getName().endsWith("module-info.class")) continue;
                            Path out = into.resolve(e.getName());
                            Files.createDirectories(out.getParent());
                            // Copying from the ZipInputStream reads only the current entry;
                            // REPLACE_EXISTING lets a rerun, or a later AAR with the same class,
                            // overwrite the file.
                            Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                }
            }
        }
    }

    static String manifestPackage(Path aar) throws IOException {
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            // An AAR without AndroidManifest.xml makes getEntry return null, and getInputStream
            // then throws.
            String manifest = new String(zip.getInputStream(zip.getEntry("AndroidManifest.xml")).readAllBytes(), StandardCharsets.UTF_8);
            // Takes the first package attribute, e.g. package="androidx.core" gives androidx.core.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
            if (!m.find()) throw new IllegalStateException("no package in " + aar);
            return m.group(1);
        }
    }

    static Set<String> frameworkAttrs() throws Exception {
        Process dump = new ProcessBuilder("aapt", "dump", "resources", FRAMEWORK).redirectErrorStream(true).start();
        Set<String> names = new HashSet<>();
        // All output is read before waitFor, so a full pipe cannot block the child; a line such as
        // "android:attr/layout_width:" yields layout_width.
        Matcher m = Pattern.compile("android:attr/(\\w+):").matcher(new String(dump.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        while (m.find()) names.add(m.group(1));
        dump.waitFor();
        return names;
    }

    /** Copies an AAR's res into dir/res, rewritten for aapt v1; null when the AAR has no resources. */
    static Path copyRes(Path aar, Path dir) throws IOException {
        // A TreeMap processes files in name order. All XML stays in memory because macros defined
        // in any file must be known before any file is rewritten.
        Map<String, String> files = new TreeMap<>();
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                String name = entry.getName();
                if (!name.startsWith("res/") || entry.isDirectory()) continue;
                Matcher v = Pattern.compile("-v(\\d+)(/|-)").matcher(name);
                // Skips folders qualified for API 30 and up: "res/values-v31/values.xml" is
                // dropped, "res/drawable-v21/x.xml" is kept.
                if (v.find() && Integer.parseInt(v.group(1)) >= 30) continue;
                if (name.endsWith(".xml")) {
                    files.put(name, new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8));
                } else {
                    Path out = dir.resolve(name);
                    Files.createDirectories(out.getParent());
                    Files.copy(zip.getInputStream(entry), out);
                }
            }
        }
        Map<String, String> macros = new HashMap<>();
        // The trailing \s* also removes whitespace after a definition, so no blank line is left
        // behind.
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>\\s*");
        for (String text : files.values()) {
            Matcher m = macro.matcher(text);
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        for (Map.Entry<String, String> file : files.entrySet()) {
            String text = macro.matcher(file.getValue()).replaceAll("");
            // Replaces references both as element text (followed by "<") and as a whole quoted
            // attribute value; a macro m with value "?attr/x" turns "@macro/m<" into "?attr/x<".
            for (Map.Entry<String, String> m : macros.entrySet()) text = text.replace("@macro/" + m.getKey() + "<", m.getValue() + "<")
                    .replace("\"@macro/" + m.getKey() + "\"", "\"" + m.getValue() + "\"");
            // Any folder starting with res/values, including qualified ones such as values-night,
            // gets the values rewrite; layouts and other XML get rewriteXml.
            text = file.getKey().startsWith("res/values") ? rewriteValues(text) : rewriteXml(text);
            Path out = dir.resolve(file.getKey());
            Files.createDirectories(out.getParent());
            Files.writeString(out, text);
        }
        // Null when nothing was written, for instance when all the resources were v30 or higher.
        return Files.exists(dir.resolve("res")) ? dir.resolve("res") : null;
    }

    static String rewriteValues(String text) {
        // <id name="x"/> becomes <item type="id" name="x"/>.
        text = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        // Drops the format from declarations of android: attributes, in either attribute order,
        // leaving only the name.
        text = text.replaceAll("<attr\\s+format=\"[^\"]*\"\\s+(name=\"android:)", "<attr $1")
                .replaceAll("(<attr name=\"android:\\w+\")\\s+format=\"[^\"]*\"", "$1");
        // A dimen whose text ends in %, e.g. 50%, becomes a fraction item.
        text = text.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item type=\"dimen\" name=\"$1\" format=\"fraction\">$2</item>");
        StringBuffer out = new StringBuffer();
        // Known framework attributes keep the whole match ($0); unknown ones become android_<name>
        // and are recorded for the compat file.
        Matcher m = Pattern.compile("<attr name=\"android:(\\w+)\"").matcher(text);
        while (m.find()) {
            boolean known = frameworkAttrs.contains(m.group(1));
            if (!known) renamedAttrs.add(m.group(1));
            m.appendReplacement(out, known ? "$0" : "<attr name=\"android_$1\"");
        }
        m.appendTail(out);
        text = out.toString();
        out = new StringBuffer();
        // Removes style items that set an unknown framework attribute, together with their leading
        // whitespace.
        m = Pattern.compile("\\s*<item name=\"android:(\\w+)\"[^>]*>[^<]*</item>").matcher(text);
        while (m.find()) m.appendReplacement(out, frameworkAttrs.contains(m.group(1)) ? "$0" : "");
        m.appendTail(out);
        return out.toString();
    }

    static String rewriteXml(String text) {
        // Turns every id reference into a declaration, so an id used before it is defined still
        // gets created.
        text = text.replace("\"@id/", "\"@+id/");
        StringBuffer out = new StringBuffer();
        // Removes each android: attribute that the framework lacks, with the whitespace before it.
        Matcher m = Pattern.compile("\\s+android:(\\w+)=\"[^\"]*\"").matcher(text);
        while (m.find()) m.appendReplacement(out, frameworkAttrs.contains(m.group(1)) ? "$0" : "");
        m.appendTail(out);
        return out.toString();
    }
}
