#!/bin/bash
# Android resource step for Maven (generate-sources), after dependency:copy-dependencies put the
# AARs in target/aar/main (compile+runtime) and target/aar/test (test only).
#  1. unpacks each AAR; its classes.jar (+ libs/*.jar) goes into target/classes (main AARs)
#     or target/test-classes (test-only AARs), which puts it on javac's, kotlinc's and surefire's class path;
#  2. merges src/main/AndroidManifest.xml with the AARs' manifests (AGP's manifest-merger) -> target/AndroidManifest.xml;
#  3. aapt (v1) compiles src/main/res + every AAR's res -> target/resources.ap_, R.java for the app and,
#     via --extra-packages, for each AAR's package -> target/generated-sources/aapt;
#  4. writes com/android/tools/test_config.properties (Robolectric's binary-resources inputs).
# usage: android.sh BASEDIR TARGETDIR APP_PACKAGE MERGER_CLASSPATH [EXTRA_R_PACKAGE]
set -euo pipefail
B=$1 T=$2 PKG=$3 MERGER_CP=$4
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f $FW ] || { echo "android.sh needs: apt-get install -y aapt android-framework-res" >&2; exit 1; }

for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  mkdir -p "$out"
  for a in "$T"/aar/$scope/*.aar; do
    [ -f "$a" ] || continue
    d=${a%.aar}; rm -rf "$d"; unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi
    done
  done
done

res=() pkgs=(${5:-}) libs=()
if [ -d "$B/src/main/res" ]; then res+=(-S "$B/src/main/res"); fi
for a in "$T"/aar/main/*.aar; do
  d=${a%.aar}
  if [ -d "$d/res" ]; then
    # aapt v1 rejects <id name="x"/> (aapt2-era AARs use it): rewrite as <item type="id" .../>
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g; s#<id name="([^"]+)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$d/res")
  fi
  libs+=("$d/AndroidManifest.xml")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -n "$p" ]; then pkgs+=("$p"); fi
done

"${JAVA_HOME:+$JAVA_HOME/bin/}java" -cp "$MERGER_CP" com.android.manifmerger.Merger --main "$B/src/main/AndroidManifest.xml" \
  --libs "$(IFS=:; echo "${libs[*]}")" --property PACKAGE="$PKG" --out "$T/AndroidManifest.xml"

gen=$T/generated-sources/aapt
rm -rf "$gen"; mkdir -p "$gen"
assets=(); if [ -d "$B/src/main/assets" ]; then assets=(-A "$B/src/main/assets"); fi
aapt package -f -m --auto-add-overlay \
  -M "$T/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -I $FW -J "$gen" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -F "$T/resources.ap_"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$T/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
PROPS
