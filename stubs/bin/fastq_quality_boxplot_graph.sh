#!/usr/bin/env python3
# Stand-in for FASTX-Toolkit's fastq_quality_boxplot_graph.sh, written for
# this project (Python, despite the name): -i STATS (fastx_quality_stats
# table) -o OUT.png [-t TITLE]. Draws a per-cycle quality boxplot with
# gnuplot candlesticks (box Q1..Q3, whiskers lW..rW, median line).
import os, sys, tempfile
sys.path.insert(0, os.path.dirname(os.path.realpath(__file__)))
from fastx_common import parse_opts, open_in, run_gnuplot, gp_str

o, _ = parse_opts(sys.argv[1:], "iot", "ph", "fastq_quality_boxplot_graph.sh")
if "o" not in o:
    sys.exit("fastq_quality_boxplot_graph.sh: -o OUTPUT.png is required")
lines = [l.rstrip("\r\n").split("\t") for l in open_in(o) if l.strip()]
if not lines or lines[0][0] != "column":
    sys.exit("fastq_quality_boxplot_graph.sh: input is not a fastx_quality_stats table")
col = {name: k for k, name in enumerate(lines[0])}
need = ["column", "Q1", "lW", "rW", "Q3", "med"]
with tempfile.NamedTemporaryFile("w", suffix=".dat", delete=False) as tmp:
    for f in lines[1:]:
        tmp.write("\t".join(f[col[n]] for n in need) + "\n")
    if len(lines) < 2:  # empty table: draw an empty chart
        tmp.write("0\t0\t0\t0\t0\t0\n")
title = o.get("t", os.path.basename(o.get("i", "stdin")))
try:
    run_gnuplot("""set title %s
set xlabel "Read position (cycle)"
set ylabel "Quality score"
set boxwidth 0.8
set style fill solid 0.4 border -1
set xrange [0:%d]
set yrange [0:*]
set grid ytics
unset key
plot %s using 1:2:3:4:5 with candlesticks whiskerbars lc rgb "#3060c0", \\
     '' using 1:6:6:6:6 with candlesticks lt -1 lw 2
""" % (gp_str(title), len(lines), gp_str(tmp.name)), o["o"], 1000, 600)
finally:
    os.unlink(tmp.name)
