#!/usr/bin/env bash
# Runs test classes against the output of `build/check.sh NAME`, in target/check-NAME, so that
# several people can test in one tree. Usage: build/check-test.sh NAME TestClass...
set -euo pipefail
cd "$(dirname "$0")/.."
N=${1:?name}; shift
D=target/check-$N
[ -f target/test.cp ] || mvn -B -q dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test.cp >/dev/null
rm -rf $D/test-classes && mkdir -p $D/test-classes/com/android/tools
cp src/test/resources/* $D/test-classes/
CP="$D/classes:target/aar-classes:$(cat target/test.cp)"
javac -nowarn -encoding UTF-8 -d $D/test-classes -cp "$CP" $(find src/test/java stubs/backend -name '*.java')
cat > $D/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$D/resources.ap_
android_custom_package=com.dralavex.smart.parking
PROPS
java -Xmx3g -Drobolectric.usePreinstrumentedJars=false -cp "$D/test-classes:$CP" org.junit.runner.JUnitCore "$@"
