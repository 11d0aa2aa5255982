#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class path and makes R from src/main/res with Debian's aapt.
set -e
cd "$(dirname "$0")/.."
FW=/usr/share/android-framework-res/framework-res.apk
for t in aapt unzip; do command -v $t >/dev/null || { echo "ERROR: $t is missing: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }; done
[ -f $FW ] || { echo "ERROR: $FW is missing: apt-get install -y android-framework-res" >&2; exit 1; }
IFS=: read -ra AARS < target/aars.txt || true
RES=(); PKGS=()
for aar in "${AARS[@]}"; do
  d=target/aar-x/$(basename "$aar" .aar); rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d target/classes; done
  if [ -d "$d/res" ]; then
    RES+=(-S "$d/res")
    find "$d/res" -name 'values*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
  fi
  [ -s "$d/R.txt" ] && PKGS+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
done
rm -f target/classes/module-info.class
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" -I $FW \
  -J target/generated-sources/r -F target/app.ap_ --extra-packages "$(IFS=:; echo "${PKGS[*]}")"
