#!/usr/bin/env bash
# Copies src/main/java into target/generated-sources/app, leaving out the files listed in
# pending.txt (one path a line, relative to the project root): first-commit files that do
# not compile yet. The build compiles that copy, stubs/ and the generated R classes.
# Usage: app-sources.sh BASEDIR BUILDDIR
set -euo pipefail
base=$1; build=$2
out=$build/generated-sources/app
rm -rf "$out"; mkdir -p "$out"
cd "$base/src/main/java"
find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's#^\./##' |
  grep -vxF -f <(sed -n 's#^src/main/java/##p' "$base/pending.txt") |
  while IFS= read -r f; do mkdir -p "$out/$(dirname "$f")"; cp "$f" "$out/$f"; done
