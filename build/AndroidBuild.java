/*
 * Build step run by Maven (exec-maven-plugin) before the compile:
 * 1. rewrites the published kotlin-android-extensions compiler plugin, which is built for
 *    kotlin-compiler-embeddable, so that the plain compiler of kotlin-maven-plugin loads it;
 * 2. unpacks the AARs that the dependency plugin listed (classes into target/classes, test-only
 *    ones into target/test-aar-classes, res folders kept for aapt);
 * 3. runs Debian's aapt to make R.java for the app and the libraries, and target/resources.ap_.
 * Usage: java build/AndroidBuild.java <project dir> <framework-res.apk>
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class AndroidBuild {

    /**
     * Each pair is applied to every constant-pool string with String.replace, so each occurrence
     * of the prefix is rewritten. The first form is the slash-separated internal name used in
     * class names and descriptors, and the second is the dotted name that appears in string
     * constants.
     */
    static final String[][] RELOCATED = {
            {"org/jetbrains/kotlin/com/intellij/", "com/intellij/"},
            {"org.jetbrains.kotlin.com.intellij.", "com.intellij."}};

    /**
     * args[0] is the project directory and args[1] is the framework APK that aapt links against
     * with -I. The plugin is patched first, then the AARs are unpacked, because aapt needs the res
     * folders that unpacking produces.
     */
    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]);
        Path target = base.resolve("target");
        patchPlugin(target.resolve("kae/kotlin-android-extensions.jar"),
                target.resolve("kae/kotlin-android-extensions-patched.jar"));

        List<String> main = aars(target.resolve("aars-main.txt"));
        List<String> test = aars(target.resolve("aars-test.txt"));
        // An AAR that is on both lists is unpacked only once, into target/classes, as a main
        // dependency.
        test.removeAll(main);
        List<String> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        // The counter is shared by both loops, so test AARs never reuse a main AAR's folder. For
        // example, three main AARs fill aars/0 to aars/2, and the first test AAR goes to aars/3.
        int n = 0;
        for (String aar : main) {
            Path dir = target.resolve("aars/" + n++);
            unzip(Paths.get(aar), dir);
            unpackClasses(dir, target.resolve("classes"));
            Path res = dir.resolve("res");
            if (Files.isDirectory(res) && Files.list(res).findAny().isPresent()) resDirs.add(res.toString());
            // Only AARs that ship an R.txt add their manifest package, and a package already
            // listed is skipped. The joined list goes to --extra-packages, so aapt writes an R
            // class for each library package as well.
            if (Files.exists(dir.resolve("R.txt"))) {
                String manifest = new String(Files.readAllBytes(dir.resolve("AndroidManifest.xml")), StandardCharsets.UTF_8);
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                if (m.find() && !packages.contains(m.group(1))) packages.add(m.group(1));
            }
        }
        for (String aar : test) {
            Path dir = target.resolve("aars/" + n++);
            unzip(Paths.get(aar), dir);
            unpackClasses(dir, target.resolve("test-aar-classes"));
        }

        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        // -f overwrites existing output, -m creates package directories under the -J folder, and
        // -M gives the app manifest.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", base.resolve("src/main/res").toString()));
        // The app's res folder comes first because aapt gives the leftmost -S folder precedence.
        // Library folders follow in list order, and --auto-add-overlay lets them add resources
        // that the app does not define.
        for (String res : resDirs) {
            cmd.add("-S");
            cmd.add(res);
        }
        cmd.addAll(Arrays.asList("--auto-add-overlay", "--extra-packages", String.join(":", packages),
                "-I", args[1], "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString()));
        // aapt's output goes to Maven's console, and a nonzero exit stops the build with an
        // exception.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
    }

    /**
     * The file holds one list joined with the platform path separator, and empty pieces are
     * dropped. For example, "a.aar:b.aar\n" on Unix gives [a.aar, b.aar], and an empty file gives
     * an empty list.
     */
    static List<String> aars(Path list) throws IOException {
        List<String> out = new ArrayList<>();
        for (String s : new String(Files.readAllBytes(list), StandardCharsets.UTF_8).trim().split(File.pathSeparator))
            if (!s.trim().isEmpty()) out.add(s.trim());
        return out;
    }

    static void unpackClasses(Path aarDir, Path into) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(aarDir.resolve("classes.jar"))) jars.add(aarDir.resolve("classes.jar"));
        if (Files.isDirectory(aarDir.resolve("libs")))
            try (DirectoryStream<Path> s = Files.newDirectoryStream(aarDir.resolve("libs"), "*.jar")) {
                for (Path jar : s) jars.add(jar);
            }
        for (Path jar : jars) unzip(jar, into);
    }

    static void unzip(Path zip, Path into) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = into.resolve(e.getName()).normalize();
                // Entries that resolve outside the target folder, such as "../x", are skipped.
                // META-INF is skipped so that the manifests of many jars do not pile up in one
                // classes folder.
                if (!out.startsWith(into) || e.getName().startsWith("META-INF/")) continue;
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    // The parent folder is created here because a zip may omit its directory
                    // entries.
                    Files.createDirectories(out.getParent());
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * Nothing is done when the patched jar is newer than its source. Otherwise each entry is
     * copied, with class files rewritten.
     */
    static void patchPlugin(Path in, Path out) throws IOException {
        if (Files.exists(out) && Files.getLastModifiedTime(out).compareTo(Files.getLastModifiedTime(in)) > 0) return;
        try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(in));
             ZipOutputStream zout = new ZipOutputStream(Files.newOutputStream(out))) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                byte[] data = zin.readAllBytes();
                if (e.getName().endsWith(".class")) data = patchClass(data);
                // A fresh entry that carries only the name lets ZipOutputStream compute the size
                // and CRC of the changed bytes.
                zout.putNextEntry(new ZipEntry(e.getName()));
                zout.write(data);
                zout.closeEntry();
            }
        }
    }

    /** Rewrites the relocated prefix in the constant pool's UTF-8 entries. */
    static byte[] patchClass(byte[] data) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(data.length);
        DataOutputStream out = new DataOutputStream(bytes);
        // The magic number and then the minor and major version are copied unchanged.
        out.writeInt(in.readInt());
        out.writeInt(in.readInt());
        // The count is one more than the number of slots, because pool indexes start at 1.
        int count = in.readUnsignedShort();
        out.writeShort(count);
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1:
                    // readUTF and writeUTF use the same length-prefixed modified UTF-8 as a
                    // CONSTANT_Utf8 entry, so the length is rewritten.
                    // "org/jetbrains/kotlin/com/intellij/psi/PsiElement" shrinks by 21 bytes to
                    // "com/intellij/psi/PsiElement".
                    String s = in.readUTF();
                    for (String[] r : RELOCATED) s = s.replace(r[0], r[1]);
                    out.writeUTF(s);
                    break;
                // Long and Double entries take two slots, so i skips the unusable second slot.
                case 5: case 6:
                    out.writeLong(in.readLong());
                    i++;
                    break;
                // Each of these tags has a fixed 4-byte body.
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18:
                    out.writeInt(in.readInt());
                    break;
                case 15:
                    out.writeByte(in.readUnsignedByte());
                    out.writeShort(in.readUnsignedShort());
                    break;
                // Each of these tags has a single 2-byte index.
                case 7: case 8: case 16: case 19: case 20:
                    out.writeShort(in.readUnsignedShort());
                    break;
                // An unknown tag has an unknown length, so the rest of the pool cannot be read.
                default:
                    throw new IOException("constant pool tag " + tag);
            }
        }
        // The rest of the class refers to the pool only by index, and the count and order of
        // entries are kept, so it is copied byte for byte.
        out.write(in.readAllBytes());
        return bytes.toByteArray();
    }
}
