#!/usr/bin/env bash
# Run by Maven in generate-sources. Unpacks the AARs that Maven copied to target/aars and packs their
# classes into one jar for kotlinc, javac and the tests; relocates the kotlin-android-extensions
# compiler plugin for kotlin-maven-plugin; runs aapt for R (the app's and each AAR's) and for the
# resources apk; and writes the config through which Robolectric finds the manifest and that apk.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
rm -rf "$t/aar" "$t/aar-classes" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/aar-classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=()
pkgs=()
for f in "$t"/aars/*.aar; do
  d=$t/aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$t/aar-classes"; fi
  done
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
(cd "$t/aar-classes" && jar cf "$t/aar-classes.jar" .)

echo 'rule org.jetbrains.kotlin.com.intellij.** com.intellij.@1' > "$t/jarjar-rules.txt"
java -cp "$t/tools/jarjar/*" org.pantsbuild.jarjar.Main process "$t/jarjar-rules.txt" \
  "$t"/tools/kotlin-android-extensions-*.jar "$t/android-extensions.jar"

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$t/resources.ap_"

printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=dranevik.language.germany\n' \
  "$PWD/src/main/AndroidManifest.xml" "$t/resources.ap_" > "$t/test-classes/com/android/tools/test_config.properties"
