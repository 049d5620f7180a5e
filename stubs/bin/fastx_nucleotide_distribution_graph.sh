#!/usr/bin/env python3
# Stand-in for FASTX-Toolkit's fastx_nucleotide_distribution_graph.sh,
# written for this project (Python, despite the name): -i IN -o OUT.png
# [-t TITLE]. Plots A/C/G/T/N percentages per cycle with gnuplot. IN must be
# a fastx_quality_stats table (header starting with "column"; the
# A_Count..N_Count columns are used), as for the upstream script.
import os, sys, tempfile
sys.path.insert(0, os.path.dirname(os.path.realpath(__file__)))
from fastx_common import parse_opts, open_in, run_gnuplot, gp_str

o, _ = parse_opts(sys.argv[1:], "iot", "h", "fastx_nucleotide_distribution_graph.sh")
if "o" not in o:
    sys.exit("fastx_nucleotide_distribution_graph.sh: -o OUTPUT.png is required")
text = open_in(o).read()
rows = []  # per cycle [A, C, G, T, N]
if text.startswith("column"):
    lines = [l.split("\t") for l in text.splitlines() if l.strip()]
    idx = [lines[0].index(n + "_Count") for n in "ACGTN"]
    rows = [[int(f[k]) for k in idx] for f in lines[1:]]
else:
    sys.exit("fastx_nucleotide_distribution_graph.sh: input is not a fastx_quality_stats table")
with tempfile.NamedTemporaryFile("w", suffix=".dat", delete=False) as tmp:
    for k, r in enumerate(rows, 1):
        t = sum(r) or 1
        tmp.write("%d\t%s\n" % (k, "\t".join("%.3f" % (100.0 * x / t) for x in r)))
title = o.get("t", os.path.basename(o.get("i", "stdin")))
colors = ["#20a020", "#2040e0", "#f0a000", "#e02020", "#808080"]
plots = ", ".join("%s using 1:%d with linespoints lw 2 pt 7 ps 0.6 lc rgb '%s' title '%s'"
                  % ("''" if k else gp_str(tmp.name), k + 2, colors[k], b)
                  for k, b in enumerate("ACGTN"))
try:
    run_gnuplot("""set title %s
set xlabel "Read position (cycle)"
set ylabel "Nucleotide (%%)"
set yrange [0:100]
set xrange [0:%d]
set grid
set key outside right
plot %s
""" % (gp_str(title), len(rows) + 1, plots), o["o"], 1000, 600)
finally:
    os.unlink(tmp.name)
