#!/usr/bin/env python3
# Stand-in for FASTX-Toolkit's fasta_clipping_histogram.pl, written for this
# project (Python, despite the name): usage IN.fa OUT.png. Draws a PNG bar
# chart (gnuplot) of sequence lengths; ids of the form "rank-count"
# (fastx_collapser output) are weighted by count.
import os, re, sys, tempfile
sys.path.insert(0, os.path.dirname(os.path.realpath(__file__)))
from fastx_common import read_records, run_gnuplot, gp_str

args = [a for a in sys.argv[1:] if not re.match(r"^-Q\d+$", a)]
if len(args) != 2:
    sys.exit("usage: fasta_clipping_histogram.pl INPUT.fa OUTPUT.png")
lengths, total = {}, 0
with open(args[0]) as fh:
    for rid, seq, _q in read_records(fh):
        m = re.match(r"^\d+-(\d+)\s*$", rid)
        c = int(m.group(1)) if m else 1
        lengths[len(seq)] = lengths.get(len(seq), 0) + c
        total += c
with tempfile.NamedTemporaryFile("w", suffix=".dat", delete=False) as tmp:
    for L in sorted(lengths) or [0]:
        tmp.write("%d\t%g\n" % (L, 100.0 * lengths.get(L, 0) / total if total else 0))
try:
    run_gnuplot("""set title %s
set xlabel "Sequence length (nucleotides)"
set ylabel "Amount of sequences (%%)"
set style fill solid 0.8 border -1
set boxwidth 0.8
set yrange [0:*]
set grid ytics
unset key
plot %s using 1:2 with boxes lc rgb "#3060c0"
""" % (gp_str("Length distribution: %s (%d sequences)" % (os.path.basename(args[0]), total)),
       gp_str(tmp.name)), args[1])
finally:
    os.unlink(tmp.name)
