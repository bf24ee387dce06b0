#!/usr/bin/env bash
# Run by Maven (generate-sources). Fetches React Native 0.61.5's Android library with npm, puts the
# classes.jar of it and of every AAR that Maven copied into target/aar on the class path (by
# unpacking into target/classes, leaving out the classes that stubs/ replaces), and builds with
# aapt the libraries' R classes and the resource table that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
RN=$T/rn/package/android/com/facebook/react/react-native/0.61.5/react-native-0.61.5.aar
if [ ! -f "$RN" ]; then
  mkdir -p "$T/rn"
  (cd "$T/rn" && npm pack react-native@0.61.5 --silent > /dev/null && tar xzf react-native-0.61.5.tgz package/android)
fi
stubbed=$(cd stubs && find . -name '*.java' | sed 's|^\./||; s|\.java$||' | while read -r c; do printf '%s.class %s$*.class ' "$c" "$c"; done)
res=() pkgs=()
mkdir -p "$T/classes"
for aar in "$T"/aar/*.aar "$RN"; do
  d=$T/aar-x/$(basename "$aar" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
    if [ -f "$d/classes.jar" ]; then
      unzip -q -o "$d/classes.jar" -d "$T/classes" && rm -rf "$T/classes/META-INF"
      (cd "$T/classes" && rm -f $stubbed)
    fi
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$T/generated-sources/r" -F "$T/resources.ap_"
# The app's own R is given in src/main/java.
rm -f "$T/generated-sources/r/com/fenrato/httpclient/R.java"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.fenrato.httpclient
PROPS
