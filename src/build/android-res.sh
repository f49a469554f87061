#!/usr/bin/env bash
# Unpack every AAR that Maven resolved, put its classes on the class path (target/classes)
# and compile app + library resources (and the app's assets) with aapt v1 into target/android/resources.ap_ and R.java.
set -euo pipefail
target=$1; framework=$2
base=$(pwd)   # exec-maven-plugin runs in ${project.basedir}
out=$target/android; aars=$out/aar; classes=$target/classes; gen=$target/generated-sources/r
rm -rf "$aars" "$gen"; mkdir -p "$aars" "$classes" "$gen"
sargs=(); pkgs=()
# unzip is fast; jar (one JVM per call) is the fallback, ~6 s slower
unz() { if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi; }
IFS=: read -r -a list < "$out/aars.txt" || [ -s "$out/aars.txt" ]   # (no trailing newline)
for aar in "${list[@]}"; do
  [ -n "$aar" ] || continue
  d=$aars/$(basename "$aar" .aar); mkdir -p "$d"
  unz "$aar" "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unz "$j" "$classes"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then sargs+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ] || [ -d "$d/res" ]; then   # library code uses its own R class
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${sargs[@]}" \
  -A "$base/src/main/assets" \
  -I "$framework" \
  ${extra:+--extra-packages "$extra"} \
  -m -J "$gen" -F "$out/resources.ap_"
