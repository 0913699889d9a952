// The Android part of the Maven build, run by exec-maven-plugin as a single-file source program.
// Args: <target dir> <app AARs> <test-only AARs> <stub server address> <stub keystore password>
// It unpacks the AARs (their classes go where javac and surefire find them), runs Debian's aapt to link
// the app's res/ with the libraries' and to write R for the app and each library package, tells
// Robolectric where the linked resources and the manifest are, and makes the hosts file and the
// certificate that point the app's server hosts at the server stand-in on this machine.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class AndroidBuild {
    static final String APP_PACKAGE = "com.syrolin.caselaw.acts";
    static final String[] HOSTS = {"legalportal", "backend", "lexbrief", "casefinder", "caselaw-api", "caselaw",
            "judgements", "judgments", "api", "lexbase", "profiles", "juriscope", "app", "install"};

    public static void main(String[] args) throws Exception {
        Path target = Paths.get(args[0]).toAbsolutePath();
        Path classes = target.resolve("classes");
        Path testClasses = target.resolve("test-aar-classes");
        List<Path> resDirs = new ArrayList<>();
        Set<String> packages = new TreeSet<>();
        for (String aar : split(args[1])) {
            Path dir = unpack(Paths.get(aar), target.resolve("aars"), classes);
            // androidx resources redefine support-library attributes in other formats: link only the
            // support-era libraries' res (flexbox uses androidx.core's classes, not its resources).
            if (aar.contains(File.separator + "androidx" + File.separator)) {
                continue;
            }
            if (Files.isDirectory(dir.resolve("res"))) {
                resDirs.add(dir.resolve("res"));
            }
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
            if (m.find() && !m.group(1).equals("android") && !m.group(1).equals(APP_PACKAGE)) {
                packages.add(m.group(1));
            }
        }
        for (String aar : split(args[2])) {
            unpack(Paths.get(aar), target.resolve("test-aars"), testClasses);
        }
        Files.createDirectories(testClasses);

        Path project = target.getParent();
        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        Path apk = target.resolve("resources.ap_");
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-crunch",
                "-M", project.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", gen.toString(), "-F", apk.toString(),
                "-S", project.resolve("src/main/res").toString()));
        if (Files.isDirectory(project.resolve("src/main/assets"))) {
            aapt.addAll(List.of("-A", project.resolve("src/main/assets").toString()));
        }
        for (Path res : resDirs) {
            aapt.addAll(List.of("-S", res.toString()));
        }
        aapt.addAll(List.of("--extra-packages", String.join(":", packages)));
        run(aapt);

        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + project.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + apk + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n");

        Path stub = target.resolve("stub");
        Files.createDirectories(stub);
        StringBuilder hosts = new StringBuilder(args[3]);
        StringBuilder san = new StringBuilder("SAN=dns:localhost");
        for (String host : HOSTS) {
            hosts.append(' ').append(host).append(".example");
            san.append(",dns:").append(host).append(".example");
        }
        Files.writeString(stub.resolve("hosts"), hosts + "\n127.0.0.1 localhost\n");
        if (!Files.exists(stub.resolve("keystore.p12"))) {
            run(List.of("keytool", "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "3650", "-storetype", "PKCS12", "-keystore", stub.resolve("keystore.p12").toString(),
                    "-storepass", args[4], "-keypass", args[4], "-dname", "CN=legalportal.example", "-ext", san.toString()));
        }
    }

    static List<String> split(String list) {
        List<String> out = new ArrayList<>();
        for (String s : list.split(File.pathSeparator)) {
            if (s.endsWith(".aar")) {
                out.add(s);
            }
        }
        return out;
    }

    // Unzips an AAR into its own folder (named by group and artifact, since two artifacts may share a name)
    // and copies its classes.jar and libs/*.jar into the class folder.
    static Path unpack(Path aar, Path root, Path classes) throws IOException {
        Path artifact = aar.getParent().getParent();
        Path dir = root.resolve(artifact.getParent().getFileName() + "." + artifact.getFileName());
        if (Files.exists(dir.resolve(".done"))) {
            return dir;
        }
        unzip(Files.newInputStream(aar), dir);
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) {
            jars.add(dir.resolve("classes.jar"));
        }
        if (Files.isDirectory(dir.resolve("libs"))) {
            try (DirectoryStream<Path> libs = Files.newDirectoryStream(dir.resolve("libs"), "*.jar")) {
                libs.forEach(jars::add);
            }
        }
        for (Path jar : jars) {
            unzip(Files.newInputStream(jar), classes);
        }
        Files.writeString(dir.resolve(".done"), "");
        return dir;
    }

    static void unzip(InputStream in, Path dir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                Path out = dir.resolve(e.getName()).normalize();
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) {
                    continue;
                }
                Files.createDirectories(out.getParent());
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void run(List<String> command) throws Exception {
        Process p = new ProcessBuilder(command).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("failed: " + command.get(0) + " " + command.get(1));
        }
    }
}
