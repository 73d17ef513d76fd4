#!/usr/bin/env bash
# Build step for the Android parts that Maven has no plugin for here:
# unpacks classes.jar of every AAR dependency into the class output, declares the
# ids that the AARs' own R classes use, and runs aapt to make R.java and the resource apk
# (the apk is what Robolectric loads). Usage: android-gen.sh <build dir> <framework-res.apk>
set -euo pipefail
build=$1; framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
classes=$build/classes; gen=$build/generated-sources/r; idres=$build/aar-res
mkdir -p "$classes" "$gen" "$idres/values" "$build/aar-tmp"
pkgs=()
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  for aar in "$build"/aars/*.aar; do
    tmp=$build/aar-tmp/$(basename "$aar" .aar)
    rm -rf "$tmp"; mkdir -p "$tmp"
    unzip -q -o "$aar" classes.jar R.txt AndroidManifest.xml -d "$tmp" 2>/dev/null || true
    [ -f "$tmp/classes.jar" ] && unzip -q -o "$tmp/classes.jar" -x 'META-INF/*' -d "$classes"
    if [ -s "$tmp/R.txt" ]; then
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$tmp/AndroidManifest.xml" | head -1)")
      awk '$2=="id"{print "  <item type=\"id\" name=\"" $3 "\"/>"}' "$tmp/R.txt"
    fi
  done
  echo '</resources>'
} > "$idres/values/aar_ids.tmp"
sort -u "$idres/values/aar_ids.tmp" | grep -v '^<?xml\|resources>' > "$idres/values/body.tmp" || true
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'; cat "$idres/values/body.tmp"; echo '</resources>'; } > "$idres/values/aar_ids.xml"
rm -f "$idres/values/"*.tmp
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" -J "$gen" \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" -S "$idres" \
  -I "$framework" -F "$build/res.apk"
