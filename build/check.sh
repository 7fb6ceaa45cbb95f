#!/usr/bin/env bash
# For several people working in one tree: aapt and kotlinc/javac into target/check-NAME, so that
# builds don't clash. Needs one `mvn -B compile` before (AARs, class path).
#   build/check.sh NAME            compiles what the build compiles
#   build/check.sh NAME FILE...    compiles only these files, against target/classes of the last build
set -uo pipefail
cd "$(dirname "$0")/.."
D=target/check-${1:?name}; shift
mkdir -p $D
R_DIR=$D/r AP_FILE=$D/resources.ap_ bash build/resources.sh > $D/aapt.log 2>&1 || { cat $D/aapt.log; exit 1; }
if [ $# -eq 0 ]; then OUT=$D/classes R_DIR=$D/r exec bash build/compile.sh; fi
rm -rf $D/classes && mkdir -p $D/classes
CP="$(cat target/compile.cp):target/aar-classes:target/classes"
PLUGIN="$HOME/.m2/repository/org/jetbrains/kotlin/kotlin-android-extensions/1.7.21/kotlin-android-extensions-1.7.21.jar"
java -Xmx2g -cp "$(cat target/plugin.cp)" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler \
  -Xskip-metadata-version-check -Xnullability-annotations=@android.annotation:ignore -no-stdlib -no-reflect -nowarn -jvm-target 1.8 -d $D/classes -cp "$CP" \
  -Xplugin=$PLUGIN -P plugin:org.jetbrains.kotlin.android:package=com.dralavex.smart.parking \
  -P "plugin:org.jetbrains.kotlin.android:variant=main;$PWD/src/main/res" "$@" $(find $D/r -name '*.java')
