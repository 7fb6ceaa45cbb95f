#!/usr/bin/env bash
# For several people working in one tree: aapt and kotlinc/javac into target/check-NAME, so that
# builds don't clash. Needs one `mvn -B compile` before (AARs, class path).
#   build/check.sh NAME [FILE...]   compiles what the build compiles, plus FILEs that
#                                   build/excluded.txt still leaves out
set -uo pipefail
cd "$(dirname "$0")/.."
D=target/check-${1:?name}; shift
mkdir -p $D
R_DIR=$D/r AP_FILE=$D/resources.ap_ bash build/resources.sh > $D/aapt.log 2>&1 || { cat $D/aapt.log; exit 1; }
EXTRA_SOURCES="$*" OUT=$D/classes R_DIR=$D/r exec bash build/compile.sh
