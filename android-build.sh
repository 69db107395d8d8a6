#!/usr/bin/env bash
# Android steps of the Maven build (called by pom.xml in generate-sources, with the build folder):
# puts the AARs' classes on the class paths, merges the assets, and lets aapt pack the resources
# into resources.ap_ and make R, which Robolectric then reads through test_config.properties.
set -euo pipefail
build=$1
root=$(cd "$(dirname "$0")" && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
gen=$build/generated-sources/r
mkdir -p "$build/classes" "$build/test-classes/com/android/tools" "$gen"

resdirs=()
unpack() {   # the AARs of one folder, and the class folder their classes go to
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir=$build/aar/$(basename "$aar" .aar)
        rm -rf "$dir"
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        if [ -f "$dir/classes.jar" ]; then
            unzip -q -o "$dir/classes.jar" -d "$2"
        fi
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            resdirs+=(-S "$dir/res")
        fi
    done
}
unpack "$build/aars/main" "$build/classes"
unpack "$build/aars/test" "$build/test-classes"

# the app's assets and those the map jar carries, in one folder for aapt -A
rm -rf "$build/assets"
mkdir -p "$build/assets"
if [ -d "$build/jar-assets/assets" ]; then cp -r "$build/jar-assets/assets/." "$build/assets/"; fi
if [ -d "$root/src/main/assets" ]; then cp -r "$root/src/main/assets/." "$build/assets/"; fi

aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" "${resdirs[@]}" \
    -A "$build/assets" \
    -I "$framework" \
    -J "$gen" \
    -F "$build/resources.ap_" \
    --extra-packages com.drasarex:io.dcloud:android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout

cat > "$build/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$build/resources.ap_
android_custom_package=com.qiming.xcfw.test
PROPS
