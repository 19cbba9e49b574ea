#!/usr/bin/env bash
# Builds one JNI library per folder: stubs/native/<name>/*.c -> target/native/lib<name>.so
# (what System.loadLibrary("<name>") finds with -Djava.library.path=target/native).
# The JNI headers of the app's native methods come from javac -h (target/native/include).
# Usage: build-jni.sh <project basedir> <native dir> <java.home>
set -euo pipefail
BASE=$1 NATIVE=$2 JHOME=$3
CC=${CC:-gcc}
shopt -s nullglob
mkdir -p "$NATIVE/include"
for dir in "$BASE"/stubs/native/*/; do
  name=$(basename "$dir")
  srcs=("$dir"*.c)
  [ ${#srcs[@]} -gt 0 ] || continue
  out=$NATIVE/lib$name.so
  if [ -f "$out" ] && [ -z "$(find "$dir" "$NATIVE/include" -newer "$out" -type f -print -quit)" ]; then
    continue
  fi
  "$CC" -shared -fPIC -O2 -Wall \
    -I"$JHOME/include" -I"$JHOME/include/linux" -I"$NATIVE/include" -I"$dir" \
    -o "$out" "${srcs[@]}"
  echo "jni: built $out"
done
