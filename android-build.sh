#!/bin/bash
# Android part of the Maven build (generate-sources), run by exec-maven-plugin: unpacks each AAR that
# target/android/aars.txt lists once (classes onto the class path, res fixed for aapt v1), then one aapt v1
# run makes R.java for the app and every library package plus resources.ap_ for Robolectric.
set -euo pipefail
B=$1 T=$2 FW=$3 A=$2/android M=$1/src/main
for c in aapt unzip; do command -v $c >/dev/null || { echo "$c missing: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }; done
[ -f "$FW" ] || { echo "$FW missing: apt-get install -y android-framework-res" >&2; exit 1; }
mkdir -p "$A/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
S=() P=
while read -r g a v s f; do
  d=$A/aar/${g}_$a-$v
  if [ ! -d "$d" ]; then
    unzip -qo "$f" -d "$d.tmp"
    [ $s = test ] && o=$T/test-classes || o=$T/classes
    for j in "$d".tmp/classes.jar "$d".tmp/libs/*.jar; do [ ! -f "$j" ] || unzip -qo "$j" -d "$o"; done
    # aapt v1 does not know aapt2's <id name="x"/> ("Found tag id where item is expected")
    find "$d.tmp" -path '*/res/values*/*.xml' -exec sed -Ei 's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g' {} +
    mv "$d.tmp" "$d"
  fi
  [ $s = test ] || [ ! -d "$d/res" ] || S+=(-S "$d/res")
  [ $s = test ] || [ ! -s "$d/R.txt" ] || P+=${P:+:}$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
done < <(sed -nE 's/^ *([^:]+):([^:]+):aar:([^:]+:)?([^:]+):([a-z]+):(\/[^ ]+).*/\1 \2 \4 \5 \6/p' "$A/aars.txt")
X=(); [ ! -d "$M/assets" ] || X=(-A "$M/assets")
ARGS=(package -f -m --auto-add-overlay --no-version-vectors -M "$M/AndroidManifest.xml" -S "$M/res" "${S[@]}" "${X[@]}"
  -I "$FW" --extra-packages "$P" -J "$T/generated-sources/r" -F "$A/resources.ap_")
[ -f "$A/resources.ap_" ] && [ "${ARGS[*]}" = "$(cat "$A/aapt.args")" ] &&
  [ -z "$(find "$M/AndroidManifest.xml" "$M/res" "${X[@]:1}" -newer "$A/resources.ap_" | head -1)" ] && exit 0
rm -rf "$T/generated-sources/r"/*
aapt "${ARGS[@]}"
echo "${ARGS[*]}" > "$A/aapt.args"
