/*
 * Copies a resource tree into an output folder and writes values/ids.xml and values/public.xml,
 * which pin each found resource to the hex id read from an R.java source. readR first builds a
 * type-to-name-to-id map, and the walk then calls define for every resource it finds. define keeps
 * only names that have an id in that map. The two XML files are written last, once the whole tree
 * has been scanned.
 */
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Build step: copies the resources to a work folder and adds values/public.xml and values/ids.xml
 * so that aapt gives every resource the id the committed R.java gives it.
 * Usage: java tools/PublicIds.java R.java src/main/res target/res
 */
public class PublicIds {

    /**
     * A line that opens a nested class sets the resource type, such as attr, for the int fields
     * that follow it.
     */
    static final Pattern CLASS = Pattern.compile("public static final class (\\w+) \\{");
    static final Pattern FIELD = Pattern.compile("public static final int (\\w+) = (0x[0-9a-fA-F]+);");
    static final Pattern VALUE = Pattern.compile(
            "<(string|color|dimen|string-array|integer-array|array|style|attr|bool|integer|plurals|drawable)\\s[^>]*name=\"([^\"]+)\"");
    /**
     * Two alternatives accept type and name in either order, filling groups 1 and 2 or else groups
     * 4 and 3.
     */
    static final Pattern ITEM = Pattern.compile("<item\\s[^>]*type=\"(\\w+)\"[^>]*name=\"([^\"]+)\"|<item\\s[^>]*name=\"([^\"]+)\"[^>]*type=\"(\\w+)\"");

    public static void main(String[] args) throws IOException {
        Map<String, Map<String, String>> ids = readR(Paths.get(args[0]));
        Path res = Paths.get(args[1]);
        Path out = Paths.get(args[2]);
        // Clears earlier output, because Files.copy without options throws when the target file
        // already exists.
        deleteTree(out);
        Map<String, Map<String, String>> defined = new TreeMap<>();
        try (Stream<Path> files = Files.walk(res)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                Path target = out.resolve(res.relativize(file).toString());
                Files.createDirectories(target.getParent());
                Files.copy(file, target);
                String dir = file.getParent().getFileName().toString();
                // Takes the folder name up to the first hyphen, so drawable-hdpi gives drawable
                // and values-de gives values.
                String type = dir.split("-")[0];
                if (type.equals("values")) {
                    String xml = Files.readString(file, StandardCharsets.UTF_8);
                    Matcher m = VALUE.matcher(xml);
                    while (m.find()) {
                        // string-array and integer-array are both filed under array, the single
                        // type these three tags share.
                        String t = m.group(1).endsWith("array") ? "array" : m.group(1);
                        define(defined, ids, t, m.group(2));
                    }
                    m = ITEM.matcher(xml);
                    while (m.find()) {
                        if (m.group(1) != null) define(defined, ids, m.group(1), m.group(2));
                        else define(defined, ids, m.group(4), m.group(3));
                    }
                } else {
                    // Strips the extension and any nine-patch suffix, so button.9.png gives button
                    // and icon.png gives icon.
                    String name = file.getFileName().toString().replaceFirst("(\\.9)?\\.[^.]+$", "");
                    define(defined, ids, type, name);
                }
            }
        }
        Files.createDirectories(out.resolve("values"));
        try (PrintWriter idsXml = new PrintWriter(Files.newBufferedWriter(out.resolve("values/ids.xml")))) {
            idsXml.println("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>");
            // Declares every id from R.java, so that aapt creates ids which no layout defines.
            for (String name : ids.getOrDefault("id", Map.of()).keySet()) {
                idsXml.println("    <item type=\"id\" name=\"" + name + "\"/>");
                define(defined, ids, "id", name);
            }
            idsXml.println("</resources>");
        }
        try (PrintWriter pub = new PrintWriter(Files.newBufferedWriter(out.resolve("values/public.xml")))) {
            pub.println("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>");
            // Both map levels are TreeMaps, so entries come out sorted by type and then by name.
            defined.forEach((type, names) -> names.forEach((name, id) ->
                    pub.println("    <public type=\"" + type + "\" name=\"" + name + "\" id=\"" + id + "\"/>")));
            pub.println("</resources>");
        }
    }

    static void define(Map<String, Map<String, String>> defined, Map<String, Map<String, String>> ids,
                       String type, String name) {
        // R field names use underscores in place of dots, so the style Theme.App is looked up as
        // Theme_App.
        String id = ids.getOrDefault(type, Map.of()).get(name.replace('.', '_'));
        if (id == null) {
            System.err.println("PublicIds: " + type + "/" + name + " has no id in R.java");
            return;
        }
        // A name found in several qualifier folders maps to the same id each time, so it is stored
        // only once.
        defined.computeIfAbsent(type, t -> new TreeMap<>()).put(name, id);
    }

    static Map<String, Map<String, String>> readR(Path r) throws IOException {
        Map<String, Map<String, String>> ids = new LinkedHashMap<>();
        // Fields that appear before any class line are skipped, because type stays null until
        // then.
        String type = null;
        for (String line : Files.readAllLines(r, StandardCharsets.UTF_8)) {
            Matcher c = CLASS.matcher(line);
            if (c.find()) {
                type = c.group(1);
                continue;
            }
            Matcher f = FIELD.matcher(line);
            if (type != null && f.find()) {
                ids.computeIfAbsent(type, t -> new LinkedHashMap<>()).put(f.group(1), f.group(2));
            }
        }
        return ids;
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> walk = Files.walk(dir)) {
            // Reverse order puts each child before its parent, so folders are already empty when
            // their turn comes to be deleted.
            walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }
}
