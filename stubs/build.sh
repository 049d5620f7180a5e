#!/usr/bin/env bash
# Assembles the tool folder the generated workflow scripts call (Constants.PIPELINE_BASE_PATH).
# Usage (from the project root, run by Maven): bash stubs/build.sh target/tools
#  - copies everything in stubs/bin/ into the folder, keeping exec bits;
#  - compiles each stubs/java/X.java into <folder>/X.jar (Main-Class X), skipping up-to-date jars;
#  - links the Debian programs the Java jobs name (fastqc, prinseq-lite.pl, bowtie2*,
#    samtools.1.8, trimmomatic-0.36.jar), each only when it is installed.
# Safe to run again.
set -euo pipefail

out="${1:?usage: bash stubs/build.sh <tool folder>}"
here="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
mkdir -p "$out"

if [ -d "$here/bin" ]; then
    # --remove-destination: never write through a symlink left in the folder by an earlier run
    cp -a --remove-destination "$here/bin/." "$out"/
fi

shopt -s nullglob
for src in "$here"/java/*.java; do
    name="$(basename "$src" .java)"
    jarfile="$out/$name.jar"
    if [ -f "$jarfile" ] && [ "$jarfile" -nt "$src" ]; then
        continue
    fi
    classes="$(mktemp -d)"
    javac --release 17 -nowarn -d "$classes" "$src"
    rm -f "$jarfile"
    jar --create --file "$jarfile" --main-class "$name" -C "$classes" .
    rm -rf "$classes"
    echo "built $jarfile"
done

link_if_found() { # <name in tool folder> <program to look up>
    local path
    # a real file of that name (from stubs/bin) wins over the installed program
    if [ -e "$out/$1" ] && [ ! -L "$out/$1" ]; then return 0; fi
    if path="$(command -v "$2" 2>/dev/null)"; then
        ln -sfn "$path" "$out/$1"
    fi
}
for prog in fastqc prinseq-lite.pl bowtie2 bowtie2-build bowtie2-inspect; do
    link_if_found "$prog" "$prog"
done
link_if_found samtools.1.8 samtools
if [ -f /usr/share/java/trimmomatic.jar ] && { [ -L "$out/trimmomatic-0.36.jar" ] || [ ! -e "$out/trimmomatic-0.36.jar" ]; }; then
    ln -sfn /usr/share/java/trimmomatic.jar "$out/trimmomatic-0.36.jar"
fi
