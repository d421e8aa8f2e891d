#!/usr/bin/env bash
# Compiles every source (src/main/java, stubs/, generated R), ignoring the build's
# exclude list, into a private folder, and prints javac's errors.
# Usage: bash build/check.sh BUILD_DIR     (BUILD_DIR: a private folder, e.g. /tmp/build-me)
set -uo pipefail
cd "$(dirname "$0")/.."
B=$(realpath -m "${1:?build dir}")
mvn -B -q -o -Dbuild.dir="$B" generate-sources dependency:build-classpath -Dmdep.outputFile="$B/cp.txt" -Dmdep.includeScope=test >/dev/null || { echo "maven step failed"; exit 2; }
find src/main/java stubs "$B/generated-sources/r" -name '*.java' > "$B/sources.txt"
mkdir -p "$B/check-classes"
javac -nowarn -encoding UTF-8 -source 8 -target 8 -Xmaxerrs 100000 -XDshould-stop.ifError=FLOW \
  -cp "$B/classes:$(cat "$B/cp.txt")" -d "$B/check-classes" @"$B/sources.txt" 2>&1 | grep -v '^warning\|^Note:'
