#!/usr/bin/env bash
# Builds the app's native libraries (src/main/c/NAME/*.c -> OUT/libNAME.so) with gcc.
# Usage: natives.sh JAVA_HOME OUT_DIR
set -euo pipefail
jh=$1; out=$2; base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$out"
for dir in "$base"/src/main/c/*/; do
  [ -d "$dir" ] || continue
  name=$(basename "$dir")
  gcc -shared -fPIC -O2 -I"$jh/include" -I"$jh/include/linux" -o "$out/lib$name.so" "$dir"*.c -lpthread
done
