#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar: their classes go onto the class path, their
# resources are linked with the app's by aapt into R.java and target/resources.ap_, which
# Robolectric reads through test_config.properties (../shared/ANDROID-BUILD.md).
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
rm -rf "$t/aar-x"
mkdir -p "$t/aar-x" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=()
for aar in "$t"/aar/*/*.aar; do
    d=$t/aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    out=$t/classes
    [ "$(basename "$(dirname "$aar")")" = test ] && out=$t/test-classes
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*'
    if [ -d "$d/res" ]; then
        [ -f "$d/res/values/values.xml" ] && sed -i -e 's/<id name=/<item type="id" name=/g' \
            -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' "$d/res/values/values.xml"
        find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's,"@id/,"@+id/,g' {} +
        res+=(-S "$d/res")
    fi
done
# R for each library package that the library classes reference.
pkgs=$(for j in "$t"/aar-x/*/classes.jar; do unzip -p "$j"; done \
    | grep -aoE '[a-z][a-z0-9_]*(/[a-z0-9_]+)+/R\$' | sort -u | sed 's,/R\$$,,; s,/,.,g' | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$pkgs" -J "$t/generated-sources/r" -F "$t/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.xyz.khalid\n' \
    "$PWD/src/main/AndroidManifest.xml" "$t/resources.ap_" > "$t/test-classes/com/android/tools/test_config.properties"
