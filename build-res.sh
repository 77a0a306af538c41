#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs onto the class paths and runs
# Debian's aapt over the app's and the AARs' resources, making R and the resource apk that
# Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf "$T/aar/x" "$T/aar/assets" "$T/generated-sources/r"
mkdir -p "$T/aar/x" "$T/aar/assets" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
res=(); pkgs=()
for aar in "$T"/aar/main/*.aar "$T"/aar/test/*.aar; do
  name=$(basename "$aar" .aar); d="$T/aar/x/$name"
  [ -d "$d" ] && continue
  mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  case "$aar" in
    */main/*) dest="$T/classes" ;;
    *) [ -f "$T/aar/main/$name.aar" ] && continue; dest="$T/test-classes" ;;
  esac
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -qo "$j" -d "$dest" -x 'META-INF/*' || [ $? -eq 11 ]  # 11: nothing matched the exclusion
  done
  [ "$dest" = "$T/classes" ] || continue
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$T/aar/assets/"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" -A "$T/aar/assets" --extra-packages "$extra" \
  -J "$T/generated-sources/r" -F "$T/app-res.apk"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app-res.apk
android_custom_package=com.dev.lank
PROPS
