# Shared helper module for this project's stand-ins for FASTX-Toolkit programs
# (written for this project, not the real FASTX-Toolkit): option parsing and
# FASTA/FASTQ reading/writing. Python standard library only.
import os
import signal
import sys

if hasattr(signal, "SIGPIPE"):  # quiet exit when piped into head etc.
    signal.signal(signal.SIGPIPE, signal.SIG_DFL)


def die(prog, msg):
    sys.stderr.write("%s: %s\n" % (prog, msg))
    sys.exit(1)


def parse_opts(argv, valued, flags, prog="fastx"):
    """getopt-like parser: options may appear in any order and anywhere.
    valued: letters taking a value (-xVAL or -x VAL); flags: letters without.
    -Q<n> (e.g. -Q33) is always accepted. Returns (dict, positional list)."""
    opts, pos, i = {}, [], 0
    while i < len(argv):
        a = argv[i]
        if a.startswith("-") and len(a) > 1 and a != "-":
            j = 1
            while j < len(a):
                c = a[j]
                if c == "Q":
                    opts["Q"] = a[j + 1:] or "33"
                    break
                if c in valued:
                    if j + 1 < len(a):
                        opts[c] = a[j + 1:]
                    else:
                        i += 1
                        if i >= len(argv):
                            die(prog, "option -%s needs a value" % c)
                        opts[c] = argv[i]
                    break
                if c in flags:
                    opts[c] = True
                    j += 1
                    continue
                die(prog, "unknown option -%s" % c)
        else:
            pos.append(a)
        i += 1
    return opts, pos


def open_in(opts):
    p = opts.get("i")
    if not p or p == "-":
        return sys.stdin
    fh = open(p)
    o = opts.get("o")
    if o and o != "-" and os.path.exists(o) and os.path.samefile(p, o):
        import io  # input == output: read it all before the output is truncated
        fh = io.StringIO(fh.read())
    return fh


def open_out(opts):
    p, i = opts.get("o"), opts.get("i")
    if not p or p == "-":
        return sys.stdout
    if i and i != "-" and os.path.exists(p) and os.path.exists(i) and os.path.samefile(p, i):
        import atexit  # output == input: write a temp file, move it over at exit
        tmp = "%s.tmp%d" % (p, os.getpid())
        fh = open(tmp, "w")

        def finish():
            fh.close()
            os.replace(tmp, p)
        atexit.register(finish)
        return fh
    return open(p, "w")


def read_records(fh):
    """Yield (id, seq, qual) tuples; qual is None for FASTA. Format is
    detected from the first non-empty character ('>' FASTA, '@' FASTQ).
    Ids are the header line without the leading '>'/'@'."""
    first = ""
    for line in fh:
        if line.strip():
            first = line.rstrip("\r\n")
            break
    if not first:
        return
    if first.startswith(">"):
        rid, seq = first[1:], []
        for line in fh:
            line = line.rstrip("\r\n")
            if line.startswith(">"):
                yield rid, "".join(seq), None
                rid, seq = line[1:], []
            elif line.strip():
                seq.append(line.strip())
        yield rid, "".join(seq), None
    elif first.startswith("@"):
        header = first
        while header:
            seq = fh.readline().rstrip("\r\n")
            fh.readline()  # '+' line
            qual = fh.readline().rstrip("\r\n")
            if len(qual) != len(seq):
                raise ValueError("bad FASTQ record %s" % header)
            yield header[1:], seq, qual
            header = ""
            for line in fh:
                if line.strip():
                    header = line.rstrip("\r\n")
                    break
            if header and not header.startswith("@"):
                raise ValueError("bad FASTQ header %s" % header)
    else:
        raise ValueError("input is neither FASTA nor FASTQ")


def write_record(out, rid, seq, qual):
    if qual is None:
        out.write(">%s\n%s\n" % (rid, seq))
    else:
        out.write("@%s\n%s\n+\n%s\n" % (rid, seq, qual))


def phred(qual, offset=33):
    return [ord(c) - offset for c in qual]


def run_gnuplot(body, out_png, width=800, height=600):
    """Render a gnuplot script body to out_png; tries pngcairo then png."""
    import subprocess
    err = b""
    for term in ("pngcairo size %d,%d" % (width, height),
                 "png size %d,%d" % (width, height)):
        script = "set terminal %s\nset output '%s'\n%s\nunset output\n" % (
            term, out_png.replace("'", "''"), body)
        p = subprocess.run(["gnuplot"], input=script.encode(),
                           stdout=subprocess.PIPE, stderr=subprocess.PIPE)
        if p.returncode == 0:
            return
        err = p.stderr
    sys.stderr.write(err.decode(errors="replace"))
    sys.exit(1)


def gp_str(s):
    """Quote a string for a gnuplot double-quoted literal."""
    return '"%s"' % s.replace("\\", "\\\\").replace('"', '\\"')
