// Part of a stand-in for the app's REST server, for tests and the start command (not the real
// server): the made-up judgments of the data file, their search, their lists and their PDFs.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads the data file's JSON array of judgment objects once and records every field name,
 * lower-cased, so queries can name fields in any case. It then sorts the list newest first by
 * Date, stripping the ordinal suffix before parsing. search turns Field:word and Field:"phrase"
 * clauses into one filter that needs every clause to match, where party checks Petitioner and
 * Respondent. It gives null for an unknown field, an empty value, or leftover text other than AND.
 * page takes up to ten matches from the offset into a reply with _shards and hits wrappers,
 * copying each record. pdf writes a one-page Helvetica PDF by hand, recording each object's byte
 * offset for the xref table as it appends.
 */
final class Judgments {

    static final int PAGE = 10;
    private static final Pattern CLAUSE = Pattern.compile("(\\w+):(?:\"([^\"]*)\"|([^\\s\"]+))");
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("d MMMM yyyy", Locale.ENGLISH);

    private final List<JsonObject> all = new ArrayList<>();
    // lower-cased _source key -> the key as written, for fields matched without case
    private final Map<String, String> keys = new TreeMap<>();

    Judgments(Path file) throws IOException {
        for (JsonElement e : JsonParser.parseString(Files.readString(file)).getAsJsonArray()) {
            all.add(e.getAsJsonObject());
            e.getAsJsonObject().keySet().forEach(k -> keys.put(k.toLowerCase(Locale.ROOT), k));
        }
        // "5th October 2021": newest first
        all.sort(Comparator.comparing((JsonObject j) -> LocalDate.parse(
                j.get("Date").getAsString().replaceFirst("(\\d+)(st|nd|rd|th)", "$1"), DATE)).reversed());
    }

    /** The reply to q (clauses Field:"phrase" or Field:word, joined by AND or spaces, all must match), or null if q is not valid. */
    JsonObject search(String q, int from) {
        if (q == null || q.isBlank()) return null;
        Matcher m = CLAUSE.matcher(q);
        Predicate<JsonObject> filter = j -> true;
        while (m.find()) {
            String field = m.group(1).toLowerCase(Locale.ROOT);
            String value = (m.group(2) != null ? m.group(2) : m.group(3)).trim().toLowerCase(Locale.ROOT);
            if (value.isEmpty() || !(field.equals("party") || keys.containsKey(field))) return null;
            Predicate<JsonObject> one = field.equals("party")
                    ? j -> has(j, "Petitioner", value) || has(j, "Respondent", value)
                    : j -> has(j, keys.get(field), value);
            filter = filter.and(one);
        }
        if (!m.replaceAll("").replaceAll("(?i)\\bAND\\b", "").isBlank()) return null;
        return page(filter, from);
    }

    /** One page of the judgments that pass the filter, newest first, in the search reply's shape. */
    JsonObject page(Predicate<JsonObject> filter, int from) {
        long start = System.nanoTime();
        List<JsonObject> found = all.stream().filter(filter).toList();
        JsonArray hits = new JsonArray();
        for (int i = from; i < Math.min(from + PAGE, found.size()); i++) {
            JsonObject hit = new JsonObject();
            hit.addProperty("_index", "judgments");
            hit.addProperty("_type", "_doc");
            hit.addProperty("_id", found.get(i).get("fileurl").getAsString().replace(".pdf", ""));
            hit.addProperty("_score", 1.0);
            hit.add("_source", found.get(i).deepCopy());
            hits.add(hit);
        }
        JsonObject shards = new JsonObject();
        shards.addProperty("total", 1);
        shards.addProperty("successful", 1);
        shards.addProperty("skipped", 0);
        shards.addProperty("failed", 0);
        JsonObject outer = new JsonObject();
        outer.addProperty("total", found.size());
        outer.addProperty("max_score", found.isEmpty() ? null : 1.0);
        outer.add("hits", hits);
        JsonObject reply = new JsonObject();
        reply.addProperty("took", (System.nanoTime() - start) / 1_000_000);
        reply.addProperty("timed_out", false);
        reply.add("_shards", shards);
        reply.add("hits", outer);
        return reply;
    }

    JsonObject byFile(String fileurl) {
        return all.stream().filter(j -> j.get("fileurl").getAsString().equals(fileurl)).findFirst().orElse(null);
    }

    private static boolean has(JsonObject j, String key, String value) {
        JsonElement v = j.get(key);
        return v != null && !v.isJsonNull()
                && (v.isJsonPrimitive() ? v.getAsString() : v.toString()).toLowerCase(Locale.ROOT).contains(value);
    }

    /** A one-page PDF of the judgment: citation, parties, court and date, then its text. */
    static byte[] pdf(JsonObject j) {
        List<String> lines = new ArrayList<>(List.of(text(j, "Citation"),
                text(j, "Petitioner") + " v. " + text(j, "Respondent"), text(j, "Court") + ", " + text(j, "Date"), ""));
        StringBuilder line = new StringBuilder();
        for (String word : text(j, "judgement").split("\\s+")) {
            if (line.length() + word.length() > 90) {
                lines.add(line.toString().trim());
                line.setLength(0);
            }
            line.append(word).append(' ');
        }
        lines.add(line.toString().trim());
        StringBuilder content = new StringBuilder("BT /F1 11 Tf 15 TL 50 790 Td");
        for (String l : lines) {
            content.append(" (").append(l.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*");
        }
        content.append(" ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1)
                .append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String text(JsonObject j, String key) {
        return j.has(key) && !j.get(key).isJsonNull() ? j.get(key).getAsString() : "";
    }
}
