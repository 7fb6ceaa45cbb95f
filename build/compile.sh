#!/usr/bin/env bash
# Compiles the app: kotlinc (with the kotlin-android-extensions plugin) reads the Kotlin and
# Java sources, javac then compiles the Java ones. The sources are those under src/main/java and
# stubs/ (stubs/backend aside) that build/excluded.txt does not list.
# OUT (default target/classes) and R_DIR may be set: build/check.sh does so.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
OUT=${OUT:-$T/classes}
R_DIR=${R_DIR:-$T/generated-sources/r}
W=$(dirname "$OUT")
rm -rf "$OUT" && mkdir -p "$OUT"
# the app's output holds the AARs' classes too, so that tests and the start see them
[ "$OUT" = "$T/classes" ] && cp -r $T/aar-classes/. "$OUT"/
find src/main/java $(ls -d stubs 2>/dev/null) -path stubs/backend -prune -o \( -name '*.kt' -o -name '*.java' \) -print | sort > $W/all-sources.txt
grep -v '^\s*#' build/excluded.txt | sed '/^\s*$/d' | sort > $W/excluded-sorted.txt || true
comm -23 $W/all-sources.txt $W/excluded-sorted.txt > $W/sources.txt
# build/check.sh adds files that the list still leaves out
for f in ${EXTRA_SOURCES:-}; do grep -qxF "$f" $W/sources.txt || echo "$f" >> $W/sources.txt; done
if [ -n "${COMPILE_CP:-}" ]; then echo "$COMPILE_CP" > $T/compile.cp; else COMPILE_CP=$(cat $T/compile.cp); fi
CP="$COMPILE_CP:$T/aar-classes:$R_DIR"
PLUGIN_CP=${PLUGIN_CP:-$(cat $T/plugin.cp 2>/dev/null)}; echo "$PLUGIN_CP" > $T/plugin.cp
LOCAL_REPO=${LOCAL_REPO:-$HOME/.m2/repository}
PLUGIN="$LOCAL_REPO/org/jetbrains/kotlin/kotlin-android-extensions/1.7.21/kotlin-android-extensions-1.7.21.jar"
{
  echo "-Xskip-metadata-version-check"; echo "-Xnullability-annotations=@android.annotation:ignore"; echo "-no-stdlib"; echo "-no-reflect"; echo "-nowarn"
  echo "-jvm-target"; echo "1.8"; echo "-d"; echo "$OUT"; echo "-cp"; echo "$CP"
  echo "-Xplugin=$PLUGIN"
  echo "-P"; echo "plugin:org.jetbrains.kotlin.android:package=com.dralavex.smart.parking"
  echo "-P"; echo "plugin:org.jetbrains.kotlin.android:variant=main;$PWD/src/main/res"
  cat $W/sources.txt
  find "$R_DIR" -name '*.java'
} > $W/kotlinc.args
java -Xmx3g -cp "$PLUGIN_CP" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler @$W/kotlinc.args
{ grep '\.java$' $W/sources.txt || true; find "$R_DIR" -name '*.java'; } > $W/javac.sources
javac -nowarn -encoding UTF-8 -source 8 -target 8 -Xlint:-options -d "$OUT" -cp "$CP:$OUT" @$W/javac.sources
