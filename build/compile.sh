#!/usr/bin/env bash
# Compiles the app: kotlinc (with the kotlin-android-extensions plugin) reads the Kotlin and
# Java sources, javac then compiles the Java ones. The sources are those under src/main/java and
# stubs/ (stubs/backend aside) that build/excluded.txt does not list.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes
find src/main/java $(ls -d stubs 2>/dev/null) -path stubs/backend -prune -o \( -name '*.kt' -o -name '*.java' \) -print | sort > $T/all-sources.txt
grep -v '^\s*#' build/excluded.txt | sed '/^\s*$/d' | sort > $T/excluded-sorted.txt || true
comm -23 $T/all-sources.txt $T/excluded-sorted.txt > $T/sources.txt
CP="$COMPILE_CP:$T/generated-sources/r"
PLUGIN="$LOCAL_REPO/org/jetbrains/kotlin/kotlin-android-extensions/1.7.21/kotlin-android-extensions-1.7.21.jar"
{
  echo "-Xskip-metadata-version-check"; echo "-no-stdlib"; echo "-no-reflect"; echo "-nowarn"
  echo "-jvm-target"; echo "1.8"; echo "-d"; echo "$T/classes"; echo "-cp"; echo "$CP"
  echo "-Xplugin=$PLUGIN"
  echo "-P"; echo "plugin:org.jetbrains.kotlin.android:package=com.dralavex.smart.parking"
  echo "-P"; echo "plugin:org.jetbrains.kotlin.android:variant=main;$PWD/src/main/res"
  cat $T/sources.txt
  find $T/generated-sources/r -name '*.java'
} > $T/kotlinc.args
java -Xmx3g -cp "$PLUGIN_CP" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler @$T/kotlinc.args
{ grep '\.java$' $T/sources.txt || true; find $T/generated-sources/r -name '*.java'; } > $T/javac.sources
javac -nowarn -encoding UTF-8 -source 8 -target 8 -Xlint:-options -d $T/classes -cp "$CP:$T/classes" @$T/javac.sources
