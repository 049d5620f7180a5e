// Stand-in for the project's FastqMidCleaner.jar, written from how the job calls it:
//   java -Xmx<N>g -jar FastqMidCleaner.jar -o <outdir> -i <in.fq> [-m <MID file>] [-a <adapters,...>] [-k] [-f] [-p <length>]
//   (the job also passes its heap option among these arguments as "-Xmx <N>", which is skipped)
// Looks for a MID (forward or reverse complement) at each read end, after a 5' adapter given
// with -a when one is there. Reads go to <b>_single_mid.fastq (MIDs in one orientation only),
// <b>_both_mid.fastq (both orientations) or <b>_no_mid.fastq; b = input name without its last
// extension. Adapter and MIDs are stripped unless -k; -p drops reads shorter than <length>
// afterwards; -f is accepted and ignored. The MID file has one sequence per line ("name<TAB>seq"
// and FASTA ">name" lines are fine); a value that is not a file is read as comma-separated MIDs.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;

public class FastqMidCleaner {
    static String revComp(String s) {
        StringBuilder b = new StringBuilder(s.length());
        for (int i = s.length() - 1; i >= 0; i--) {
            char c = s.charAt(i);
            b.append(switch (c) { case 'A' -> 'T'; case 'T' -> 'A'; case 'C' -> 'G'; case 'G' -> 'C'; default -> c; });
        }
        return b.toString();
    }

    static List<String> parseSeqs(Collection<String> items) {
        List<String> out = new ArrayList<>();
        for (String line : items) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith(">") || line.startsWith("#")) continue;
            String[] f = line.split("[\\s,;]+");
            String s = f[f.length - 1].toUpperCase(Locale.ROOT);
            if (s.matches("[ACGTUN]+")) out.add(s.replace('U', 'T'));
            else System.err.println("FastqMidCleaner: ignoring line '" + line + "'");
        }
        return out;
    }

    static boolean isInt(String s) { return s != null && s.trim().matches("\\d+"); }

    /** Longest sequence in seqs that occurs in read at [from, ...) (atStart) or ending at 'to'; 0 if none. */
    static int match(String read, List<String> seqs, int from, int to, boolean atStart) {
        int best = 0;
        for (String m : seqs) {
            if (m.length() <= best || m.length() > to - from) continue;
            if (atStart ? read.startsWith(m, from) : read.startsWith(m, to - m.length())) best = m.length();
        }
        return best;
    }

    public static void main(String[] args) throws IOException {
        String out = null, in = null, midArg = null, adapterArg = null;
        boolean keep = false;
        int minLen = 0;
        for (int i = 0; i < args.length; i++) {
            String a = args[i].trim();
            String v = i + 1 < args.length ? args[i + 1].trim() : null;
            switch (a) {
                case "-o": if (v != null) { out = v; i++; } break;
                case "-i": if (v != null) { in = v; i++; } break;
                case "-m": if (v != null) { midArg = v; i++; } break;
                case "-a": if (v != null) { adapterArg = v; i++; } break;
                case "-p": if (isInt(v)) { minLen = Integer.parseInt(v); i++; } break;
                case "-k": keep = true; if (isInt(v)) i++; break;
                case "-f": if (isInt(v)) i++; break;
                case "-Xmx": if (isInt(v)) i++; break; // the job's heap option, also given here as "-Xmx <N>"
                default: break; // unknown options are ignored
            }
        }
        if (out == null || in == null) {
            System.err.println("usage: java -jar FastqMidCleaner.jar -o <outdir> -i <in.fq> [-m <MID file>] [-a <adapters>] [-k] [-f] [-p <length>]");
            System.exit(1);
        }
        List<String> fwd = new ArrayList<>(), adapters = new ArrayList<>();
        if (midArg != null && !midArg.isEmpty()) {
            Path mp = Paths.get(midArg);
            fwd = parseSeqs(Files.isRegularFile(mp) ? Files.readAllLines(mp, StandardCharsets.UTF_8)
                                                    : Arrays.asList(midArg.split(",")));
        }
        if (adapterArg != null) adapters = parseSeqs(Arrays.asList(adapterArg.split(",")));
        List<String> rev = new ArrayList<>();
        for (String m : fwd) rev.add(revComp(m));

        String name = Paths.get(in).getFileName().toString();
        int dot = name.lastIndexOf('.');
        String b = dot > 0 ? name.substring(0, dot) : name;
        Path od = Paths.get(out);
        Files.createDirectories(od);
        long total = 0, nSingle = 0, nBoth = 0, nNone = 0, nShort = 0, nAdapter = 0;
        try (BufferedReader r = Files.newBufferedReader(Paths.get(in), StandardCharsets.UTF_8);
             Writer single = Files.newBufferedWriter(od.resolve(b + "_single_mid.fastq"), StandardCharsets.UTF_8);
             Writer both = Files.newBufferedWriter(od.resolve(b + "_both_mid.fastq"), StandardCharsets.UTF_8);
             Writer none = Files.newBufferedWriter(od.resolve(b + "_no_mid.fastq"), StandardCharsets.UTF_8)) {
            String h;
            while ((h = r.readLine()) != null) {
                if (h.isBlank()) continue;
                String s = r.readLine(), p = r.readLine(), q = r.readLine();
                if (!h.startsWith("@") || q == null || !p.startsWith("+") || q.length() != s.length())
                    throw new IOException("malformed FASTQ record in " + in + " near: " + h);
                total++;
                String up = s.toUpperCase(Locale.ROOT);
                int start = match(up, adapters, 0, up.length(), true), end = up.length();
                if (start > 0) nAdapter++;
                // MID at the 5' end (after the adapter), then at the 3' end of what is left
                int f5 = match(up, fwd, start, end, true), r5 = match(up, rev, start, end, true);
                boolean fwdHit = f5 > 0 && f5 >= r5, revHit = r5 > f5;
                start += Math.max(f5, r5);
                int f3 = match(up, fwd, start, end, false), r3 = match(up, rev, start, end, false);
                if (f3 > 0 && f3 >= r3) fwdHit = true;
                else if (r3 > 0) revHit = true;
                end -= Math.max(f3, r3);
                if (!keep) { s = s.substring(start, end); q = q.substring(start, end); }
                if (s.length() < minLen) { nShort++; continue; }
                Writer w;
                if (fwdHit && revHit) { w = both; nBoth++; }
                else if (fwdHit || revHit) { w = single; nSingle++; }
                else { w = none; nNone++; }
                w.write(h + "\n" + s + "\n" + p + "\n" + q + "\n");
            }
        }
        System.out.println("Input reads: " + total);
        System.out.println("MIDs: " + fwd.size() + "\tadapters: " + adapters.size() + "\treads with adapter: " + nAdapter);
        System.out.println("Single MID: " + nSingle);
        System.out.println("Both MID orientations: " + nBoth);
        System.out.println("No MID: " + nNone);
        System.out.println("Dropped, shorter than " + minLen + ": " + nShort);
    }
}
