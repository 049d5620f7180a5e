// Stand-in for the project's FastqCollapser.jar, written from how the job calls it:
//   java -Xmx<N>g -jar FastqCollapser.jar -o <outdir> -i1 <r1.fq> [-i2 <r2.fq>]
// Removes duplicate reads by sequence (a pair is a duplicate when both mates' sequences equal
// those of an earlier pair) and writes <outdir>/<p>_collapsed.<e> for each input, where p is the
// file name up to its last '.' and e the text after it. Unknown options are ignored.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;

public class FastqCollapser {
    static String[] readRecord(BufferedReader r, String file) throws IOException {
        String h = r.readLine();
        while (h != null && h.isBlank()) h = r.readLine();
        if (h == null) return null;
        String s = r.readLine(), p = r.readLine(), q = r.readLine();
        if (!h.startsWith("@") || q == null || !p.startsWith("+"))
            throw new IOException("malformed FASTQ record in " + file + " near: " + h);
        return new String[] {h, s, p, q};
    }

    static Path outFor(String out, String in) {
        String name = Paths.get(in).getFileName().toString();
        int last = name.lastIndexOf('.');
        String p = last < 0 ? name : name.substring(0, last);
        String e = name.substring(last + 1);
        return Paths.get(out, p + "_collapsed." + e);
    }

    static void write(Writer w, String[] rec) throws IOException {
        for (String l : rec) { w.write(l); w.write('\n'); }
    }

    public static void main(String[] args) throws IOException {
        String out = null, in1 = null, in2 = null;
        for (int i = 0; i < args.length; i++) {
            String a = args[i].trim();
            String v = i + 1 < args.length ? args[i + 1].trim() : null;
            if (a.equals("-o") && v != null) { out = v; i++; }
            else if (a.equals("-i1") && v != null) { in1 = v; i++; }
            else if (a.equals("-i2") && v != null) { in2 = v; i++; }
        }
        if (out == null || in1 == null) {
            System.err.println("usage: java -jar FastqCollapser.jar -o <outdir> -i1 <r1.fq> [-i2 <r2.fq>]");
            System.exit(1);
        }
        if (in2 != null && in2.isEmpty()) in2 = null;
        Files.createDirectories(Paths.get(out));
        Set<String> seen = new HashSet<>();
        long total = 0, kept = 0;
        try (BufferedReader r1 = Files.newBufferedReader(Paths.get(in1), StandardCharsets.UTF_8);
             BufferedReader r2 = in2 == null ? null : Files.newBufferedReader(Paths.get(in2), StandardCharsets.UTF_8);
             Writer w1 = Files.newBufferedWriter(outFor(out, in1), StandardCharsets.UTF_8);
             Writer w2 = in2 == null ? null : Files.newBufferedWriter(outFor(out, in2), StandardCharsets.UTF_8)) {
            while (true) {
                String[] a = readRecord(r1, in1);
                String[] b = r2 == null ? null : readRecord(r2, in2);
                if (a == null && b == null) break;
                if (r2 != null && (a == null || b == null)) {
                    System.err.println("FastqCollapser: " + in1 + " and " + in2 + " have different read counts");
                    System.exit(2);
                }
                total++;
                String key = b == null ? a[1] : a[1] + "\t" + b[1];
                if (seen.add(key)) {
                    kept++;
                    write(w1, a);
                    if (b != null) write(w2, b);
                }
            }
        }
        System.out.println((in2 == null ? "Reads" : "Pairs") + " read: " + total);
        System.out.println("Unique kept: " + kept);
        System.out.println("Duplicates removed: " + (total - kept));
    }
}
