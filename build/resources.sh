#!/usr/bin/env bash
# Puts the AARs' classes on the class path and makes R for the app and each library package with aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
mkdir -p "$target/aar" "$target/classes/com/android/tools" "$target/generated-sources/r"
res=(-S src/main/res)
packages=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar/$name"
    if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            # Exit 11 is a jar with nothing outside META-INF, such as support-v4's.
            [ -f "$jar" ] && { unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; }
        done
        touch "$dir/.unpacked"
    fi
    case "$name" in androidx.*) continue ;; esac
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" --extra-packages "$extra"
# Robolectric finds the app's manifest and binary resources through this file.
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.ap_
android_custom_package=com.ankit.musicplayer.xenon
PROPS
