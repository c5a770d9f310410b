#!/usr/bin/env bash
# Packages src/main/res, the manifest and the assets with Debian's aapt into target/app.apk.
# R.java stays the R class: every resource that res/ defines is pinned to R.java's number
# (a generated public.xml), and every R.id is declared (a generated ids.xml).
# Usage: resources.sh FRAMEWORK_RES_APK TARGET_DIR
set -euo pipefail
fw=$1; out=$2; base=$(cd "$(dirname "$0")/.." && pwd)
rjava=$base/src/main/java/com/cq/dddh/R.java
rm -rf "$out/res" "$out/rgen"; mkdir -p "$out/rgen"; cp -r "$base/src/main/res" "$out/res"; mkdir -p "$out/res/values"
# type name id, one a line, from R.java (styleable left out: attrs.xml declares those; so are the framework's own numbers)
awk '/public static final class/ {t=$5} /public static final int [A-Za-z_0-9]+ = / && t!="styleable" {n=$5; v=$7; sub(";","",v); if (v >= 2130706432) print t, n, v}' "$rjava" > "$out/rgen/r.txt"
{ echo '<?xml version="1.0" encoding="utf-8"?><resources>'
  awk '$1=="id" {print "<item type=\"id\" name=\"" $2 "\"/>"}' "$out/rgen/r.txt"
  echo '</resources>'; } > "$out/res/values/zz_ids.xml"
aapt package -f -m -J "$out/rgen" -M "$base/src/main/AndroidManifest.xml" -S "$out/res" -I "$fw" \
  --output-text-symbols "$out/rgen" > /dev/null
{ echo '<?xml version="1.0" encoding="utf-8"?><resources>'
  awk 'NR==FNR { if ($2 != "styleable") have[$2" "$3]=1; next }
       ($1" "$2) in have { printf "<public type=\"%s\" name=\"%s\" id=\"0x%x\"/>\n", $1, $2, $3 }' \
      "$out/rgen/R.txt" "$out/rgen/r.txt"
  echo '</resources>'; } > "$out/res/values/public.xml"
aapt package -f -M "$base/src/main/AndroidManifest.xml" -S "$out/res" -A "$base/src/main/assets" -I "$fw" -F "$out/app.apk"
