#!/usr/bin/env python3
# Stand-in for the pipeline's fastqcFilter.py, written for this project from how its jobs call it:
#   fastqcFilter.py <dir>/<b>_fastqc.zip [-q Q] [-qp QP] [-sc SC] [-gc GC] -v
# Reads a FastQC (0.11) report zip and prints a header line (the zip's file name), then one
# "CHECK=STATUS" line per module of summary.txt (status PASS/WARN/FAIL as FastQC gives it),
# then the threshold checks that were asked for, with status Pass or Fail:
#   -q Q -qp QP : share of base positions whose mean quality >= Q must be >= QP percent
#   -sc SC      : no nucleotide's per-base content may deviate more than SC percent from its
#                 mean over all positions
#   -gc GC      : sum |observed - normal fit| of the per-sequence GC distribution, as a
#                 percent of all reads, must be <= GC
# Check names carry no spaces and no "=" (the caller splits lines on "="). Exits 0.
import math, os, sys, zipfile


def warn(msg):
    sys.stderr.write('fastqcFilter.py: %s\n' % msg)


def clean(name):
    return '_'.join(name.replace('=', '_').split())


def fmt(x):
    return ('%.2f' % x).rstrip('0').rstrip('.')


def parse_args(argv):
    zpath, opts = None, {}
    i = 0
    while i < len(argv):
        a = argv[i]
        if a in ('-q', '-qp', '-sc', '-gc'):
            if i + 1 >= len(argv):
                warn('option %s needs a value' % a)
                i += 1
                continue
            try:
                opts[a] = float(argv[i + 1])
            except ValueError:
                warn('option %s needs a number, got %r' % (a, argv[i + 1]))
            i += 2
            continue
        if a in ('-v', '--verbose'):
            opts['-v'] = True
        elif a.startswith('-') and len(a) > 1:
            # other threshold options are not checked by this stand-in; skip their value
            if i + 1 < len(argv) and not argv[i + 1].startswith('-'):
                i += 1
            warn('option %s is ignored' % a)
        elif zpath is None:
            zpath = a
        else:
            warn('extra argument %s ignored' % a)
        i += 1
    return zpath, opts


def read_report(zpath):
    with zipfile.ZipFile(zpath) as z:
        names = z.namelist()
        data = [n for n in names if n.endswith('/fastqc_data.txt') or n == 'fastqc_data.txt']
        summ = [n for n in names if n.endswith('/summary.txt') or n == 'summary.txt']
        if not data:
            raise ValueError('no fastqc_data.txt in %s' % zpath)
        data_txt = z.read(sorted(data, key=len)[0]).decode('utf-8', 'replace')
        summ_txt = z.read(sorted(summ, key=len)[0]).decode('utf-8', 'replace') if summ else ''
    return data_txt, summ_txt


def modules(data_txt):
    """{module name: [rows]} with header/comment rows removed."""
    mods, cur = {}, None
    for line in data_txt.splitlines():
        if line.startswith('>>END_MODULE'):
            cur = None
        elif line.startswith('>>'):
            name = line[2:].split('\t')[0]
            cur = mods.setdefault(name, [])
        elif cur is not None and line and not line.startswith('#'):
            cur.append(line.split('\t'))
    return mods


def quality_percent(rows, q):
    good = total = 0
    for r in rows:
        try:
            b = r[0].split('-')
            span = int(b[-1]) - int(b[0]) + 1
            mean = float(r[1])
        except (ValueError, IndexError):
            continue
        total += span
        if mean >= q:
            good += span
    return 100.0 * good / total if total else 0.0


def content_deviation(rows):
    cols = []
    for r in rows:
        try:
            cols.append([float(x) for x in r[1:5]])
        except (ValueError, IndexError):
            continue
    if not cols:
        return 100.0
    means = [sum(c[k] for c in cols) / len(cols) for k in range(4)]
    return max(abs(c[k] - means[k]) for c in cols for k in range(4))


def gc_deviation(rows):
    pts = []
    for r in rows:
        try:
            pts.append((float(r[0]), float(r[1])))
        except (ValueError, IndexError):
            continue
    total = sum(c for _, c in pts)
    if total <= 0:
        return 100.0
    mean = sum(g * c for g, c in pts) / total
    sd = math.sqrt(sum(c * (g - mean) ** 2 for g, c in pts) / total)
    dev = 0.0
    for g, c in pts:
        if sd > 0:
            theo = total * math.exp(-0.5 * ((g - mean) / sd) ** 2) / (sd * math.sqrt(2 * math.pi))
        else:
            theo = total if abs(g - mean) < 0.5 else 0.0
        dev += abs(c - theo)
    return 100.0 * dev / total


def main():
    zpath, opts = parse_args(sys.argv[1:])
    if not zpath:
        warn('usage: fastqcFilter.py <report>_fastqc.zip [-q Q] [-qp QP] [-sc SC] [-gc GC] [-v]')
        print('fastqcFilter')
        print('Report=Fail')
        return
    print(clean(os.path.basename(zpath)) or 'report')
    try:
        data_txt, summ_txt = read_report(zpath)
    except (OSError, ValueError, zipfile.BadZipFile, KeyError) as e:
        warn('cannot read report: %s' % e)
        print('Report=Fail')
        return
    for line in summ_txt.splitlines():
        c = line.split('\t')
        if len(c) >= 2 and c[0].strip():
            print('%s=%s' % (clean(c[1]), c[0].strip()))
    mods = modules(data_txt)
    if '-q' in opts or '-qp' in opts:
        q = opts.get('-q', 20.0)
        qp = opts.get('-qp', 90.0)
        rows = mods.get('Per base sequence quality', [])
        p = quality_percent(rows, q)
        status = 'Pass' if rows and p >= qp else 'Fail'
        if opts.get('-v'):
            warn('mean quality >= %s in %s%% of base positions (needed %s%%)' % (fmt(q), fmt(p), fmt(qp)))
        print('Quality_Q%s_in_%spct_of_bases_min_%spct=%s' % (fmt(q), fmt(p), fmt(qp), status))
    if '-sc' in opts:
        sc = opts['-sc']
        rows = mods.get('Per base sequence content', [])
        d = content_deviation(rows)
        status = 'Pass' if rows and d <= sc else 'Fail'
        if opts.get('-v'):
            warn('per-base content deviates up to %s%% from its mean (allowed %s%%)' % (fmt(d), fmt(sc)))
        print('Sequence_content_deviation_%spct_max_%spct=%s' % (fmt(d), fmt(sc), status))
    if '-gc' in opts:
        gc = opts['-gc']
        rows = mods.get('Per sequence GC content', [])
        d = gc_deviation(rows) if rows else 100.0
        status = 'Pass' if rows and d <= gc else 'Fail'
        if opts.get('-v'):
            warn('GC distribution deviates %s%% from a normal fit (allowed %s%%)' % (fmt(d), fmt(gc)))
        print('GC_deviation_%spct_max_%spct=%s' % (fmt(d), fmt(gc), status))


if __name__ == '__main__':
    main()
