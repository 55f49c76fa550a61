#!/usr/bin/env bash
# Unpack AARs (main -> target/classes, test-only -> target/test-classes), fix their res for aapt 1,
# run Debian aapt over app res + AAR res, write Robolectric's test_config.properties.
set -euo pipefail
OUT=$1; MANIFEST=$2; APPRES=$3; PKG=$4; FW=$5; EXTRA=${6:-}   # EXTRA: packages that get a full copy of the app R
inc=(-I "$FW"); for x in ${AAPT_EXTRA_INCLUDES:-}; do inc+=(-I "$x"); done   # optional extra -I apks
HERE=$(cd "$(dirname "$0")" && pwd)
AARS=$OUT/aars; GEN=$OUT/generated-sources/r
rm -rf "$AARS" "$GEN"; mkdir -p "$AARS" "$GEN" "$OUT/classes/com/android/tools" "$OUT/test-classes"
IFS=: read -r -a main_aars < "$OUT/aars-main.txt" || true
IFS=: read -r -a all_aars < "$OUT/aars-all.txt" || true
unpack() {  # $1 aar file, $2 classes dir -> prints unpack dir
  local g; g=$(dirname "$(dirname "$(dirname "$1")")"); g=${g##*/repository/}   # group path in the local repo
  local d=$AARS/${g//\//.}.$(basename "$1" .aar); mkdir -p "$d"; unzip -qo "$1" -d "$d"
  if [ -f "$d/classes.jar" ]; then
    case $g in
      io/github/scwang90) rm -rf "$d/jet"; unzip -qo "$d/classes.jar" -d "$d/jet"             # pre-AndroidX classes
                          java -cp "$(cat "$OUT/asm-cp.txt")" "$HERE/Jetify.java" "$d/jet"; cp -r "$d/jet/." "$2";;
      *) unzip -qo "$d/classes.jar" -d "$2";;
    esac
  fi
  for j in "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi; done
  echo "$d"
}
res_args=(-S "$APPRES"); pkgs=()
for f in "${main_aars[@]}"; do
  [ -n "$f" ] || continue
  d=$(unpack "$f" "$OUT/classes")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -n "$p" ] && [ "$p" != "$PKG" ]; then pkgs+=("$p=$d"); fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then python3 "$HERE/fix-aar-res.py" "$d/res"; res_args+=(-S "$d/res"); fi
done
for f in "${all_aars[@]}"; do
  [ -n "$f" ] || continue
  case ":$(cat "$OUT/aars-main.txt"):" in *":$f:"*) continue;; esac
  unpack "$f" "$OUT/test-classes" >/dev/null
done
rm -rf "$OUT/classes/META-INF/MANIFEST.MF" "$OUT/test-classes/META-INF/MANIFEST.MF"
python3 "$HERE/drop-new-kotlin-modules.py" "$OUT/classes" "$OUT/test-classes"
assets=(); if [ -d "$(dirname "$APPRES")/assets" ]; then assets=(-A "$(dirname "$APPRES")/assets"); fi
aapt package -f -m --auto-add-overlay --no-version-vectors \
  ${EXTRA:+--extra-packages "$EXTRA"} -M "$MANIFEST" "${res_args[@]}" "${assets[@]}" "${inc[@]}" \
  -J "$GEN" --output-text-symbols "$OUT" \
  -F "$OUT/resources.ap_"
# R classes of the library packages (only their own symbols, ids from the app table)
python3 "$HERE/gen-lib-r.py" "$OUT/R.txt" "$GEN" "${pkgs[@]}"
cat > "$OUT/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/resources.ap_
android_custom_package=$PKG
PROPS
echo "android-gen: ${#pkgs[@]} library R packages, $(( ${#res_args[@]} / 2 - 1 )) library res dirs"
