#!/bin/sh
# Builds the stand-in of the native library "mylib" (mylib.c) for the machine this runs on:
#   stubs/native/build.sh OUTDIR   ->   OUTDIR/libmylib.so
# JNI headers come from the JDK: $JAVA_HOME/include (JAVA_HOME is found from javac when unset).
set -eu
[ $# -eq 1 ] || { echo "usage: $0 OUTDIR" >&2; exit 2; }
OUT=$1
HERE=$(cd "$(dirname "$0")" && pwd)
if [ -z "${JAVA_HOME:-}" ]; then
    JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
fi
INC="$JAVA_HOME/include"
[ -f "$INC/jni.h" ] || { echo "jni.h not found under $INC (set JAVA_HOME to a JDK)" >&2; exit 1; }
case "$(uname -s)" in
    Linux) OSINC="$INC/linux" ;;
    Darwin) OSINC="$INC/darwin" ;;
    *) OSINC="$INC/$(uname -s | tr 'A-Z' 'a-z')" ;;
esac
mkdir -p "$OUT"
${CC:-gcc} -shared -fPIC -O2 -Wall -Wno-unused-parameter -I"$INC" -I"$OSINC" \
    -o "$OUT/libmylib.so" "$HERE/mylib.c"
echo "built $OUT/libmylib.so"
