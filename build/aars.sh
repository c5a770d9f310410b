#!/usr/bin/env bash
# Unpacks the classes.jar of every AAR in AAR_DIR into CLASSES_DIR (Maven puts no AAR on a class path).
# Usage: aars.sh AAR_DIR CLASSES_DIR
set -euo pipefail
mkdir -p "$2"
for a in "$1"/*.aar; do
  [ -f "$2/.$(basename "$a").done" ] && continue
  unzip -p "$a" classes.jar > "$2/.classes.jar"
  unzip -qo "$2/.classes.jar" -d "$2"
  rm -f "$2/.classes.jar"; touch "$2/.$(basename "$a").done"
done
