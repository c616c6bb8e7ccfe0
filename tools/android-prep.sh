#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin has copied
# the AARs into target/aars (compile scope) and target/aars-test (test scope).
#  1. unpacks every AAR into target/aar/<group.artifact-version>/
#  2. puts each main AAR's classes.jar and libs/*.jar into target/classes (compile + test class path),
#     each test AAR's into target/test-classes (test class path only)
#  3. runs Debian's aapt: R.java for the app package and for every library package that has
#     resources (--extra-packages), and the binary resource APK target/resources.ap_ for Robolectric
# Usage: android-prep.sh <basedir> <builddir>
set -euo pipefail
base="$1"; build="$2"
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework missing: apt-get install android-framework-res" >&2; exit 1; }

main_libs=()
unpack() {  # <dir with .aar files> <class output dir> <main|test>
  local src="$1" out="$2" kind="$3" f d j
  mkdir -p "$out"
  for f in "$src"/*.aar; do
    [ -e "$f" ] || continue
    d="$build/aar/$(basename "$f" .aar)"
    mkdir -p "$d"
    unzip -q -o "$f" -d "$d" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'R.txt' 2>/dev/null || true
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$out"
    done
    [ "$kind" = main ] && main_libs+=("$d")
  done
  return 0
}
rm -rf "$build/aar"
unpack "$build/aars" "$build/classes" main
unpack "$build/aars-test" "$build/test-classes" test

gen="$build/generated-sources/r"
rm -rf "$gen"; mkdir -p "$gen"
args=(package -f -m --auto-add-overlay
      -M "$base/src/main/AndroidManifest.xml"
      -I "$framework"
      -J "$gen" -F "$build/resources.ap_"
      -S "$base/src/main/res")
[ -d "$base/src/main/assets" ] && args+=(-A "$base/src/main/assets")
pkgs=(com.nortanix.sampleit com.elnotec)  # the app also imports R under these packages
for lib in "${main_libs[@]}"; do
  has_res=; [ -n "$(ls -A "$lib/res" 2>/dev/null)" ] && has_res=1
  [ -n "$has_res" ] && args+=(-S "$lib/res")
  if [ -n "$has_res" ] || [ -s "$lib/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
[ ${#pkgs[@]} -gt 0 ] && args+=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")
# echo "aapt ${args[*]}"
aapt "${args[@]}"
