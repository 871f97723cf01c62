#!/bin/bash
# Resources for the JVM build (README "How it is built"): unpacks each library AAR (aar-files/x.aar -> aar/x/, test-aar-files/y.aar
# -> test-aar/y/), copies each library's res/ with the three rewrites Debian's aapt needs, then ONE aapt call makes
# every R class (-J) and the resource APK (app.ap_).
# Usage: build/aapt.sh <build dir> <framework-res.apk>   (called by pom.xml, phase generate-sources)
set -euo pipefail; shopt -s nullglob
out=$1; fw=$2; base=$(cd "$(dirname "$0")/.." && pwd)
rdir=$out/generated-sources/r; resdir=$out/aar-res; apk=$out/app.ap_
mkdir -p "$rdir"
for f in "$out"/aar-files/*.aar "$out"/test-aar-files/*.aar; do   # test AARs: classes only
  d=$out/$(basename "$(dirname "$f")" -files)/$(basename "$f" .aar)
  [ -d "$d" ] && [ "$d" -nt "$f" ] && continue
  rm -rf "$d"; mkdir -p "$d"
  if command -v unzip >/dev/null; then unzip -qo "$f" -d "$d"; else (cd "$d" && jar xf "$f"); fi
done
if [ -f "$apk" ] && [ -z "$(find "$base/src/main/res" "$base/src/main/AndroidManifest.xml" "$out/aar" -newer "$apk" | head -1)" ]; then
  exit 0   # nothing changed since the last aapt run
fi
args=(); pkgs=()
rm -rf "$resdir"; mkdir -p "$resdir"
for d in "$out"/aar/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  n=$(basename "$d"); cp -r "$d/res" "$resdir/$n"
  find "$resdir/$n" -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
    -e 's#"@id/#"@+id/#g' {} +
  args+=(-S "$resdir/$n")
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
rm -f "$apk"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -m -f --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${args[@]}" \
  -I "$fw" -J "$rdir" -F "$apk" --extra-packages "$extra"
