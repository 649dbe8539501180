#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class path and compiles the app's resources with Debian's aapt (v1):
# R.java for the app package and each extra package, and target/resources.ap_ for Robolectric.
# Usage: android-res.sh PROJECT_DIR TARGET_DIR EXTRA_PACKAGES(colon-separated)
set -euo pipefail; shopt -s nullglob
BASE=$1; T=$2; pkgs=${3:-}; FW=/usr/share/android-framework-res/framework-res.apk
X=$T/aar-exploded; GEN=$T/generated-sources/r
rm -rf "$X" "$GEN"; mkdir -p "$X" "$GEN" "$T/classes" "$T/test-classes" "$BASE/src/main/assets"; res_args=()
explode() { local d=$X/$(basename "$1" .aar); mkdir -p "$d"; unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done; true; echo "$d"; }
for aar in "$T"/aar/main/*.aar; do
  d=$(explode "$aar" "$T/classes")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 reads neither <id name=".."/> nor a format on a redeclared android: attribute
    find "$d/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i \
      -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="\(android:[^"]*\)"#<attr name="\1"#g'
    res_args+=(-S "$d/res"); fi
  [ -s "$d/R.txt" ] && pkgs=${pkgs:+$pkgs:}$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
done
for aar in "$T"/aar/all/*.aar; do [ -e "$T/aar/main/$(basename "$aar")" ] || explode "$aar" "$T/test-classes" >/dev/null; done
aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" "${res_args[@]}" \
  -A "$BASE/src/main/assets" -I "$FW" --extra-packages "$pkgs" -J "$GEN" -F "$T/resources.ap_"
