// Stand-in for the project's FastqIntersect.jar, written from how the job calls it:
//   java -Xmx<N>g -jar FastqIntersect.jar [-m] [-n] [-u] -o <outdir> -i1 <r1.fq> -i2 <r2.fq> -v
//   (the job also passes its heap option among these arguments as "-Xmx <N>", which is skipped)
// Keeps only reads whose mate (same read name: id up to the first whitespace, minus a trailing
// /1 or /2) is in both files, writing <outdir>/<b>_intersect.fastq per input (b = file name
// without its last extension). File 2 follows file 1's order unless -u (keep each file's order).
// -m prints non-matching names, -n also writes them to <outdir>/<b>_nomatch.fastq, -v prints counts.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;

public class FastqIntersect {
    static List<String[]> readAll(String file) throws IOException {
        List<String[]> recs = new ArrayList<>();
        try (BufferedReader r = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
            String h;
            while ((h = r.readLine()) != null) {
                if (h.isBlank()) continue;
                String s = r.readLine(), p = r.readLine(), q = r.readLine();
                if (!h.startsWith("@") || q == null || !p.startsWith("+"))
                    throw new IOException("malformed FASTQ record in " + file + " near: " + h);
                recs.add(new String[] {h, s, p, q});
            }
        }
        return recs;
    }

    static String name(String[] rec) {
        String id = rec[0].substring(1).trim().split("\\s+", 2)[0];
        if (id.endsWith("/1") || id.endsWith("/2")) id = id.substring(0, id.length() - 2);
        return id;
    }

    static String base(String file) {
        String n = Paths.get(file).getFileName().toString();
        int dot = n.lastIndexOf('.');
        return dot > 0 ? n.substring(0, dot) : n;
    }

    static void write(Writer w, String[] rec) throws IOException {
        for (String l : rec) { w.write(l); w.write('\n'); }
    }

    static Writer open(String out, String name) throws IOException {
        return Files.newBufferedWriter(Paths.get(out, name), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        String out = null, in1 = null, in2 = null;
        boolean printMismatch = false, writeNomatch = false, unsorted = false, verbose = false;
        for (int i = 0; i < args.length; i++) {
            String a = args[i].trim();
            String v = i + 1 < args.length ? args[i + 1].trim() : null;
            switch (a) {
                case "-o": if (v != null) { out = v; i++; } break;
                case "-i1": if (v != null) { in1 = v; i++; } break;
                case "-i2": if (v != null) { in2 = v; i++; } break;
                case "-m": printMismatch = true; break;
                case "-n": writeNomatch = true; break;
                case "-u": unsorted = true; break;
                case "-v": verbose = true; break;
                case "-Xmx": if (v != null && v.matches("\\d+")) i++; break; // the job's heap option, also given here as "-Xmx <N>"
                default: break; // unknown options are ignored
            }
        }
        if (out == null || in1 == null || in2 == null) {
            System.err.println("usage: java -jar FastqIntersect.jar [-m] [-n] [-u] -o <outdir> -i1 <r1.fq> -i2 <r2.fq> [-v]");
            System.exit(1);
        }
        Files.createDirectories(Paths.get(out));
        List<String[]> recs1 = readAll(in1), recs2 = readAll(in2);
        Set<String> names1 = new HashSet<>();
        for (String[] r : recs1) names1.add(name(r));
        // file 2 reads by name, in file order; duplicates queue up so each is used at most once
        Map<String, ArrayDeque<String[]>> byName2 = new LinkedHashMap<>();
        for (String[] r : recs2) byName2.computeIfAbsent(name(r), k -> new ArrayDeque<>()).add(r);

        List<String[]> keep1 = new ArrayList<>(), keep2 = new ArrayList<>(), no1 = new ArrayList<>(), no2 = new ArrayList<>();
        if (unsorted) {
            for (String[] r : recs1) (byName2.containsKey(name(r)) ? keep1 : no1).add(r);
            for (String[] r : recs2) (names1.contains(name(r)) ? keep2 : no2).add(r);
        } else {
            for (String[] r : recs1) {
                ArrayDeque<String[]> q = byName2.get(name(r));
                if (q != null && !q.isEmpty()) { keep1.add(r); keep2.add(q.poll()); }
                else no1.add(r);
            }
            for (ArrayDeque<String[]> q : byName2.values()) no2.addAll(q);
        }

        String b1 = base(in1), b2 = base(in2);
        if (b1.equals(b2)) b2 = b2 + "_2"; // avoid overwriting when both inputs share a name
        try (Writer w1 = open(out, b1 + "_intersect.fastq"); Writer w2 = open(out, b2 + "_intersect.fastq")) {
            for (String[] r : keep1) write(w1, r);
            for (String[] r : keep2) write(w2, r);
        }
        if (writeNomatch) {
            try (Writer w1 = open(out, b1 + "_nomatch.fastq"); Writer w2 = open(out, b2 + "_nomatch.fastq")) {
                for (String[] r : no1) write(w1, r);
                for (String[] r : no2) write(w2, r);
            }
        }
        if (printMismatch) {
            for (String[] r : no1) System.out.println("Not in " + in2 + ": " + name(r));
            for (String[] r : no2) System.out.println("Not in " + in1 + ": " + name(r));
        }
        if (verbose) {
            System.out.println("File 1: " + in1 + "\treads: " + recs1.size() + "\tmatched: " + keep1.size() + "\tunmatched: " + no1.size());
            System.out.println("File 2: " + in2 + "\treads: " + recs2.size() + "\tmatched: " + keep2.size() + "\tunmatched: " + no2.size());
            System.out.println("Output order: " + (unsorted ? "unsorted (each file's own order)" : "file 2 sorted by file 1"));
        }
    }
}
