// Build helper for a Maven-only Android library build (no Gradle, no Android SDK).
// Run with the JDK's single-file launcher:  java tools/AndroidBuild.java <command> [options]
//
// Commands
//   unpack-aars  --aars DIR --out DIR --classes DIR
//       For every DIR/*.aar: extract classes.jar and libs/*.jar into --classes (one flat class tree)
//       and AndroidManifest.xml, R.txt, res/, assets/ into --out/<aar-file-name-without-.aar>/.
//       (maven-dependency-plugin cannot unpack type "aar": plexus-archiver has no such unarchiver)
//   resources    --manifest FILE --res DIR [--res DIR...] --aar-root DIR --framework APK
//                --work DIR --gen DIR --apk FILE [--assets DIR] [--relocate from=to ...]
//                [--framework-attr NAME:FORMAT --android-jar ANDROID_ALL_JAR] [--classes DIR]
//                [--keep-attr NAME ...] [--max-api 29] [--test-config FILE] [--aapt PATH] [--min-sdk N] [--target-sdk N]
//       1. copies every --aar-root/*/res to --work/res/<name>, rewriting what aapt 1 (Debian's, API 29)
//          cannot read (counts are printed and kept in --work/filter-report.txt):
//            - res dirs with a -vNN qualifier, NN > --max-api: dropped (they reference API 30+ framework res)
//            - android:X attributes / <item name="android:X"> / styleable <attr name="android:X"/> where X
//              is not a public attr of the -I framework (or of --framework-attr), and values referencing
//              missing @android:type/name resources: removed
//            - aapt2-only syntax: <macro> (inlined at every @macro/ use), <id name=x/> (-> <item type="id">),
//              <dimen>30%</dimen> (-> <item type="dimen" format="fraction">), format= on a styleable
//              <attr name="android:X"> (removed), forward @id/x references (every @+id pre-declared)
//       2. --framework-attr lStar:float: builds a tiny extra "android" package (aapt -x) declaring that
//          attr with its real id from android-all's android.R$attr, passed as a second -I, so styleables
//          such as androidx.core's ColorStateListItem keep their android_lStar field.
//       3. runs aapt package (app res first, AAR res as overlays, --auto-add-overlay) -> .ap_ + R.txt,
//          and writes compact R.java (no javadoc) for the app package and for every AAR package
//          (after --relocate prefix mapping) with the fields of that AAR's R.txt.
//       4. lists R.txt fields absent from the merged table and, with --classes, which of them library
//          bytecode actually references (each would be a NoSuchFieldError when that code runs).
//       5. writes Robolectric's com/android/tools/test_config.properties (binary resources mode).
//   stage        --src DIR --exclude FILE --out DIR
//       copies --src to --out, leaving out the paths (relative to --src, one a line, # comments) listed in --exclude:
//       the first commit's sources that do not compile yet.
//   bindings     --res DIR --src DIR --package PKG --out DIR [--used-by DIR]
//       writes a view-binding class for every layout of --res/layout*/ whose class is not already in --src
//       (and, with --used-by, that some source under DIR names), in the shape of the hand-written ones:
//       a typed field for every view with an android:id, inflate/bind.
import java.io.*;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Runs one of four build commands named by the first argument, each reading its options from the
 * map that parse builds. unpack-aars flattens the jars of every AAR into one class tree and copies
 * each AAR's manifest, R.txt and resources into a folder of its own; resources reads those
 * folders, rewrites their res so aapt 1 accepts them, runs aapt package, then writes R classes and
 * reports from aapt's symbol table. stage and bindings copy sources and generate view-binding
 * classes. The resources path shares state through static fields: loadFramework and the option
 * handling fill them before filterResDir, badRef and attrKnown read them. Only the macro table is
 * cleared on each use.
 */
public class AndroidBuild {
    /**
     * Namespace URI that the namespace-aware parser gives android: attributes, matched in
     * filterElement and read through getAttributeNS in collectIds.
     */
    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    /**
     * The first argument picks the command and everything after it is parsed as option pairs; an
     * empty argument list or an unknown command throws before any file is touched.
     */
    public static void main(String[] a) throws Exception {
        if (a.length == 0) throw new IllegalArgumentException("command?");
        Map<String, List<String>> o = parse(Arrays.copyOfRange(a, 1, a.length));
        switch (a[0]) {
            case "unpack-aars": unpackAars(o); break;
            case "resources": resources(o); break;
            case "stage": stage(o); break;
            case "bindings": bindings(o); break;
            default: throw new IllegalArgumentException("unknown command " + a[0]);
        }
    }

    /**
     * Each "--name" must be followed by its value, which is taken as is even when it also starts
     * with "--". A repeated name appends in order, so "--res a --res b --gen g" gives {res=[a, b],
     * gen=[g]}. An option in last place with no value ends in an ArrayIndexOutOfBoundsException
     * from a[++i].
     */
    static Map<String, List<String>> parse(String[] a) {
        Map<String, List<String>> m = new LinkedHashMap<>();
        for (int i = 0; i < a.length; i++) {
            if (!a[i].startsWith("--")) throw new IllegalArgumentException("bad arg " + a[i]);
            m.computeIfAbsent(a[i].substring(2), k -> new ArrayList<>()).add(a[++i]);
        }
        return m;
    }
    /**
     * Required option: returns its first value and ignores any repeats.
     */
    static String one(Map<String, List<String>> o, String k) {
        List<String> v = o.get(k);
        if (v == null) throw new IllegalArgumentException("missing --" + k);
        return v.get(0);
    }
    /**
     * Optional single value: the default d when absent, otherwise the first value.
     */
    static String opt(Map<String, List<String>> o, String k, String d) { List<String> v = o.get(k); return v == null ? d : v.get(0); }
    /**
     * Returns an empty list, never null, when the option is absent, so callers can loop without
     * checks.
     */
    static List<String> many(Map<String, List<String>> o, String k) { return o.getOrDefault(k, List.of()); }

    // ------------------------------------------------------------------ unpack-aars
    static void unpackAars(Map<String, List<String>> o) throws IOException {
        // All three folders are required options.
        Path aars = Paths.get(one(o, "aars")), out = Paths.get(one(o, "out")), classes = Paths.get(one(o, "classes"));
        Files.createDirectories(out); Files.createDirectories(classes);
        List<Path> files;
        // Only files directly in --aars whose names end in .aar, sorted by path so the order of
        // unpacking is the same on every run. Because every AAR's classes land in one tree, a
        // class file at the same path in a later AAR overwrites the earlier one.
        try (Stream<Path> s = Files.list(aars)) { files = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList()); }
        int nClasses = 0;
        for (Path aar : files) {
            // The folder name is the file name minus its trailing ".aar", so "core.aar" unpacks
            // into --out/core.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = out.resolve(name);
            try (ZipFile z = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(z.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    // classes.jar and any jar under libs/ are expanded into the shared class tree;
                    // their class files are counted for the summary.
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        nClasses += unzipJar(z.getInputStream(e), classes);
                    } else if (n.equals("AndroidManifest.xml") || n.equals("R.txt") || n.startsWith("res/") || n.startsWith("assets/")) {
                        // Normalizing and then requiring the result to stay under the AAR's folder
                        // means an entry such as "res/../../x" is skipped without a message
                        // instead of being written elsewhere.
                        Path t = dir.resolve(n).normalize();
                        if (!t.startsWith(dir)) continue;
                        Files.createDirectories(t.getParent());
                        try (InputStream in = z.getInputStream(e)) { Files.copy(in, t, StandardCopyOption.REPLACE_EXISTING); }
                    }
                }
            }
        }
        System.out.println("[AndroidBuild] unpacked " + files.size() + " AARs, " + nClasses + " class files -> " + classes);
    }

    /**
     * Reads the nested jar straight from the AAR's entry stream, with no temporary file. The
     * stream is not closed here; it belongs to the caller's ZipFile.
     */
    static int unzipJar(InputStream raw, Path dest) throws IOException {
        int n = 0;
        ZipInputStream zin = new ZipInputStream(raw);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            String name = e.getName();
            // Because && binds tighter than ||, this skips directories plus, only under META-INF/,
            // the .SF, .RSA and .DSA files and MANIFEST.MF; other META-INF entries are copied.
            if (e.isDirectory() || name.startsWith("META-INF/") && (name.endsWith(".SF") || name.endsWith(".RSA") || name.endsWith(".DSA") || name.equals("META-INF/MANIFEST.MF"))) continue;
            // module-info.class is skipped both at the jar root and under any folder.
            if (name.equals("module-info.class") || name.endsWith("/module-info.class")) continue;
            Path t = dest.resolve(name).normalize();
            if (!t.startsWith(dest)) continue;
            Files.createDirectories(t.getParent());
            Files.copy(zin, t, StandardCopyOption.REPLACE_EXISTING);
            // Only class files are counted, though every other copied entry still lands in the
            // tree.
            if (name.endsWith(".class")) n++;
        }
        return n;
    }

    // ------------------------------------------------------------------ resources
    static Set<String> publicFramework = new HashSet<>(); // "attr/lStar", "style/Theme.Material", ...
    /**
     * Attribute names that count as known even when not public in the framework; filled from
     * --keep-attr and --framework-attr.
     */
    static Set<String> keepAttrs = new HashSet<>();
    /**
     * Highest -vNN resource qualifier that filterResDir keeps; resources replaces it with
     * --max-api.
     */
    static int maxApi = 29;
    /**
     * Counter per filter reason. A TreeMap, so the printed summary and filter-report.txt list the
     * reasons in sorted order.
     */
    static final Map<String, Integer> stats = new TreeMap<>();
    /**
     * A set, so a name dropped many times appears once in the report.
     */
    static final Set<String> droppedNames = new TreeSet<>();
    static final Pattern REF = Pattern.compile("([@?])(\\*?)android:(?:([a-zA-Z-]+)/)?([A-Za-z0-9_.]+)");

    /**
     * Adds one to reason k and records what, the name of the item affected.
     */
    static void count(String k, String what) { stats.merge(k, 1, Integer::sum); droppedNames.add(what); }

    static void resources(Map<String, List<String>> o) throws Exception {
        String aapt = opt(o, "aapt", "aapt");
        Path framework = Paths.get(one(o, "framework"));
        Path work = Paths.get(one(o, "work")), gen = Paths.get(one(o, "gen")), apk = Paths.get(one(o, "apk"));
        Path manifest = Paths.get(one(o, "manifest"));
        keepAttrs.addAll(many(o, "keep-attr"));
        // Attrs named by --framework-attr are marked known now, because filterResDir runs before
        // buildFrameworkExt and would otherwise strip them as unknown.
        for (String spec : many(o, "framework-attr")) keepAttrs.add(spec.split(":", 2)[0]);
        // A non-numeric --max-api throws NumberFormatException here.
        maxApi = Integer.parseInt(opt(o, "max-api", "29"));
        Map<String, String> reloc = new LinkedHashMap<>();
        // Each spec is "from=to"; the split limit of 2 lets "to" hold '=', and a spec without '='
        // throws on kv[1].
        for (String r : many(o, "relocate")) { String[] kv = r.split("=", 2); reloc.put(kv[0], kv[1]); }

        // Must run before any filtering: attrKnown and badRef decide everything from
        // publicFramework.
        loadFramework(aapt, framework, work);
        Path filteredRoot = work.resolve("res");
        // Clearing these keeps files from a previous run, such as an AAR no longer present or an
        // old aapt1_ids.xml, out of the aapt input and the generated sources.
        deleteTree(filteredRoot); deleteTree(gen);
        Files.createDirectories(filteredRoot); Files.createDirectories(gen);
        // An --apk given as a bare file name has no parent and needs no folder.
        if (apk.getParent() != null) Files.createDirectories(apk.getParent());

        List<Path> libResDirs = new ArrayList<>();
        List<String> extraPackages = new ArrayList<>();
        Map<String, Path> rTxtByPackage = new LinkedHashMap<>();
        for (String root : many(o, "aar-root")) {
            List<Path> aarDirs;
            // Each root holds one folder per AAR, as unpack-aars lays them out; sorting fixes the
            // order of the -S overlays.
            try (Stream<Path> s = Files.list(Paths.get(root))) { aarDirs = s.filter(Files::isDirectory).sorted().collect(Collectors.toList()); }
            for (Path d : aarDirs) {
                Path res = d.resolve("res");
                // A res folder holding only empty folders counts as no res.
                boolean hasRes = Files.isDirectory(res) && hasFiles(res);
                Path rtxt = d.resolve("R.txt");
                // An empty R.txt counts as none.
                boolean hasR = Files.exists(rtxt) && Files.size(rtxt) > 0;
                if (!hasRes && !hasR) continue;
                String pkg = relocate(manifestPackage(d.resolve("AndroidManifest.xml")), reloc);
                // Two AARs with the same package give one R class; rTxtByPackage keeps the R.txt
                // of the last of them in sorted order.
                if (!extraPackages.contains(pkg)) extraPackages.add(pkg);
                if (hasR) rTxtByPackage.put(pkg, rtxt);
                if (hasRes) {
                    // Each library's filtered res goes into a folder named after its AAR, so each
                    // becomes a separate -S directory.
                    Path dst = filteredRoot.resolve(d.getFileName().toString());
                    filterResDir(res, dst);
                    libResDirs.add(dst);
                }
            }
        }
        String appPkg = manifestPackage(manifest);
        // The app package is written once below, from the whole merged table, so it is dropped
        // from the library list.
        extraPackages.remove(appPkg);
        System.out.println("[AndroidBuild] filtered AAR res against " + framework.getFileName() + ": " + stats);
        // The report holds the counter map on its first line, then each dropped name on a line of
        // its own.
        Files.write(work.resolve("filter-report.txt"), (stats + "\n" + String.join("\n", droppedNames) + "\n").getBytes(StandardCharsets.UTF_8));

        List<String> includes = new ArrayList<>(List.of(framework.toString()));
        // The framework is always the first -I; the extension built from --framework-attr is added
        // as a second.
        if (o.containsKey("framework-attr")) includes.add(buildFrameworkExt(aapt, o, work).toString());

        Path aaptGen = work.resolve("aapt-gen"), symbols = work.resolve("symbols");
        deleteTree(aaptGen); Files.createDirectories(aaptGen); Files.createDirectories(symbols);
        // -f overwrites the output, -m creates package folders for the R.java aapt writes under
        // -J, and --auto-add-overlay lets overlay res add resources the app res lacks. That R.java
        // is not read again here: the R classes come from the R.txt written into symbols.
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", manifest.toString(), "-J", aaptGen.toString(), "--output-text-symbols", symbols.toString(), "-F", apk.toString()));
        for (String inc : includes) { cmd.add("-I"); cmd.add(inc); }
        if (o.containsKey("min-sdk")) { cmd.add("--min-sdk-version"); cmd.add(one(o, "min-sdk")); }
        if (o.containsKey("target-sdk")) { cmd.add("--target-sdk-version"); cmd.add(one(o, "target-sdk")); }
        // aapt gives the first matching -S directory precedence, so app res dirs come before
        // library dirs; --res dirs that do not exist are skipped.
        for (String r : many(o, "res")) if (Files.isDirectory(Paths.get(r))) { cmd.add("-S"); cmd.add(r); }
        for (Path r : libResDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        for (String as : many(o, "assets")) if (Files.isDirectory(Paths.get(as))) { cmd.add("-A"); cmd.add(as); }
        // The command is saved joined by spaces, without quoting, to re-run by hand.
        Files.write(work.resolve("aapt-command.txt"), (String.join(" ", cmd) + "\n").getBytes(StandardCharsets.UTF_8));
        System.out.println("[AndroidBuild] aapt: app res + " + libResDirs.size() + " library res dirs (full command in " + work.resolve("aapt-command.txt") + ")");
        // stderr is merged into stdout and read to the end before waitFor, so aapt cannot block on
        // a full pipe.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String outText = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        int rc = p.waitFor();
        // These filters affect only what is printed; success is decided by the exit code alone.
        String shown = outText.lines().filter(l -> !l.contains("entry index(") && !l.contains("entry count inconsistent") && !l.isBlank()).collect(Collectors.joining("\n"));
        if (rc != 0) { System.out.println(shown); throw new IllegalStateException("aapt failed, rc=" + rc); }
        if (!shown.isEmpty()) System.out.println(shown);
        System.out.println("[AndroidBuild] aapt ok -> " + apk);

        // compact R classes (no javadoc): app package = every symbol; each library package = the symbols of its own R.txt
        Map<String, List<String[]>> table = readRTxt(symbols.resolve("R.txt"));
        Map<String, String> byKey = new HashMap<>();
        // Maps "type.name" to the whole merged row, e.g. the row "int id title 0x7f0a0001" under
        // key "id.title", so a library's symbol can be given the id aapt assigned.
        for (List<String[]> rows : table.values()) for (String[] r : rows) byKey.put(r[1] + "." + r[2], String.join(" ", r));
        writeR(gen, appPkg, table);
        List<String> missing = new ArrayList<>();
        for (String pkg : extraPackages) {
            Path rtxt = rTxtByPackage.get(pkg);
            Map<String, List<String[]>> sub = new TreeMap<>();
            // A library with res but no R.txt gets every symbol of the merged table.
            if (rtxt == null) sub = table; // library with res but no R.txt: give it everything
            else for (String l : Files.readAllLines(rtxt)) {
                // Only the type and name of the library's own R.txt row are used; the value always
                // comes from the merged table.
                String[] q = l.split(" ", 4);
                if (q.length < 3) continue;
                String full = byKey.get(q[1] + "." + q[2]);
                // Recorded as "pkg.R$type.name", the shape checkMissing splits apart.
                if (full == null) { missing.add(pkg + ".R$" + q[1] + "." + q[2]); continue; }
                String[] row = full.split(" ", 4);
                // Rows are grouped by type; the TreeMap sorts the inner classes by type while rows
                // keep the library R.txt order.
                sub.computeIfAbsent(row[1], k -> new ArrayList<>()).add(row);
            }
            writeR(gen, pkg, sub);
        }
        // The +1 counts the app package.
        System.out.println("[AndroidBuild] generated compact R classes for " + (extraPackages.size() + 1) + " packages in " + gen);
        checkMissing(missing, many(o, "classes"), reloc, work);

        if (o.containsKey("test-config")) {
            Path tc = Paths.get(one(o, "test-config"));
            Files.createDirectories(tc.getParent());
            Properties props = new Properties();
            props.setProperty("android_resource_apk", apk.toAbsolutePath().toString());
            props.setProperty("android_merged_manifest", manifest.toAbsolutePath().toString());
            List<String> assets = many(o, "assets");
            // Only the first --assets folder is named; without one, the path under --work is
            // written but not created here.
            props.setProperty("android_merged_assets", assets.isEmpty() ? work.resolve("no-assets").toAbsolutePath().toString() : Paths.get(assets.get(0)).toAbsolutePath().toString());
            props.setProperty("android_custom_package", appPkg);
            try (OutputStream os = Files.newOutputStream(tc)) { props.store(os, "written by tools/AndroidBuild.java (binary resources mode)"); }
            System.out.println("[AndroidBuild] wrote " + tc);
        }
    }

    /**
     * True when a regular file exists at any depth below d.
     */
    static boolean hasFiles(Path d) throws IOException { try (Stream<Path> s = Files.walk(d)) { return s.anyMatch(Files::isRegularFile); } }

    /**
     * The first matching entry in insertion order wins, and a match must end at a segment
     * boundary: with "a.b=c.d", "a.b.e" becomes "c.d.e" and "a.b" becomes "c.d", but "a.bx" is
     * unchanged.
     */
    static String relocate(String pkg, Map<String, String> reloc) {
        for (Map.Entry<String, String> e : reloc.entrySet())
            if (pkg.equals(e.getKey()) || pkg.startsWith(e.getKey() + ".")) return e.getValue() + pkg.substring(e.getKey().length());
        return pkg;
    }

    static String manifestPackage(Path m) throws Exception {
        Document d = parseXml(m);
        // Reads the root element's package attribute; DOM returns an empty string when the
        // attribute is absent.
        return d.getDocumentElement().getAttribute("package");
    }

    static void loadFramework(String aapt, Path framework, Path work) throws Exception {
        Files.createDirectories(work);
        Path cache = work.resolve("framework-public.txt");
        // The cached list is rebuilt only when missing or older than the framework APK; otherwise
        // the aapt dump is skipped.
        if (!Files.exists(cache) || Files.getLastModifiedTime(cache).compareTo(Files.getLastModifiedTime(framework)) < 0) {
            Process p = new ProcessBuilder(aapt, "dump", "resources", framework.toString()).redirectErrorStream(true).start();
            // Captures "type/name" from each resource spec line, e.g. "attr/lStar", and its hex
            // flags.
            Pattern spec = Pattern.compile("spec resource 0x[0-9a-f]+ android:([^:]+): flags=0x([0-9a-f]+)");
            List<String> pub = new ArrayList<>();
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
                for (String l; (l = r.readLine()) != null; ) {
                    Matcher m = spec.matcher(l);
                    // Only specs whose flags have bit 0x40000000 set go into the list.
                    if (m.find() && (Long.parseLong(m.group(2), 16) & 0x40000000L) != 0) pub.add(m.group(1));
                }
            }
            p.waitFor();
            Files.write(cache, pub);
        }
        // Merges into the static set, so names from an earlier call stay.
        publicFramework.addAll(Files.readAllLines(cache));
    }

    /**
     * An attr is known when listed in keepAttrs or public in the framework as "attr/name".
     */
    static boolean attrKnown(String name) { return keepAttrs.contains(name) || publicFramework.contains("attr/" + name); }

    /** true when text references an android resource that the framework does not publicly define */
    static String badRef(String text) {
        // Returns the first referenced framework resource that is not public, as "type/name", or
        // null when every reference is known; text without "android:" skips the regex.
        if (text == null || !text.contains("android:")) return null;
        Matcher m = REF.matcher(text);
        while (m.find()) {
            // Private @*android: references are left for aapt to judge.
            if (!m.group(2).isEmpty()) continue; // @*android: private reference, leave to aapt
            String type = m.group(3), name = m.group(4);
            // A "?android:" reference with no type means an attr, so "?android:textColor" is
            // checked as attr/textColor.
            if (m.group(1).equals("?")) type = type == null ? "attr" : type;
            // An "@android:" reference without a type cannot be matched to the public list and is
            // passed over.
            if (type == null) continue;
            // Attrs also accept keepAttrs; every other type needs an exact public entry, e.g.
            // "@android:style/Foo" needs "style/Foo".
            if (type.equals("attr") ? !attrKnown(name) : !publicFramework.contains(type + "/" + name)) return type + "/" + name;
        }
        return null;
    }

    static final Map<String, String> macros = new HashMap<>();
    static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");

    /** aapt2-only <macro name="n">value</macro> (API 31 tooling): collect them so @macro/n can be inlined */
    static void collectMacros(List<Path> files) throws Exception {
        // Only XML files in values* folders that contain "<macro" as text are parsed; the text
        // test avoids a DOM parse of the rest. A later definition of a name overwrites an earlier
        // one.
        macros.clear();
        for (Path f : files) {
            if (!f.toString().endsWith(".xml") || !f.getParent().getFileName().toString().startsWith("values")) continue;
            if (!new String(Files.readAllBytes(f), StandardCharsets.UTF_8).contains("<macro")) continue;
            NodeList l = parseXml(f).getDocumentElement().getElementsByTagName("macro");
            for (int i = 0; i < l.getLength(); i++) { Element m = (Element) l.item(i); macros.put(m.getAttribute("name"), m.getTextContent().trim()); }
        }
    }

    static String inlineMacros(String v) {
        for (int guard = 0; v != null && v.contains("@macro/") && guard < 10; guard++) {
            Matcher m = MACRO_REF.matcher(v);
            StringBuilder sb = new StringBuilder();
            while (m.find()) {
                String val = macros.get(m.group(1));
                if (val == null) throw new IllegalStateException("undefined macro " + m.group(1));
                m.appendReplacement(sb, Matcher.quoteReplacement(val));
            }
            m.appendTail(sb);
            v = sb.toString();
        }
        return v;
    }

    static void filterResDir(Path src, Path dst) throws Exception {
        List<Path> files;
        // Two passes over the AAR's files: the first collects macros and ids, the second copies or
        // rewrites each file.
        try (Stream<Path> s = Files.walk(src)) { files = s.filter(Files::isRegularFile).collect(Collectors.toList()); }
        collectMacros(files);
        // aapt1 cannot resolve a forward @id/x whose @+id/x comes later (aapt2 can): pre-declare every @+id of this AAR
        Set<String> plusIds = new TreeSet<>(), declaredIds = new HashSet<>();
        Pattern plusId = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");
        for (Path f : files) {
            if (!f.toString().endsWith(".xml")) continue;
            String txt = new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
            // Collects @+id names from every XML file of the AAR, values files included.
            Matcher m = plusId.matcher(txt); while (m.find()) plusIds.add(m.group(1));
            if (f.getParent().getFileName().toString().startsWith("values")) {
                // Only direct children of a values file's root are examined for declared ids.
                for (Node n = parseXml(f).getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (!(n instanceof Element)) continue;
                    Element e = (Element) n;
                    if (e.getTagName().equals("id") || (e.getTagName().equals("item") && e.getAttribute("type").equals("id"))) declaredIds.add(e.getAttribute("name"));
                }
            }
        }
        // Ids already declared by <id> or <item type="id"> are left out, so the generated file
        // does not declare them a second time.
        plusIds.removeAll(declaredIds);
        if (!plusIds.isEmpty()) {
            Path ids = dst.resolve("values/aapt1_ids.xml");
            Files.createDirectories(ids.getParent());
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
            for (String id : plusIds) sb.append("    <item type=\"id\" name=\"").append(id).append("\"/>\n");
            Files.write(ids, sb.append("</resources>\n").toString().getBytes(StandardCharsets.UTF_8));
            // Counted once per id, with no entry in droppedNames.
            stats.merge("@+id pre-declared in values/aapt1_ids.xml", plusIds.size(), Integer::sum);
        }
        for (Path f : files) {
            // Matches only a final -vNN qualifier of the folder name: "values-night-v31" gives 31
            // and is dropped, "values-v21" gives 21 and is kept with the default cap of 29.
            Matcher api = Pattern.compile("-v(\\d+)$").matcher(f.getParent().getFileName().toString());
            if (api.find() && Integer.parseInt(api.group(1)) > maxApi) {
                // a -v30+ resource dir can only matter on API 30+ and mostly references API 30+ framework
                // resources that the API-29 framework-res lacks: drop the whole file
                count("files in res/*-vNN dirs with NN > " + maxApi + " dropped", "dir " + f.getParent().getFileName());
                continue;
            }
            // The file keeps its path relative to the AAR's res folder.
            Path t = dst.resolve(src.relativize(f).toString());
            Files.createDirectories(t.getParent());
            // Files other than XML, such as images, are copied unchanged.
            if (!f.toString().endsWith(".xml")) { Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING); continue; }
            Document doc = parseXml(f);
            boolean values = f.getParent().getFileName().toString().startsWith("values");
            // Names the AAR folder and the file for the report, e.g. "core/values/values.xml".
            String where = src.getParent().getFileName() + "/" + src.relativize(f);
            // A file is re-serialized only when something changed; otherwise a byte copy keeps its
            // original formatting.
            if (filterElement(doc.getDocumentElement(), values, 0, where)) writeXml(doc, t);
            else Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** returns true if something was removed below el */
    static boolean filterElement(Element el, boolean values, int depth, String where) {
        // depth 0 is the document root; in a values file its children are the resource
        // definitions, which the kids loop checks with depth == 0.
        boolean changed = false;
        // attributes: android:X with unknown X, or values referencing unknown android resources
        NamedNodeMap attrs = el.getAttributes();
        // Walks backwards because removing an attribute shifts the indexes of the attributes after
        // it.
        for (int i = attrs.getLength() - 1; i >= 0; i--) {
            Attr at = (Attr) attrs.item(i);
            // Macros are inlined first, so the reference check below sees the final value.
            if (at.getValue().contains("@macro/")) { at.setValue(inlineMacros(at.getValue())); count("@macro/ reference inlined", "@macro refs"); changed = true; }
            if (ANDROID_NS.equals(at.getNamespaceURI()) && !attrKnown(at.getLocalName())) {
                el.removeAttributeNode(at); count("xml attribute android:X", "android:" + at.getLocalName()); changed = true;
            } else if (!(values && depth <= 1 && at.getName().equals("parent")) && badRef(at.getValue()) != null) {
                count("xml attribute value ->@android:missing", badRef(at.getValue())); el.removeAttributeNode(at); changed = true;
            }
        }
        // Children are copied to a list first, because the loop removes and replaces them while
        // iterating.
        List<Element> kids = new ArrayList<>();
        for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) kids.add((Element) n);
        for (Element k : kids) {
            String tag = k.getTagName(), name = k.getAttribute("name");
            // A macro definition can go once its uses have been inlined by the same pass.
            if (values && depth == 0 && tag.equals("macro")) { el.removeChild(k); count("<macro> definition removed (inlined)", "<macro>"); changed = true; continue; }
            if (values && depth == 0 && tag.equals("id")) {
                // aapt2 shorthand <id name="x"/> -> <item type="id" name="x"/>
                Element item = el.getOwnerDocument().createElement("item");
                item.setAttribute("type", "id"); item.setAttribute("name", name);
                el.replaceChild(item, k); count("<id name=x/> -> <item type=id>", "<id/>"); changed = true; continue;
            }
            if (values && depth == 0 && tag.equals("dimen") && k.getTextContent().trim().endsWith("%")) {
                // aapt2 accepts <dimen>30%</dimen>; aapt1 needs an explicit fraction format
                Element item = el.getOwnerDocument().createElement("item");
                item.setAttribute("name", name); item.setAttribute("type", "dimen"); item.setAttribute("format", "fraction");
                item.setTextContent(k.getTextContent().trim());
                el.replaceChild(item, k); count("<dimen>N%</dimen> -> <item type=dimen format=fraction>", "<dimen>%"); changed = true; continue;
            }
            // No continue here: the same element still faces the unknown-attr check below, which
            // may remove it.
            if (values && tag.equals("attr") && name.startsWith("android:") && el.getTagName().equals("declare-styleable") && k.hasAttribute("format")) {
                // aapt1 treats a format on a framework attr inside a styleable as a redefinition
                k.removeAttribute("format"); count("format= removed from styleable <attr name=android:X>", name); changed = true;
            }
            // Applies to text-only elements in any XML file, not only values files.
            if (onlyText(k) && k.getTextContent().contains("@macro/")) { k.setTextContent(inlineMacros(k.getTextContent())); count("@macro/ reference inlined", "@macro refs"); changed = true; }
            // substring(8) strips the "android:" prefix, so <item name="android:lStar"> is kept
            // only if lStar is known; this applies at every depth of a values file.
            if (values && (tag.equals("item") || tag.equals("attr")) && name.startsWith("android:") && !attrKnown(name.substring(8))) {
                el.removeChild(k); count(tag.equals("item") ? "style <item name=android:X>" : "styleable <attr name=android:X>", name); changed = true; continue;
            }
            // Only leaf elements with some content are checked; the whole element goes when its
            // text refers to a missing framework resource.
            if (values && k.getChildNodes().getLength() > 0 && onlyText(k) && badRef(k.getTextContent()) != null) {
                el.removeChild(k); count(depth == 0 ? "value resource ->@android:missing (" + where + ")" : "style item ->@android:missing", badRef(k.getTextContent()) + (depth == 0 ? " in " + tag + "/" + name : "")); changed = true; continue;
            }
            if (values && depth == 0 && tag.equals("style") && badRef(k.getAttribute("parent")) != null) {
                el.removeChild(k); count("style with missing @android parent", name + " parent " + k.getAttribute("parent")); changed = true; continue;
            }
            // Surviving children are filtered recursively, one depth deeper.
            changed |= filterElement(k, values, depth + 1, where);
        }
        return changed;
    }

    /**
     * True also for an empty element, since only child elements make it false.
     */
    static boolean onlyText(Element e) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) return false;
        return true;
    }

    static Document parseXml(Path f) throws Exception {
        DocumentBuilderFactory f2 = DocumentBuilderFactory.newInstance();
        // Namespace awareness is what gives getNamespaceURI, getLocalName and getAttributeNS their
        // values; without it the android: checks would never match.
        f2.setNamespaceAware(true);
        f2.setExpandEntityReferences(false);
        return f2.newDocumentBuilder().parse(f.toFile());
    }

    static void writeXml(Document doc, Path t) throws Exception {
        // An identity transformer with no indentation, so the rewritten file keeps the DOM's own
        // whitespace nodes.
        Transformer tr = TransformerFactory.newInstance().newTransformer();
        tr.setOutputProperty(OutputKeys.ENCODING, "utf-8");
        try (OutputStream os = Files.newOutputStream(t)) { tr.transform(new DOMSource(doc), new StreamResult(os)); }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        // Reverse path order lists every child before its parent, so each folder is empty by the
        // time it is deleted; a missing path is a no-op.
        try (Stream<Path> s = Files.walk(p)) { for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x); }
    }

    static Map<String, List<String[]>> readRTxt(Path f) throws IOException {
        Map<String, List<String[]>> m = new TreeMap<>();
        for (String l : Files.readAllLines(f)) {
            // The limit of 4 keeps a styleable array value such as "{ 0x1, 0x2 }" whole as the
            // fourth field; lines with fewer fields are skipped.
            String[] q = l.split(" ", 4);
            if (q.length == 4) m.computeIfAbsent(q[1], k -> new ArrayList<>()).add(q);
        }
        return m;
    }

    static void writeR(Path gen, String pkg, Map<String, List<String[]>> table) throws IOException {
        StringBuilder sb = new StringBuilder("/* generated by tools/AndroidBuild.java from aapt --output-text-symbols */\npackage ")
                .append(pkg).append(";\n\npublic final class R {\n");
        for (Map.Entry<String, List<String[]>> t : table.entrySet()) {
            sb.append("    public static final class ").append(t.getKey()).append(" {\n");
            for (String[] r : t.getValue()) {
                // The value is written verbatim as the Java initializer, a hex literal for int
                // rows and a brace list for int[] rows.
                String v = r[3].trim();
                if (r[0].equals("int[]")) sb.append("        public static final int[] ").append(r[2]).append(" = ").append(v).append(";\n");
                else sb.append("        public static final int ").append(r[2]).append(" = ").append(v).append(";\n");
            }
            sb.append("    }\n");
        }
        // Written to gen/<package folders>/R.java, replacing any earlier file.
        Path f = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(f.getParent());
        Files.write(f, sb.append("}\n").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** R fields a library's R.txt lists but the merged table lacks; flag those that library bytecode really uses */
    static void checkMissing(List<String> missing, List<String> classDirs, Map<String, String> reloc, Path work) throws IOException {
        Set<String> used = new TreeSet<>();
        // Bytecode is scanned only when symbols are missing and --classes was given; otherwise the
        // report lists only the missing symbols.
        if (!missing.isEmpty() && !classDirs.isEmpty()) {
            Map<String, Set<String>> wanted = new HashMap<>(); // "pkg/R$type" -> names
            Map<String, String> unreloc = new HashMap<>();
            // The reversed map turns relocated packages back into their names before --relocate,
            // the names looked up in the class files.
            for (Map.Entry<String, String> e : reloc.entrySet()) unreloc.put(e.getValue(), e.getKey());
            for (String m : missing) {
                // Splits "a.b.R$id.title" into owner "a.b.R$id" and name "title", then into
                // package "a.b" and type "id", keyed as "a/b/R$id".
                String owner = m.substring(0, m.lastIndexOf('.')), name = m.substring(m.lastIndexOf('.') + 1);
                String pkg = owner.substring(0, owner.indexOf(".R$"));
                String type = owner.substring(owner.indexOf(".R$") + 3);
                wanted.computeIfAbsent(relocate(pkg, unreloc).replace('.', '/') + "/R$" + type, k -> new HashSet<>()).add(name);
            }
            for (String dir : classDirs) {
                Path d = Paths.get(dir);
                if (!Files.isDirectory(d)) continue;
                List<Path> classes;
                // R$ classes themselves are skipped, as they would hold their own field names.
                try (Stream<Path> s = Files.walk(d)) { classes = s.filter(x -> x.toString().endsWith(".class") && !x.getFileName().toString().startsWith("R$")).collect(Collectors.toList()); }
                for (Path c : classes) {
                    Set<String> utf8 = utf8Constants(Files.readAllBytes(c));
                    for (Map.Entry<String, Set<String>> w : wanted.entrySet())
                        if (utf8.contains(w.getKey())) for (String n : w.getValue()) if (utf8.contains(n)) used.add(w.getKey() + "." + n + "  (used by " + d.relativize(c) + ")");
                }
            }
        }
        // The report lists the referenced symbols first, then every missing one.
        List<String> report = new ArrayList<>(used);
        report.add("-- all " + missing.size() + " R.txt symbols absent from the merged table:");
        report.addAll(missing);
        Files.write(work.resolve("missing-r-fields.txt"), report);
        System.out.println("[AndroidBuild] R check: " + missing.size() + " library R.txt symbols absent from the merged table (dropped -v30+ resources etc.), "
                + (classDirs.isEmpty() ? "bytecode not checked" : used.size() + " of them referenced by library bytecode" + (used.isEmpty() ? "" : ": " + used)));
    }

    static Set<String> utf8Constants(byte[] b) {
        Set<String> out = new HashSet<>();
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
            // A file without the class-file magic number yields an empty set.
            if (in.readInt() != 0xCAFEBABE) return out;
            // Skips the minor and major version numbers.
            in.readUnsignedShort(); in.readUnsignedShort();
            int n = in.readUnsignedShort();
            // The pool count is one more than its slots, which start at 1.
            for (int i = 1; i < n; i++) {
                int tag = in.readUnsignedByte();
                switch (tag) {
                    // Tag 1 is a UTF-8 entry; readUTF reads the same u2 length and modified UTF-8
                    // the class format uses.
                    case 1: out.add(in.readUTF()); break;
                    case 3: case 4: in.readInt(); break;
                    // Long and double constants take two pool slots, hence the extra i++.
                    case 5: case 6: in.readLong(); i++; break;
                    case 7: case 8: case 16: case 19: case 20: in.readUnsignedShort(); break;
                    // These entries hold two u2 indexes, read together as one int.
                    case 9: case 10: case 11: case 12: case 17: case 18: in.readInt(); break;
                    case 15: in.readUnsignedByte(); in.readUnsignedShort(); break;
                    // An unknown tag stops the walk and returns what has been collected; a
                    // truncated file ends the same way through the caught IOException.
                    default: return out;
                }
            }
        } catch (IOException e) { /* ignore */ }
        return out;
    }

    /** a tiny extra "android" package (aapt -x, id 0x01) declaring framework attrs newer than the -I framework-res,
     *  with their real ids read from android-all's android.R$attr, so aapt keeps android:lStar & co. */
    static Path buildFrameworkExt(String aapt, Map<String, List<String>> o, Path work) throws Exception {
        Path dir = work.resolve("framework-ext");
        // Rebuilt from scratch on every run.
        deleteTree(dir);
        Files.createDirectories(dir.resolve("res/values"));
        Class<?> rattr;
        // A null parent means android.R$attr is loaded only from the given jar, never from this
        // tool's class path.
        try (URLClassLoader cl = new URLClassLoader(new URL[]{Paths.get(one(o, "android-jar")).toUri().toURL()}, null)) {
            rattr = Class.forName("android.R$attr", true, cl);
            StringBuilder attrs = new StringBuilder("<resources>\n"), pub = new StringBuilder("<resources>\n");
            for (String spec : many(o, "framework-attr")) {
                String[] nf = spec.split(":", 2);
                // The id is the static int field of that name; an attr missing from the jar throws
                // NoSuchFieldException.
                int id = rattr.getField(nf[0]).getInt(null);
                attrs.append("  <attr name=\"").append(nf[0]).append("\" format=\"").append(nf[1]).append("\"/>\n");
                // For "lStar:float" this writes <attr name="lStar" format="float"/> and a public
                // entry giving it the jar's id in hex.
                pub.append("  <public type=\"attr\" name=\"").append(nf[0]).append("\" id=\"0x").append(Integer.toHexString(id)).append("\"/>\n");
                keepAttrs.add(nf[0]);
            }
            Files.write(dir.resolve("res/values/attrs.xml"), attrs.append("</resources>\n").toString().getBytes(StandardCharsets.UTF_8));
            Files.write(dir.resolve("res/values/public.xml"), pub.append("</resources>\n").toString().getBytes(StandardCharsets.UTF_8));
        }
        Files.write(dir.resolve("AndroidManifest.xml"), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n".getBytes(StandardCharsets.UTF_8));
        Path apk = dir.resolve("framework-ext.apk");
        // Packaged with -x as package "android"; the resulting APK is passed to the main aapt run
        // as a second -I.
        Process p = new ProcessBuilder(aapt, "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(), "-S", dir.resolve("res").toString(), "-F", apk.toString()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IllegalStateException("aapt -x failed: " + out);
        System.out.println("[AndroidBuild] framework extension " + apk.getFileName() + " with attrs " + many(o, "framework-attr"));
        return apk;
    }

    // ------------------------------------------------------------------ stage
    static void stage(Map<String, List<String>> o) throws IOException {
        Path src = Paths.get(one(o, "src")), out = Paths.get(one(o, "out"));
        Set<String> excluded = new HashSet<>();
        // Everything from '#' on is dropped and the rest trimmed; blank lines are ignored. Entries
        // must use '/' separators.
        for (String l : Files.readAllLines(Paths.get(one(o, "exclude")))) {
            l = l.replaceAll("#.*", "").trim();
            if (!l.isEmpty()) excluded.add(l);
        }
        // The output folder is deleted first, so the copy below needs no REPLACE_EXISTING.
        deleteTree(out);
        int copied = 0;
        List<Path> files;
        try (Stream<Path> s = Files.walk(src)) { files = s.filter(Files::isRegularFile).collect(Collectors.toList()); }
        for (Path f : files) {
            String rel = src.relativize(f).toString().replace(File.separatorChar, '/');
            // Removing a matched path from the set leaves behind only entries that matched no
            // file, which are reported below rather than treated as errors.
            if (excluded.remove(rel)) continue;
            Path t = out.resolve(rel);
            Files.createDirectories(t.getParent());
            Files.copy(f, t);
            copied++;
        }
        for (String gone : excluded) System.out.println("[AndroidBuild] excluded source not found: " + gone);
        System.out.println("[AndroidBuild] staged " + copied + " of " + files.size() + " sources in " + out);
    }

    // ------------------------------------------------------------------ bindings
    static void bindings(Map<String, List<String>> o) throws Exception {
        Path res = Paths.get(one(o, "res")), src = Paths.get(one(o, "src")), out = Paths.get(one(o, "out"));
        String pkg = one(o, "package");
        // The output is wiped first, so bindings from layouts removed since the last run
        // disappear.
        deleteTree(out);
        Path dir = out.resolve(pkg.replace('.', '/') + "/databinding");
        Files.createDirectories(dir);
        Map<String, Path> layouts = new TreeMap<>();
        if (Files.isDirectory(res)) try (Stream<Path> s = Files.list(res)) {
            for (Path d : s.filter(d -> d.getFileName().toString().startsWith("layout")).sorted().collect(Collectors.toList()))
                try (Stream<Path> f = Files.list(d)) { f.filter(x -> x.toString().endsWith(".xml")).forEach(x -> layouts.putIfAbsent(x.getFileName().toString().replace(".xml", ""), x)); }
        }
        StringBuilder usedText = new StringBuilder();
        for (String u : many(o, "used-by")) try (Stream<Path> s = Files.walk(Paths.get(u))) {
            // All --used-by files are joined into one text to search for class names.
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) usedText.append(Files.readString(f));
        }
        int n = 0;
        for (Map.Entry<String, Path> e : layouts.entrySet()) {
            // "item_chat" gives ItemChatBinding.
            String cls = camel(e.getKey(), true) + "Binding";
            // A hand-written binding of the same name under --src takes the place of a generated
            // one.
            if (Files.exists(src.resolve(pkg.replace('.', '/') + "/databinding/" + cls + ".java"))) continue;
            // With --used-by, the class is written only when its name appears as a whole word in
            // that text.
            if (o.containsKey("used-by") && !Pattern.compile("\\b" + cls + "\\b").matcher(usedText).find()) continue;
            Element root = parseXml(e.getValue()).getDocumentElement();
            boolean merge = root.getTagName().equals("merge");
            // A merge root has no view of its own, so the root is typed as View and is the parent
            // passed to inflate.
            String rootType = merge ? "android.view.View" : viewType(root, pkg);
            List<String[]> fields = new ArrayList<>(); // type, field, id name, "include"|"root"|"view"
            collectIds(root, true, pkg, fields);
            StringBuilder b = new StringBuilder("// Generated by tools/AndroidBuild.java from res/layout/" + e.getKey() + ".xml\n");
            b.append("package ").append(pkg).append(".databinding;\n\n");
            b.append("public final class ").append(cls).append(" implements androidx.viewbinding.ViewBinding {\n");
            b.append("  private final ").append(rootType).append(" rootView;\n");
            for (String[] f : fields) b.append("  public final ").append(f[0]).append(' ').append(f[1]).append(";\n");
            b.append("\n  private ").append(cls).append("(").append(rootType).append(" rootView");
            for (String[] f : fields) b.append(", ").append(f[0]).append(' ').append(f[1]);
            b.append(") {\n    this.rootView = rootView;\n");
            for (String[] f : fields) b.append("    this.").append(f[1]).append(" = ").append(f[1]).append(";\n");
            b.append("  }\n\n  @Override\n  public ").append(rootType).append(" getRoot() {\n    return rootView;\n  }\n\n");
            String layout = pkg + ".R.layout." + e.getKey();
            if (merge) {
                b.append("  public static ").append(cls).append(" inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent) {\n");
                // A merge layout is inflated straight into parent and bound against it.
                b.append("    inflater.inflate(").append(layout).append(", parent);\n    return bind(parent);\n  }\n\n");
            } else {
                b.append("  public static ").append(cls).append(" inflate(android.view.LayoutInflater inflater) {\n    return inflate(inflater, null, false);\n  }\n\n");
                b.append("  public static ").append(cls).append(" inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent, boolean attachToParent) {\n");
                // The view is inflated detached and added to parent only when attachToParent is
                // true; the one-argument overload passes a null parent and false.
                b.append("    android.view.View root = inflater.inflate(").append(layout).append(", parent, false);\n");
                b.append("    if (attachToParent) {\n      parent.addView(root);\n    }\n    return bind(root);\n  }\n\n");
            }
            b.append("  public static ").append(cls).append(" bind(android.view.View rootView) {\n");
            for (String[] f : fields) {
                String id = pkg + ".R.id." + f[2];
                // A field for the root element's own id is the root view itself, cast to its type.
                if (f[3].equals("root")) b.append("    ").append(f[0]).append(' ').append(f[1]).append(" = (").append(f[0]).append(") rootView;\n");
                else {
                    String find = "androidx.viewbinding.ViewBindings.findChildViewById(rootView, " + id + ")";
                    // An included layout is found by its id and bound through its own generated
                    // binding class.
                    if (f[3].equals("include")) b.append("    ").append(f[0]).append(' ').append(f[1]).append(" = ").append(f[0]).append(".bind(require(rootView, ").append(find).append(", ").append(id).append("));\n");
                    else b.append("    ").append(f[0]).append(' ').append(f[1]).append(" = (").append(f[0]).append(") require(rootView, ").append(find).append(", ").append(id).append(");\n");
                }
            }
            b.append("    return new ").append(cls).append("((").append(rootType).append(") rootView");
            for (String[] f : fields) b.append(", ").append(f[1]);
            b.append(");\n  }\n\n");
            b.append("  private static android.view.View require(android.view.View rootView, android.view.View view, int id) {\n");
            // The generated require throws with the id's resource name when a view is absent.
            b.append("    if (view == null) {\n      throw new NullPointerException(\"Missing required view with ID: \".concat(rootView.getResources().getResourceName(id)));\n    }\n    return view;\n  }\n}\n");
            Files.write(dir.resolve(cls + ".java"), b.toString().getBytes(StandardCharsets.UTF_8));
            n++;
        }
        System.out.println("[AndroidBuild] generated " + n + " view-binding classes in " + dir);
    }

    static void collectIds(Element el, boolean isRoot, String pkg, List<String[]> fields) {
        // A missing android:id yields an empty string here, so the element gets no field.
        String id = el.getAttributeNS(ANDROID_NS, "id");
        if (id.startsWith("@+id/") || id.startsWith("@id/")) {
            String name = id.substring(id.indexOf('/') + 1);
            // Both @+id/ and @id/ count. The walk is depth-first in document order, so field order
            // follows the layout.
            if (el.getTagName().equals("include")) {
                // "@layout/row" becomes "row", whose binding is RowBinding in the same databinding
                // package.
                String layout = el.getAttribute("layout").replace("@layout/", "");
                fields.add(new String[]{pkg + ".databinding." + camel(layout, true) + "Binding", camel(name, false), name, "include"});
            } else fields.add(new String[]{viewType(el, pkg), camel(name, false), name, isRoot ? "root" : "view"});
        }
        for (Node c = el.getFirstChild(); c != null; c = c.getNextSibling())
            if (c instanceof Element) collectIds((Element) c, false, pkg, fields);
    }

    static String viewType(Element el, String pkg) {
        String t = el.getTagName();
        // A generic <view> element takes its type from the class attribute.
        if (t.equals("view")) t = el.getAttribute("class");
        // Names holding a dot are already fully qualified; the four names below map to
        // android.view, WebView to android.webkit, and every other bare name to android.widget,
        // e.g. TextView becomes android.widget.TextView.
        if (t.contains(".")) return t;
        if (t.equals("View") || t.equals("ViewGroup") || t.equals("ViewStub") || t.equals("SurfaceView") || t.equals("TextureView")) return "android.view." + t;
        if (t.equals("WebView")) return "android.webkit.WebView";
        return "android.widget." + t;
    }

    /**
     * Each '_' is dropped and the next character upper-cased; the first character is upper-cased
     * only when upper is true, and no other character is changed. "chat_list" gives "ChatList" or
     * "chatList", and "a__b" gives "aB".
     */
    static String camel(String s, boolean upper) {
        StringBuilder b = new StringBuilder();
        boolean up = upper;
        for (char c : s.toCharArray()) {
            if (c == '_') { up = true; continue; }
            b.append(up ? Character.toUpperCase(c) : c);
            up = false;
        }
        return b.toString();
    }
}
