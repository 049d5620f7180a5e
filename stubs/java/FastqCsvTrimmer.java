// Stand-in for the project's FastqCsvTrimmer.jar, written from how the job calls it:
//   java -jar FastqCsvTrimmer.jar -output <outdir> -fastq <dir> -csv <dir> [-divide] [-match N] [-start N]
//        [-end N] [-name N] [-extension S] [-max_match N] [-min_match N] [-notrim]
// For each *.fastq / *.fq in the -fastq folder it reads <csv dir>/<b>.<S> (default psl; TAB
// separated, 1-based columns name=10, match=1, start=12, end=13; rows without enough columns or
// with non-numbers where numbers are needed are skipped) and trims each listed read to
// start..end (0-based, end exclusive) when its match is within [min_match, max_match]. Reads not
// matched are kept untrimmed. Output: <outdir>/<b>_trimmed.fastq, or with -divide
// <b>_match.fastq and <b>_nomatch.fastq; -notrim only sorts/copies. b = name without extension.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;

public class FastqCsvTrimmer {
    static Double num(String s) {
        try { return Double.valueOf(s.trim()); } catch (NumberFormatException | NullPointerException e) { return null; }
    }

    static int intOpt(Map<String, String> o, String k, int def) {
        Double d = num(o.get(k));
        if (o.containsKey(k) && (d == null || d < 1)) System.err.println("FastqCsvTrimmer: bad -" + k + " '" + o.get(k) + "', using " + def);
        return d == null || d < 1 ? def : d.intValue();
    }

    static String base(String n) {
        int dot = n.lastIndexOf('.');
        return dot > 0 ? n.substring(0, dot) : n;
    }

    static String id(String header) {
        String s = header.startsWith("@") ? header.substring(1) : header;
        String[] f = s.trim().split("\\s+", 2);
        return f.length == 0 ? "" : f[0];
    }

    public static void main(String[] argv) throws IOException {
        // split/trim arguments so "-match 5", " 5 " or "-match " all parse
        List<String> args = new ArrayList<>();
        for (String a : argv) for (String t : a.trim().split("\\s+")) if (!t.isEmpty()) args.add(t);
        Set<String> flags = Set.of("divide", "notrim");
        Map<String, String> o = new HashMap<>();
        for (int i = 0; i < args.size(); i++) {
            String a = args.get(i);
            if (!a.startsWith("-") || a.length() < 2) { System.err.println("FastqCsvTrimmer: ignoring '" + a + "'"); continue; }
            String k = a.replaceFirst("^-+", "").toLowerCase(Locale.ROOT);
            if (flags.contains(k)) { o.put(k, "true"); continue; }
            String v = i + 1 < args.size() ? args.get(i + 1) : null;
            if (v != null && (!v.startsWith("-") || num(v) != null)) { o.put(k, v); i++; }
            else System.err.println("FastqCsvTrimmer: option " + a + " has no value, ignored");
        }
        String out = o.get("output"), fqDir = o.get("fastq"), csvDir = o.get("csv");
        if (out == null || fqDir == null || csvDir == null) {
            System.err.println("usage: java -jar FastqCsvTrimmer.jar -output <outdir> -fastq <dir> -csv <dir> [-divide] [-match N] [-start N] [-end N] [-name N] [-extension S] [-max_match N] [-min_match N] [-notrim]");
            System.exit(1);
        }
        int cMatch = intOpt(o, "match", 1) - 1, cStart = intOpt(o, "start", 12) - 1,
            cEnd = intOpt(o, "end", 13) - 1, cName = intOpt(o, "name", 10) - 1;
        int need = Math.max(Math.max(cMatch, cStart), Math.max(cEnd, cName)) + 1;
        String ext = o.getOrDefault("extension", "psl").replaceFirst("^\\.", "");
        Double maxM = num(o.get("max_match")), minM = num(o.get("min_match"));
        boolean divide = o.containsKey("divide"), notrim = o.containsKey("notrim");

        Path od = Paths.get(out);
        Files.createDirectories(od);
        List<Path> fastqs;
        try (Stream<Path> s = Files.list(Paths.get(fqDir))) {
            fastqs = s.filter(p -> { String n = p.getFileName().toString(); return n.endsWith(".fastq") || n.endsWith(".fq"); })
                      .filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        if (fastqs.isEmpty()) System.err.println("FastqCsvTrimmer: no *.fastq or *.fq files in " + fqDir);

        for (Path fq : fastqs) {
            String b = base(fq.getFileName().toString());
            Path table = Paths.get(csvDir, b + "." + ext);
            // read name -> {match, start, end} of its best in-bounds row
            Map<String, double[]> hits = new HashMap<>();
            long rows = 0, skipped = 0;
            if (Files.isRegularFile(table)) {
                for (String line : Files.readAllLines(table, StandardCharsets.UTF_8)) {
                    String[] f = line.split("\t");
                    if (f.length < need) { skipped++; continue; }
                    Double m = num(f[cMatch]), st = num(f[cStart]), en = num(f[cEnd]);
                    String name = f[cName].trim();
                    if (m == null || st == null || en == null || name.isEmpty()) { skipped++; continue; }
                    rows++;
                    if ((minM != null && m < minM) || (maxM != null && m > maxM) || en <= st) continue;
                    double[] prev = hits.get(name);
                    if (prev == null || m > prev[0]) hits.put(name, new double[] {m, st, en});
                }
            } else System.err.println("FastqCsvTrimmer: no table " + table + ", reads of " + fq + " kept untrimmed");

            long total = 0, matched = 0;
            try (BufferedReader r = Files.newBufferedReader(fq, StandardCharsets.UTF_8);
                 Writer wm = Files.newBufferedWriter(od.resolve(b + (divide ? "_match.fastq" : "_trimmed.fastq")), StandardCharsets.UTF_8);
                 Writer wn = divide ? Files.newBufferedWriter(od.resolve(b + "_nomatch.fastq"), StandardCharsets.UTF_8) : wm) {
                String h;
                while ((h = r.readLine()) != null) {
                    if (h.isBlank()) continue;
                    String s = r.readLine(), p = r.readLine(), q = r.readLine();
                    if (!h.startsWith("@") || q == null || !p.startsWith("+") || q.length() != s.length())
                        throw new IOException("malformed FASTQ record in " + fq + " near: " + h);
                    total++;
                    String n = id(h);
                    double[] hit = hits.get(n);
                    if (hit == null && n.matches(".*/[12]")) hit = hits.get(n.substring(0, n.length() - 2));
                    int st = hit == null ? 0 : (int) Math.max(0, Math.min(hit[1], s.length()));
                    int en = hit == null ? 0 : (int) Math.max(0, Math.min(hit[2], s.length()));
                    if (hit != null && en <= st) hit = null; // coordinates outside this read
                    if (hit != null) {
                        matched++;
                        if (!notrim) { s = s.substring(st, en); q = q.substring(st, en); }
                    }
                    (hit != null ? wm : wn).write(h + "\n" + s + "\n" + p + "\n" + q + "\n");
                }
            }
            System.out.println(fq.getFileName() + "\ttable rows: " + rows + "\tskipped lines: " + skipped
                + "\treads: " + total + "\tmatched" + (notrim ? "" : " (trimmed)") + ": " + matched + "\tunmatched: " + (total - matched));
        }
    }
}
