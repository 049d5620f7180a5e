#!/usr/bin/env python3
# Stand-in for FASTX-Toolkit's fastx_barcode_splitter.pl, written for this
# project (Python, despite the name): reads FASTA/FASTQ on stdin and writes
# each read unchanged to PREFIX+ID+SUFFIX for the best barcode (fewest
# mismatches, must be unique) at the start (--bol) or end (--eol) of the
# read, or to PREFIX+unmatched+SUFFIX. Options: --bcfile F --prefix P
# [--suffix S] [--mismatches N (default 1)] [--exact] [--partial N]
# [--quiet] [--debug]; single or double dashes, "--opt=value" too. Like the
# upstream script, it knows no -Q option and refuses -Q33.
# --partial N lets the barcode hang over the read end by up to N bases
# (overhanging bases are not counted as mismatches). Prints a count table.
import os, sys
sys.path.insert(0, os.path.dirname(os.path.realpath(__file__)))
from fastx_common import read_records, write_record

VALUED = {"bcfile", "prefix", "suffix", "mismatches", "partial"}
FLAGS = {"bol", "eol", "exact", "quiet", "debug", "help"}
o, args = {}, sys.argv[1:]
i = 0
while i < len(args):
    a = args[i].lstrip("-")
    name, eq, val = a.partition("=")
    if name in VALUED:
        if not eq:
            i += 1
            if i >= len(args):
                sys.exit("fastx_barcode_splitter.pl: --%s needs a value" % name)
            val = args[i]
        o[name] = val
    elif name in FLAGS:
        o[name] = True
    else:
        sys.exit("fastx_barcode_splitter.pl: unknown option %s" % args[i])
    i += 1
if o.get("help"):
    print(__doc__ or "see the comment at the top of this script"); sys.exit(0)
if "bcfile" not in o or "prefix" not in o or o.get("bol") == o.get("eol"):
    sys.exit("fastx_barcode_splitter.pl: need --bcfile, --prefix and one of --bol/--eol")
maxmm = 0 if o.get("exact") else int(o.get("mismatches", 1))
partial, prefix, suffix, eol = int(o.get("partial", 0)), o["prefix"], o.get("suffix", ""), o.get("eol")

barcodes = []  # (id, BARCODE)
with open(o["bcfile"]) as fh:
    for line in fh:
        f = line.split()
        if not f or f[0].startswith("#"):
            continue
        if len(f) < 2:
            sys.exit("fastx_barcode_splitter.pl: bad barcode line: %s" % line.strip())
        barcodes.append((f[0], f[1].upper()))
if not barcodes:
    sys.exit("fastx_barcode_splitter.pl: no barcodes in %s" % o["bcfile"])


def mismatches(bc, s):
    """Fewest mismatches of bc at the read start/end, allowing overhang."""
    best = None
    for j in range(0, min(partial, len(bc) - 1) + 1):
        part = bc[:len(bc) - j] if eol else bc[j:]
        if len(s) < len(part):
            continue
        win = s[len(s) - len(part):] if eol else s[:len(part)]
        mm = sum(1 for x, y in zip(part, win) if x != y)
        best = mm if best is None else min(best, mm)
    return best


counts = {bid: 0 for bid, _ in barcodes}
counts["unmatched"] = 0
files = {}
for rid, seq, qual in read_records(sys.stdin):
    s, scores = seq.upper(), []
    for bid, bc in barcodes:
        mm = mismatches(bc, s)
        if mm is not None and mm <= maxmm:
            scores.append((mm, bid))
    scores.sort()
    if scores and (len(scores) == 1 or scores[0][0] < scores[1][0]):
        target = scores[0][1]
    else:
        target = "unmatched"
    if o.get("debug"):
        sys.stderr.write("%s -> %s\n" % (rid, target))
    counts[target] += 1
    if target not in files:
        files[target] = open(prefix + target + suffix, "w")
    write_record(files[target], rid, seq, qual)
for fh in files.values():
    fh.close()
if not o.get("quiet"):
    out = ["Barcode\tCount\tLocation"]
    for bid in [b for b, _ in barcodes] + ["unmatched"]:
        out.append("%s\t%d\t%s" % (bid, counts[bid], prefix + bid + suffix))
    out.append("total\t%d" % sum(counts.values()))
    print("\n".join(out))
