#!/usr/bin/env bash
# Copies src/main/java into target/generated-sources/app, leaving out the files listed in
# pending.txt (one path a line, relative to the project root): first-commit files that do
# not compile yet. The build compiles that copy, stubs/ and the generated R classes. It writes
# difference/Edition.java with the edition built, which DifferConstans.initDiffer() reads.
# Usage: app-sources.sh BASEDIR BUILDDIR EDITION
set -euo pipefail
base=$1; build=$2; edition=$3
case $edition in standard|ansunxan|skyworth|yagene|xiaoxun|ansunxanwork|intelligentvoice) ;;
  *) echo "unknown edition: $edition" >&2; exit 1 ;; esac
out=$build/generated-sources/app
rm -rf "$out"; mkdir -p "$out"
cd "$base/src/main/java"
find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's#^\./##' |
  grep -vxF -f <(sed -n 's#^src/main/java/##p' "$base/pending.txt") |
  while IFS= read -r f; do mkdir -p "$out/$(dirname "$f")"; cp "$f" "$out/$f"; done
cat > "$out/com/mivoria/z1/difference/Edition.java" <<EOF
package com.mivoria.z1.difference;

/** The edition this build was made for (the Maven property edition); written by tools/app-sources.sh. */
public final class Edition {
    /** Tests pick another edition here before the app starts, as the build does. */
    public static String NAME = "$edition";

    private Edition() {
    }
}
EOF
